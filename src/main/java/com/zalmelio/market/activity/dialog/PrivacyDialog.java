/*
 * Shows a consent dialog that the user cannot cancel. It greets the user with the app name and
 * opens the privacy or user agreement screen on request. The accept or reject choice goes to an
 * optional listener. The constructor builds the whole view, so the chainable setter attaches the
 * listener afterwards.
 */
package com.zalmelio.market.activity.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalmelio.market.activity.ui.UserAgreementActivity;
import com.zalmelio.market.activity.utils.PublicUtil;
import com.sjhlx2.vbj.R;

public class PrivacyDialog extends Dialog implements View.OnClickListener {
    /**
     * Must be an Activity, because init casts it to read the screen size; it also launches the
     * agreement screens.
     */
    private Context context;

    private OnItemClickListener onItemClickListener;

    public PrivacyDialog setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    public PrivacyDialog(Context context) {
        super(context, R.style.myDialogTheme);
        this.context = context;
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_privacy);
        // Back presses and outside touches cannot close it, so the user has to answer with a
        // button.
        setCancelable(false);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = null;
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER);
            lp = dialogWindow.getAttributes();
        }
        if (lp != null) {
            DisplayMetrics d = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(d);
            int screenWidth = d.widthPixels;
            int screenHeight = d.heightPixels;
            // The width is 90% of the screen width in pixels, truncated: a 1080 px screen gives
            // 972.
            lp.width = (int) (screenWidth * 0.9); // 宽度
            dialogWindow.setAttributes(lp);
        }


        findViewById(R.id.tvPrivacy).setOnClickListener(this);
        findViewById(R.id.tvUserAgreement).setOnClickListener(this);
        findViewById(R.id.btOpen).setOnClickListener(this);
        findViewById(R.id.btClose).setOnClickListener(this);

        TextView tvWelcome = findViewById(R.id.tvWelcome);
        tvWelcome.setText("感谢您使用" + PublicUtil.getAppName(context));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The number picks the page, 2 for privacy and 1 for the user agreement, and the
            // dialog stays open.
            case R.id.tvPrivacy:
                UserAgreementActivity.startIntent(context, 2);
                break;
            case R.id.tvUserAgreement:
                UserAgreementActivity.startIntent(context, 1);
                break;
            case R.id.btOpen:
                // Dismissed before the callback; with no listener set, the button only closes the
                // dialog.
                dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onConsent();
                }
                break;
            case R.id.btClose://拒绝使用
                dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onReject();
                }
                break;
        }
    }


    public interface OnItemClickListener {

        void onConsent();

        void onReject();
    }
}
