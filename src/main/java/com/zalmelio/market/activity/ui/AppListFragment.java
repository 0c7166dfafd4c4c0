/*
 * Builds the list with an empty adapter at once. When BaseFragment reports the fragment first
 * visible, it fetches page 1 on a background thread. The loading dialog stays up until the answer
 * or the failure is posted back to the main thread, which then fills the adapter or shows a toast.
 */
package com.zalmelio.market.activity.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sjhlx2.vbj.R;
import com.zalmelio.market.activity.adapter.QQShowAdapter;
import com.zalmelio.market.activity.base.BaseFragment;
import com.zalmelio.market.activity.bean.AppInfo;
import com.zalmelio.market.activity.bean.AppInfoList;
import com.zalmelio.market.activity.utils.DataHelper;

import java.util.ArrayList;

/**
 * The market's app list: loads the first page from the server when first shown.
 */
public class AppListFragment extends BaseFragment {
    /**
     * This is created in onCreateView; onFragmentFirstVisible relies on it being set before the
     * answer arrives.
     */
    private QQShowAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.recycler_list, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starting with an empty list lets the view show before any data arrives; setData swaps in
        // the apps later.
        adapter = new QQShowAdapter(getActivity(), new ArrayList<AppInfo>());
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    protected void onFragmentFirstVisible() {
        showLoadDialog();
        // The activity is captured before the thread starts, so the background code posts to this
        // one activity. Calling getActivity later could return null once the fragment is detached.
        final FragmentActivity activity = getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Page numbers start at 1, so this asks for the first page only; no later page
                    // is requested here.
                    final AppInfoList list = DataHelper.getInstance().getAppList(activity, 1);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Both the success path and the failure path hide the dialog before
                            // doing anything else.
                            hideLoadDialog();
                            adapter.setData(list.getAppinfos());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadDialog();
                            Toast.makeText(activity, R.string.load_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }
}
