/*
 * Runnable that counts down the 120-second resend window from the fragment's lastSentTime and
 * writes the remaining time onto the retry button; once time runs out it restores the plain label
 * and enables the button.
 */
package ir.briravik.app.fragment;

import af.briravik.R;

import android.widget.Button;

import ir.briravik.util.NumberFormatUtils;

import java.util.Locale;

class CountdownTask implements Runnable {
    final VerifyUserFragment fragment;

    CountdownTask(VerifyUserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            // Seconds left: 45000 ms since sending gives 120 - 45 = 75, shown below as 1:15.
            int remainTime = (int) (120 - (System.currentTimeMillis() - fragment.lastSentTime) / 1000);
            int remainMinute = remainTime / 60;
            int remainSecond = remainTime % 60;
            String secondText = String.format(Locale.ENGLISH, "%s (%d:%02d)",
                    fragment.getString(R.string.resend_verification_code),
                    remainMinute,
                    remainSecond);
            secondText = NumberFormatUtils.toPersianDigits(secondText);
            ((Button) fragment.getView().findViewById(R.id.retryButton)).setText(secondText);

            if (remainTime > 0) {
                // Reposting the shared fragment.countdownTask keeps the loop going; any exception
                // above skips this and ends the loop.
                fragment.handler.postDelayed(fragment.countdownTask, 1000);
            } else {
                ((Button) fragment.getView().findViewById(R.id.retryButton)).setText(R.string.resend_verification_code);
                fragment.getView().findViewById(R.id.retryButton).setEnabled(true);
            }
        } catch (Exception x) {
            // ignore
        }
    }
}
