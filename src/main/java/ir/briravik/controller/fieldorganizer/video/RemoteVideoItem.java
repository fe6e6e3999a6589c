/*
 * Holds one already-uploaded video for a picker: its file id, a list position starting at 0 and a
 * link starting as null.
 */
package ir.briravik.controller.fieldorganizer.video;

final class RemoteVideoItem {
    int position;
    String link;
    private String fileId;
    final VideoPicker picker;

    RemoteVideoItem(VideoPicker picker, String fileId) {
        this.picker = picker;
        this.fileId = fileId;
        this.position = 0;
        this.link = null;
    }
}
