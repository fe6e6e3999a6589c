/*
 * Pairs a report reason's display label with its id, along with the adapter that created it.
 */
package ir.briravik.controller.adapter;

final class ReportReason {
    final ReportReasonAdapter owner;
    String label;
    String id;

    public ReportReason(ReportReasonAdapter owner, String label, String value) {
        this.owner = owner;
        this.label = label;
        this.id = value;
    }
}
