package com.example.mainlibrary.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 描述：带加载状态的 Fragment。
 * The fragment's view is a frame. onCreateViewRequestData runs first (send the requests there);
 * then, with momentInit true, the content from onLoadingCreateView fills the frame at once. With
 * momentInit false the frame shows a progress circle until loadingContent() is called, usually
 * when the data has arrived.
 */
public abstract class LoadingFragment extends Fragment {
    private boolean momentInit;
    // true: 等 executeDelayAsyn() 再加载（ViewPager 中未显示的页）
    private boolean delayAsyn;
    private boolean destroyView;
    private FrameLayout mRoot;
    private LayoutInflater mInflater;
    private Bundle mSavedInstanceState;

    /**
     * @param momentInit true builds the content at once; false waits for loadingContent()
     */
    public LoadingFragment(boolean momentInit) {
        this.momentInit = momentInit;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mSavedInstanceState = savedInstanceState;
        mRoot = new FrameLayout(getActivity());
        destroyView = false;
        if (!momentInit) {
            ProgressBar progress = new ProgressBar(getActivity());
            mRoot.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        if (!delayAsyn) {
            startLoading();
        }
        return mRoot;
    }

    private void startLoading() {
        onCreateViewRequestData();
        if (momentInit) {
            loadingContent();
        }
    }

    /**
     * 填充内容布局. Inflate with (layout, container, false).
     */
    public abstract View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * 请求数据，在 onLoadingCreateView 之前执行
     */
    protected void onCreateViewRequestData() {
    }

    /**
     * Builds the content now (again, if it was built before: the old content is replaced) and
     * returns true; false when the view is gone, and then nothing is built.
     */
    protected boolean loadingContent() {
        if (mRoot == null || destroyView || getActivity() == null) {
            return false;
        }
        mRoot.removeAllViews();
        View content = onLoadingCreateView(mInflater, mRoot, mSavedInstanceState);
        if (content != null) {
            mRoot.addView(content);
        }
        return true;
    }

    public boolean isDestroyView() {
        return destroyView;
    }

    /**
     * true defers onCreateViewRequestData (and the content) until executeDelayAsyn().
     */
    public void setDelayAsyn(boolean delay) {
        this.delayAsyn = delay;
    }

    /**
     * Starts a deferred load; does nothing when none is pending.
     */
    public void executeDelayAsyn() {
        if (!delayAsyn) {
            return;
        }
        delayAsyn = false;
        if (mRoot != null && !destroyView) {
            startLoading();
        }
    }

    @Override
    public void onDestroyView() {
        destroyView = true;
        mRoot = null;
        super.onDestroyView();
    }
}
