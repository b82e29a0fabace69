/*
 * Builds a Dialog with a transparent, full-screen window around an inflated layout of 450×270 dp,
 * and implements DialogView's chainable setters for the title, content, note text, two buttons and
 * a close icon. The constructor inflates and binds the views, makes the close icon dismiss, and
 * installs default button listeners. Each button dismisses first, then runs the caller's listener
 * if one is set, then a protected hook that subclasses may override. The text setters hide a view
 * when given empty text but never make it visible again.
 */
package com.dorsanix.client.component.utils.print;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.dorsanix.client.component.R;

public class CustomeDialog implements DialogView {

    private View rootView;
    private Dialog dialog;

    private TextView mTitle;
    private TextView tv_content;
    private TextView tv_pour;

    private Button btn_cancel;
    private Button mReplenish;
    private ImageView mClose;


    public CustomeDialog(Context context) {
        initView(context);
    }

    private void initView(Context context) {
        dialog = new Dialog(context);
        // Inflating with a null parent drops the root's XML layout size, which is why an explicit
        // size is passed to setContentView below.
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_custome, null);

        mClose = rootView.findViewById(R.id.mClose);
        mTitle = rootView.findViewById(R.id.mTitle);
        tv_content = rootView.findViewById(R.id.tv_content);
        tv_pour = rootView.findViewById(R.id.tv_pour);
        btn_cancel = rootView.findViewById(R.id.btn_cancel);
        mReplenish = rootView.findViewById(R.id.mReplenish);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // MATCH_PARENT makes the window fill the screen. The transparent background leaves
        // only the content visible.
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        // dp2px turns 450 by 270 dp into pixels for the device's density.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ConvertUtils.dp2px(450), ConvertUtils.dp2px(270));
        dialogWindow.setContentView(rootView, params);
        // Installs listeners so both buttons dismiss the dialog even if the caller never sets its
        // own.
        initListener();
    }

    private void initListener() {
        setLeftClick(null);
        setRightClick(null);
    }

    @Override
    public void showLoading() {
        // Checking isShowing first makes repeated show calls harmless; dismissLoading guards the
        // same way.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void dismissLoading() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public DialogView setTitle(String title) {
        mTitle.setText(title);
        return this;
    }

    @Override
    public DialogView setContent(String content) {
        tv_content.setText(content);
        return this;
    }

    @Override
    public DialogView setPour(String content) {
        // Empty or null text hides the note. A later non-empty call sets the text but leaves the
        // view GONE, so a hidden note stays hidden on this instance.
        if (TextUtils.isEmpty(content)) {
            tv_pour.setVisibility(View.GONE);
        }
        tv_pour.setText(content);
        return this;
    }

    @Override
    public DialogView setLeftClick(View.OnClickListener leftClick) {
        // Each call replaces the previous listener. The dialog is dismissed before the caller's
        // listener runs, so that listener sees it already closed.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (null != leftClick) {
                    leftClick.onClick(v);
                }
                onLeftClick();
            }
        });
        return this;
    }

    @Override
    public DialogView setRightClick(View.OnClickListener rightClick) {
        mReplenish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (null != rightClick) {
                    rightClick.onClick(v);
                }
                onRightClick();
            }
        });
        return this;
    }

    @Override
    public DialogView setLeftText(String content) {
        if (TextUtils.isEmpty(content)) {
            btn_cancel.setVisibility(View.GONE);
        }
        btn_cancel.setText(content);
        return this;
    }

    @Override
    public DialogView setRightText(String content) {
        if (TextUtils.isEmpty(content)) {
            mReplenish.setVisibility(View.GONE);
        }
        mReplenish.setText(content);
        return this;
    }

    @Override
    public DialogView isShowCancel(boolean isShow) {
        // Passing true changes nothing; a close icon hidden earlier is not shown again.
        if (!isShow) {
            mClose.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Hook for subclasses, run after the caller's listener on the left button; onRightClick does
     * the same for the right button.
     */
    protected void onLeftClick() {
    }

    protected void onRightClick() {
    }
}
