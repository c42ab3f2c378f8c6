/*
 * A progress dialog with no title whose only content is a padded TextView. While the dialog is
 * shown, a Handler reposts one Runnable every 400 ms that cycles zero to three dots after the
 * message. onStart starts the cycle, and onStop removes the pending post so no updates run after
 * the dialog is hidden.
 */
package com.lanmedex.bnatfollowapp.UI.ProgressDialogLayout;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Window;
import android.widget.TextView;

/**
 * A dialog that shows its message followed by dots that count up while it is shown.
 */
public class DotsProgressDialog extends Dialog {

    private static final int DOT_DELAY = 400;
    private final String message;
    private final TextView textView;
    private final Handler handler = new Handler();
    private int dots;

    private final Runnable nextDot = new Runnable() {
        @Override
        public void run() {
            // dots goes 1, 2, 3, 0 and repeats; for the message "Wait" the text becomes "Wait.",
            // "Wait..", "Wait..." and then "Wait" again.
            dots = (dots + 1) % 4;
            textView.setText(message + "...".substring(0, dots));
            handler.postDelayed(this, DOT_DELAY);
        }
    };

    public DotsProgressDialog(Context context, String message) {
        super(context);
        this.message = message;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 24 dp in pixels; at a density of 2 this is 48 px.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        textView = new TextView(context);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(message);
        setContentView(textView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        handler.postDelayed(nextDot, DOT_DELAY);
    }

    @Override
    protected void onStop() {
        handler.removeCallbacks(nextDot);
        super.onStop();
    }
}
