/*
 * Tracks whether this fragment's page is really shown to the user and turns that into two hooks
 * for subclasses: onFragmentFirstVisible, called once, and onFragmentVisibleChange, called on each
 * reported visible or hidden switch. The visibility hint can arrive before or after the view
 * exists, so setUserVisibleHint and onViewCreated both check the shared flags, and a null rootView
 * means "no view yet". onDestroy closes the loading dialog and resets every flag, so the same
 * instance starts over if it is created again.
 */
package com.zalmelio.market.activity.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

public abstract class BaseFragment extends Fragment {

    //Fragment当前状态是否可见
    private boolean isFragmentVisible;
    //是否复用 view
    private boolean isReuseView;
    //是否第一次可见
    private boolean isFirstVisible;
    //已创建的根 view
    private View rootView;
    /**
     * Non-null only while a loading dialog is open; showLoadDialog and hideLoadDialog use it as
     * the "is shown" flag.
     */
    private ProgressDialog progressDialog;

    public BaseFragment() {
        super();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //setUserVisibleHint()有可能在fragment的生命周期外被调用
        if (rootView == null) {
            // Before onViewCreated sets rootView the framework only records the hint, and
            // onViewCreated reads it back later, so returning here keeps subclass hooks from
            // running with no view.
            return;
        }
        //第一次可见且用户可见
        if (isFirstVisible && isVisibleToUser) {
            //第一次可见
            onFragmentFirstVisible();
            Log.i("hehe","firstVisible2");
            // Cleared right after the hook so a later true hint does not call
            // onFragmentFirstVisible again; only initVariable sets it back.
            isFirstVisible = false;
        }
        //可见
        if (isVisibleToUser) {
            Log.i("hehe","visibleChange2");
            onFragmentVisibleChange(true);
            isFragmentVisible = true;
            // Returning skips the hidden branch; a repeated true hint still reports visible each
            // time.
            return;
        }
        //不可见
        if (isFragmentVisible) {
            // Only a page already reported visible reports hidden, so a false hint on a
            // never-shown page, or a second false in a row, fires nothing.
            isFragmentVisible = false;
            Log.i("hehe","visibleChange3");
            onFragmentVisibleChange(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //变量初始化
        initVariable();
    }
    //变量初始化
    private void initVariable(){
        // Called from onCreate and onDestroy, so each new lifecycle of one instance reports
        // first-visible again.
        isFirstVisible = true;
        isFragmentVisible = false;
        rootView = null;
        isReuseView = true;
    }

    //初始化
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView is cleared only by initVariable, so a second onViewCreated on this instance
        // before onDestroy skips this block and fires no callbacks.
        if (rootView == null) {
            Log.i("hehe","rootView创建");
            rootView = view;
            Log.i("hehe","getUserVisibleHint:"+getUserVisibleHint());
            // Handles a page whose hint was already true before the view existed, the case
            // setUserVisibleHint returned early for.
            if (getUserVisibleHint()) {
                Log.i("hehe", "fragment可见");
                if (isFirstVisible) {
                    Log.i("hehe", "firstVisible1");
                    onFragmentFirstVisible();
                    isFirstVisible = false;
                }
                Log.i("hehe","visibleChange1");
                onFragmentVisibleChange(true);
                isFragmentVisible = true;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A resume of a page the user sees fires onFragmentVisibleChange(true) again, even if
        // already visible; an off-screen page stays hidden. isFirstVisible keeps the first-visible
        // callback to one call.
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoadDialog();
        // Resetting here leaves rootView null, so the next onViewCreated replays the visibility
        // callbacks.
        initVariable();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * 设置是否使用 view 的复用，默认开启
     *
     * @param isReuseView 是否开启 view 复用
     */
    protected void reuseView(boolean isReuseView) {
        this.isReuseView = isReuseView;
    }

    /**
     * Fragment 可见状态改变时回调
     *
     * @param isVisible 当前 Fragment 是否可见
     */
    protected void onFragmentVisibleChange(boolean isVisible) {
    }

    /**
     * 第一次可见的时候回调
     */
    protected void onFragmentFirstVisible() {
    }

    /**
     * 获取当前 Fragment 的可见状态
     */
    protected boolean isFragmentVisible() {
        return isFragmentVisible;
    }

    /**
     * 显示不可取消的加载弹出框
     */
    protected void showLoadDialog() {
        // A dialog already open is kept, so two calls in a row still show a single dialog.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("加载数据中,请稍后...");
            progressDialog.setCanceledOnTouchOutside(false);
            // Back and outside touches cannot close it; it stays until hideLoadDialog runs.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
    /**
     * 隐藏弹出框
     */
    protected void hideLoadDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
            // Cleared so the next showLoadDialog builds a new dialog instead of doing nothing.
            progressDialog = null;
        }
    }
}
