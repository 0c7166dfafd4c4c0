/*
 * Shows the privacy dialog on each onCreate. Consent puts an AppListFragment into R.id.container,
 * and rejection closes the activity, so nothing loads from the network before the user agrees.
 */
package com.zalmelio.market.activity.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.sjhlx2.vbj.R;
import com.zalmelio.market.activity.bean.IData;
import com.zalmelio.market.activity.dialog.PrivacyDialog;

/**
 * The launcher screen: asks for privacy consent, then shows the market's app list.
 */
public class TabMainActivity extends FragmentActivity {
    /**
     * Where downloads are written; ends with "/".
     */
    public static String downloadPath = IData.DEFAULT_DOWNLOADE_FOLDER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_main);
        new PrivacyDialog(this).setOnItemClickListener(new PrivacyDialog.OnItemClickListener() {
            @Override
            public void onConsent() {
                // Using replace rather than add means that consenting again after the activity is
                // recreated still leaves a single list in the container.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, new AppListFragment())
                        .commit();
            }

            @Override
            public void onReject() {
                // Rejection ends the screen without loading anything.
                finish();
            }
        }).show();
    }
}
