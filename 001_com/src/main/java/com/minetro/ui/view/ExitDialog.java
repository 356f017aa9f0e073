package com.minetro.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.minetro.applib.R;

/**
 * Exit question shown in one of the exit layouts; each holds the buttons btn_exit_back and
 * btn_exit_out.
 */
public class ExitDialog extends Dialog {

    public ExitDialog(Activity activity) {
        super(activity);
    }

    /**
     * Collects the text and listener of both buttons, then builds the dialog from the layout given
     * to create.
     */
    public static class DialogBuilder {
        private final Activity activity;
        private int negativeText;
        private int positiveText;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener positiveListener;

        public DialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public DialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            negativeText = textId;
            negativeListener = listener;
            return this;
        }

        public DialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            positiveText = textId;
            positiveListener = listener;
            return this;
        }

        /**
         * The layout must contain both button ids; if one is missing, its button is null and bind
         * fails.
         */
        public ExitDialog create(int layoutId) {
            final ExitDialog dialog = new ExitDialog(activity);
            // Inflated without a parent, so the root's layout params are dropped and the dialog
            // window sizes it.
            View view = activity.getLayoutInflater().inflate(layoutId, null);
            bind(dialog, (Button) view.findViewById(R.id.btn_exit_back), negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            bind(dialog, (Button) view.findViewById(R.id.btn_exit_out), positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            dialog.setContentView(view);
            return dialog;
        }

        private void bind(final ExitDialog dialog, Button button, int textId,
                          final DialogInterface.OnClickListener listener, final int which) {
            // Both buttons must be set before create. A text id of 0 is not a valid resource, and
            // a null listener fails on click.
            button.setText(textId);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is not dismissed here; the listener does that if needed. It gets
                    // BUTTON_NEGATIVE or BUTTON_POSITIVE as which.
                    listener.onClick(dialog, which);
                }
            });
        }
    }
}
