/*
 * Chooses a title and a text from two string pairs based on the int extra "type". startIntent
 * builds the intent with that extra.
 */
package com.zalmelio.market.activity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.sjhlx2.vbj.R;

/**
 * Shows the user agreement (type 1) or the privacy policy (type 2).
 */
public class UserAgreementActivity extends Activity {
    /**
     * The same key is written by startIntent and read in onCreate.
     */
    private static final String EXTRA_TYPE = "type";

    public static void startIntent(Context context, int type) {
        Intent intent = new Intent(context, UserAgreementActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        // Only 2 selects the privacy policy; a missing extra defaults to 1, and any other value
        // also shows the user agreement.
        boolean privacy = getIntent().getIntExtra(EXTRA_TYPE, 1) == 2;
        ((TextView) findViewById(R.id.tv_title)).setText(privacy ? R.string.privacy_policy_title : R.string.user_agreement_title);
        ((TextView) findViewById(R.id.tv_content)).setText(privacy ? R.string.privacy_policy_text : R.string.user_agreement_text);
    }
}
