/*
 * Builds a centered, styled loading dialog whose image view plays a frame animation and whose
 * message line can be shown or hidden. createDialog inflates the layout and sets the style and
 * gravity. The two show methods build the dialog through createDialog and display it, and
 * setMessage changes the text afterwards. The animation starts from the focus callback, once the
 * dialog's window is up, rather than from the constructors.
 */
package com.ralsatix.dyd.views;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianyadian.consumer.R;

@SuppressWarnings("unused")
public class CustomProgressDialog extends Dialog {
    private ImageView mAnimationView;

    public CustomProgressDialog(Context context) {
        super(context);
        setup();
    }

    public CustomProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        setup();
    }

    protected CustomProgressDialog(Context context, boolean cancelable,
                                   OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setup();
    }

    private void setup() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs on every focus change, whether focus is gained or lost, and each time it resets the
        // background and restarts the animation. iv_loading exists only in the layout that
        // createDialog sets, so the dialog must be built through createDialog.
        mAnimationView = (ImageView)findViewById(R.id.iv_loading);
        mAnimationView.setBackgroundResource(R.drawable.loading_animation_big);
        // The cast holds only while loading_animation_big is an animation-list drawable.
        AnimationDrawable anim = (AnimationDrawable)mAnimationView.getBackground();
        anim.start();
    }

    /**
     * 生成对应的对话框
     *
     * @param context 想要弹出该对话框的上下文对象
     */
    public static CustomProgressDialog createDialog(Context context) {
        // The style is passed as the dialog's theme, so it controls the window's look around the
        // wrap-content layout.
        CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);

        dialog.setContentView(LayoutInflater.from(context)
                .inflate(R.layout.dialog_custom_progress, null),
                new ActionBar.LayoutParams(
                                ActionBar.LayoutParams.WRAP_CONTENT,
                                ActionBar.LayoutParams.WRAP_CONTENT
                        )
        );

        // getWindow() is non-null once the dialog is constructed, and the gravity is set before
        // show() so the first display is centered.
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

        return dialog;
    }

    /**
     * 展示为网络请求而弹出的请等待对话框
     *
     * @param context
     */
    public static CustomProgressDialog show(Context context) {
        CustomProgressDialog dialog = createDialog(context);
        dialog.show();
        return dialog;
    }

    /**
     * 展示为网络请求而弹出的请等待对话框
     *
     * @param context
     * @param message 对话框提示消息
     */
    public static CustomProgressDialog show(Context context, int message) {
        CustomProgressDialog dialog = createDialog(context);
        TextView tvMessage = (TextView)dialog.findViewById(R.id.id_tv_loadingmsg);
        // message is a string resource id, and 0 means "no message". For example, show(ctx, 0)
        // hides the text with GONE so it takes no space and only the animation remains.
        if (message != 0) {
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(message);
        } else {
            tvMessage.setVisibility(View.GONE);
        }

        dialog.show();
        return dialog;
    }

    /**
     * [动态设置消息内容]
     *
     * @return CustomProgressDialog 当前对话框
     */
    public CustomProgressDialog setMessage(int message) {
        // Follows the same rule as show(Context, int) and returns this so calls can be chained.
        TextView tvMessage = (TextView)findViewById(R.id.id_tv_loadingmsg);
        if (message != 0) {
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(message);
        } else {
            tvMessage.setVisibility(View.GONE);
        }
        return this;
    }


}
