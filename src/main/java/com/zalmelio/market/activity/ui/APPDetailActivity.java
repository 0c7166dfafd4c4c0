/*
 * Loads an app's comments on a background thread, because DataHelper.getComments blocks on the
 * network, then sets the list adapter on the main thread. On any failure it shows the load_failed
 * toast and the list stays without an adapter.
 */
package com.zalmelio.market.activity.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.sjhlx2.vbj.R;
import com.zalmelio.market.activity.adapter.ContentAdapter;
import com.zalmelio.market.activity.bean.ContentBean;
import com.zalmelio.market.activity.utils.DataHelper;

/**
 * An app's rating summary and comments; started with the app's id as the extra "id".
 */
public class APPDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_list);
        final RecyclerView recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // This is null when the extra is missing, and it is passed on to the request unchecked.
        final String id = getIntent().getStringExtra("id");
        // The anonymous thread holds a reference to this activity until the request returns, even
        // if the screen has closed by then.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final ContentBean bean = DataHelper.getInstance().getComments(APPDetailActivity.this, id);
                    // Views may only be touched on the main thread, so the adapter is set there
                    // rather than on the loading thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.setAdapter(new ContentAdapter(bean));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(APPDetailActivity.this, R.string.load_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }
}
