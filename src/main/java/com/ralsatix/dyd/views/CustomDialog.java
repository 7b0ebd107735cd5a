/*
 * Builds a Dialog without a title bar from any layout, filling the message, comment and two button
 * views when the layout holds them. The Builder's setters only store values; create inflates the
 * layout, applies them and returns the dialog without showing it, so the caller must call show.
 */
package com.ralsatix.dyd.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dianyadian.consumer.R;

/**
 * Dialog on a layout chosen by the caller. The builder fills the message views and the two
 * buttons that the layout holds.
 */
public class CustomDialog extends Dialog {

    /**
     * Private, so a CustomDialog comes only from Builder.create.
     */
    private CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context mContext;
        private final int mLayoutId;
        private String mMessage;
        private String mCommentMessage;
        private String mPositiveText;
        private String mNegativeText;
        private DialogInterface.OnClickListener mPositiveListener;
        private DialogInterface.OnClickListener mNegativeListener;

        /**
         * layoutId picks the layout that create inflates; only the views with the shared ids that
         * it holds receive the stored texts and listeners.
         */
        public Builder(Context context, int layoutId) {
            mContext = context;
            mLayoutId = layoutId;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        /**
         * Text for the layout's comment prompt (tv_custom_dialog_comment_message).
         */
        public Builder setCommentMessage(String message) {
            mCommentMessage = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        /**
         * Every call inflates a fresh layout and builds a new dialog from the values stored at
         * that moment.
         */
        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(mContext);
            // The title bar has to be dropped before setContentView, since Android does not accept
            // window features once content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View layout = LayoutInflater.from(mContext).inflate(mLayoutId, null);
            dialog.setContentView(layout);

            // Each layout holds only the views it needs, so a missing view is skipped.
            setText(layout, R.id.tv_custom_dialog_message, mMessage);
            setText(layout, R.id.tv_custom_dialog_comment_message, mCommentMessage);
            // The buttons report BUTTON_POSITIVE or BUTTON_NEGATIVE as which, the same way an
            // AlertDialog's buttons do.
            initButton(dialog, layout, R.id.btn_custom_dialog_positive, mPositiveText,
                    mPositiveListener, DialogInterface.BUTTON_POSITIVE);
            initButton(dialog, layout, R.id.btn_custom_dialog_negative, mNegativeText,
                    mNegativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        private void setText(View layout, int id, String text) {
            TextView view = (TextView) layout.findViewById(id);
            if (view != null) {
                view.setText(text);
            }
        }

        private void initButton(final CustomDialog dialog, View layout, int id, String text,
                                final DialogInterface.OnClickListener listener, final int which) {
            Button button = (Button) layout.findViewById(id);
            if (button == null) {
                return;
            }
            button.setText(text);
            // A click does not dismiss the dialog; the listener has to do that if wanted. A button
            // that the layout holds needs its setter called before create, as its listener is
            // called without a null check.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(dialog, which);
                }
            });
        }
    }
}
