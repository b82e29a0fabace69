/*
 * Shows the privacy consent layout in a dialog that cannot be cancelled. Both links open
 * WebViewCryActivity with the address under the extra "url" and leave the dialog up. The agree and
 * disagree buttons both dismiss the dialog first, then call the matching InterfaceListener method
 * if one was set.
 */
package com.dorsanix.union.view.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorsanix.client.component.activity.WebViewCryActivity;
import com.dorsanix.union.R;
import com.dorsanix.union.utils.UrlUtils;

/**
 * 首次启动的隐私政策确认框：可打开《用户协议》《隐私政策》，同意或不同意后交给 InterfaceListener
 */
public class PrivacyDialog extends Dialog {
    private InterfaceListener interfaceListener;

    public PrivacyDialog(Context context) {
        super(context, R.style.MyDialogStyleTop);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy);
        // Back presses and outside touches are ignored, so the dialog closes only through the two
        // buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.tv_privacy_agreement).setOnClickListener(v -> openPage(UrlUtils.getUserAgreement()));
        findViewById(R.id.tv_privacy_policy).setOnClickListener(v -> openPage(UrlUtils.getPrivacyPolicy()));
        findViewById(R.id.btn_privacy_submit).setOnClickListener(v -> {
            dismiss();
            // With no listener set, the button only closes the dialog.
            if (interfaceListener != null) {
                interfaceListener.onSubmitClick();
            }
        });
        findViewById(R.id.btn_privacy_cancel).setOnClickListener(v -> {
            dismiss();
            if (interfaceListener != null) {
                interfaceListener.onCancelClick();
            }
        });
    }

    private void openPage(String url) {
        getContext().startActivity(new Intent(getContext(), WebViewCryActivity.class).putExtra("url", url));
    }

    /**
     * The listener may be set before or after show, because it is read at click time.
     */
    public void setInterfaceListener(InterfaceListener interfaceListener) {
        this.interfaceListener = interfaceListener;
    }

    public interface InterfaceListener {
        void onSubmitClick();

        void onCancelClick();
    }
}
