/*
 * Handles a pick in the single-entry chooser that ComposeMessageFragment opens on a long press of
 * a message. Position 0 copies the message text to the system clipboard, shows a toast and
 * dismisses the dialog. Any other position is ignored and the dialog stays open.
 */
package ir.briravik.chat.presentation.view.fragment;

import af.briravik.R;

import android.content.ClipboardManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import ir.briravik.chat.data.model.Message;
import ir.briravik.dialog.ChooserDialog;

final class MessageCopyItemClickListener implements AdapterView.OnItemClickListener {
    final ChooserDialog dialog;
    final ComposeMessageFragment fragment;
    final Message message;

    MessageCopyItemClickListener(ComposeMessageFragment composeMessageFragment, Message message2, ChooserDialog chooserDialog) {
        this.fragment = composeMessageFragment;
        this.message = message2;
        this.dialog = chooserDialog;
    }

    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        switch (i) {
            case 0:
                // The clipboard service and the toast both use the fragment's activity, so the
                // fragment must still be attached when the entry is picked.
                String text = this.message.getText();
                ((ClipboardManager) this.fragment.getActivity().getSystemService("clipboard")).setText(text);
                Toast.makeText(this.fragment.getActivity(), R.string.message_text_copied, Toast.LENGTH_SHORT).show();
                this.dialog.dialog.dismiss();
                return;
            default:
                return;
        }
    }
}
