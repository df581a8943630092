/*
 * Shows a list inside a switchable pull-to-refresh layout, with an optional top bar, header and
 * footer containers, and an error image shown in place of the list when it has no rows. Subclasses
 * fill the list in onPaddingListData and handle a pull-down or reaching the end in
 * onListPullDownToRefresh and onListLastItemVisible, each run 100 ms after the gesture. A
 * pull-down also starts a 10 second timeout that stops the spinner and shows a network toast
 * unless refreshOver() cancels it first. paddingListData is meant to run after the view is built;
 * with predict padding on, it installs the end-of-list scroll listener and sets empty or list
 * visibility from the adapter count.
 */
package com.example.mainlibrary.fragment.tab;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mainlibrary.R;
import com.example.mainlibrary.fragment.LoadingFragment;

/**
 * 描述：列表
 */
@SuppressLint("ValidFragment")
public class TabListFragment extends LoadingFragment implements SwipeRefreshLayout.OnRefreshListener {

	// 记录滚动监听
	private OnListScrollListener mOnListScrollListener;
	/**
	 * Returns the outside listener that ListScrollListener passes every scroll event to, or null
	 * if none is set.
	 */
	public OnListScrollListener getOnListScrollListener() {
		return mOnListScrollListener;
	}

	public void setListScrollListener(
			OnListScrollListener listener) {
		this.mOnListScrollListener = listener;
	}

	/**
	 * For callers that also want scroll events; they receive them unchanged, after the end-of-list
	 * check.
	 */
	public static interface OnListScrollListener {
		public void onScrollStateChanged(AbsListView view, int scrollState);
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	// 定义刷新进度条和列表布局
	private FrameLayout mRoot;
	/**
	 * Cast from the inflated layout and handed to initSwipeRefreshLayout, so it is a
	 * SwipeRefreshLayout subtype; setIsRefreshSwitch drives its setSwitch.
	 */
	protected SwitchRefreshLayout mSwipeLayout;
	protected ListView mListView;
	protected LinearLayout mHead;
	protected LinearLayout mFoot;
	private View emptyView;

	// 记录翻页的next
	private int pageIndex = 1;
	private ListScrollListener mListScrollListener = new ListScrollListener();
	// 是否还有更多的数据未获取
	private boolean isMoreData = true;
	// 延迟毫秒数
	private int mDelayed = 100;
	/**
	 * When false, paddingListData only calls the fill hook: no scroll listener, so no load-more,
	 * and no empty-view switching.
	 */
	private boolean isPredictPadding = true;
	/**
	 * Set by timeOut and cleared by loaderCancel; after the timeout has fired they stay set until
	 * the next cancel.
	 */
	private Handler mhandler;
	private Runnable mRunnable;
	String emptyStr;
	@SuppressLint("ValidFragment")
	public TabListFragment(boolean momentInit) {
		super(momentInit);
	}

	/**
	 * 填充布局
	 */
	@Override
	public View onLoadingCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_tab_list, null);
		RelativeLayout listLayout = (RelativeLayout) root
				.findViewById(R.id.tab_list_layout);
		// The inflated root must be a FrameLayout, and every top-bar helper looks its views up
		// from it.
		mRoot = (FrameLayout) root;

		mHead = (LinearLayout) root.findViewById(R.id.layout_head);
		mFoot = (LinearLayout) root.findViewById(R.id.layout_foot);
		mSwipeLayout = (SwitchRefreshLayout) root
				.findViewById(R.id.swipe_container);
		// Registers this fragment as the pull-down listener before the list is added.
		initSwipeRefreshLayout(mSwipeLayout);

		// 添加列表
		mListView = onCreateListView();
		listLayout.addView(emptyView = paddingEmptyView());
		mSwipeLayout.addView(mListView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return root;
	}

	/**
	 * 获取顶部栏容器布局
	 * 
	 * @return
	 */
	protected View getTopLayout() {
		// Each getter searches mRoot afresh, so it works only after onLoadingCreateView has set
		// mRoot.
		return mRoot.findViewById(R.id.list_layout_top);
	}

	/**
	 * 获取顶部栏的标题
	 * 
	 * @return
	 */
	protected View getTopTitleView() {
		return mRoot.findViewById(R.id.list_title_txt);
	}

	/**
	 * 获取顶部栏的左侧按钮
	 * 
	 * @return
	 */
	protected View getTopLeftView() {
		return mRoot.findViewById(R.id.list_left_image);
	}

	/**
	 * 获取顶部栏的右侧按钮
	 * 
	 * @return
	 */
	protected View getTopRightView() {
		return mRoot.findViewById(R.id.list_right_image);
	}

	/**
	 * 直接显示顶部栏
	 */
	protected void setTopLayoutShow() {
		mRoot.findViewById(R.id.list_layout_top).setVisibility(View.VISIBLE);
	}

	/**
	 * 顶部栏显示标题
	 * 
	 * @param txt
	 */
	protected void setTopTitle(String txt) {
		// Each setter also reveals the top bar, so callers need not call setTopLayoutShow first.
		mRoot.findViewById(R.id.list_layout_top).setVisibility(View.VISIBLE);
		TextView textView = (TextView) mRoot.findViewById(R.id.list_title_txt);
		textView.setText(txt);
	}

	/**
	 * 顶部栏右侧图片按钮事件
	 * 
	 * @param Rid
	 * @param listener
	 */
	protected void setTopRightView(int Rid, View.OnClickListener listener) {
		mRoot.findViewById(R.id.list_layout_top).setVisibility(View.VISIBLE);
		// Rid is a drawable resource id; the listener replaces any earlier one on the image.
		ImageView right = (ImageView) mRoot.findViewById(R.id.list_right_image);
		right.setImageResource(Rid);
		right.setOnClickListener(listener);
	}

	/**
	 * 顶部栏左侧图片按钮事件
	 * 
	 * @param Rid
	 * @param listener
	 */
	protected void setTopLeftView(int Rid, View.OnClickListener listener) {
		mRoot.findViewById(R.id.list_layout_top).setVisibility(View.VISIBLE);
		ImageView left = (ImageView) mRoot.findViewById(R.id.list_left_image);
		left.setImageResource(Rid);
		left.setOnClickListener(listener);
	}

	/**
	 * 顶部增加头布局
	 * 
	 * @param view
	 */
	protected void addHeadView(View view) {
		mHead.addView(view);
	}

	/**
	 * 底部增加底布局
	 * 
	 * @param view
	 */
	protected void addFootView(View view) {
		mFoot.addView(view);
	}

	/**
	 * 打开刷新
	 */
	public void setIsRefreshSwitch(boolean isopen) {
		// Needs the view to exist, since mSwipeLayout is assigned in onLoadingCreateView.
		mSwipeLayout.setSwitch(isopen);
	}

	/**
	 * 创建ListView
	 * 
	 * @return
	 */
	protected ListView onCreateListView() {
		ListView listView = new ListView(getActivity());
		// A transparent cache hint; together with the removed divider, rows sit flush with no line
		// between them.
		listView.setCacheColorHint(Color.parseColor("#00000000"));
		listView.setFooterDividersEnabled(false);
		listView.setHeaderDividersEnabled(false);
		listView.setSmoothScrollbarEnabled(true);
		listView.setDivider(null);
		return listView;
	}

	/**
	 * 初始化刷新监听
	 * 
	 * @param swipeLayout
	 */
	protected void initSwipeRefreshLayout(SwipeRefreshLayout swipeLayout) {
		// 初始化下拉刷新监听
		swipeLayout.setOnRefreshListener(this);
		// 当拉到底部的时候，显示蓝绿黄红四色的刷新
		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
	}

	/**
	 * 获取外层布局
	 * 
	 * @return
	 */
	public FrameLayout getViewRoot() {
		return mRoot;
	}

	/**
	 * 是否还有更多数据
	 * 
	 * @return
	 */
	public boolean isMoreData() {
		return isMoreData;
	}

	/**
	 * 设置是否还有更多数据
	 * 
	 * @param isMoreData
	 */
	public void setMoreData(boolean isMoreData) {
		this.isMoreData = isMoreData;
	}

	/**
	 * 设置是否预先判断
	 * 
	 * @param isPredictPadding
	 */
	public void setPredictPadding(boolean isPredictPadding) {
		this.isPredictPadding = isPredictPadding;
	}

	/**
	 * 设置ListView适配器
	 */
	public void paddingListData() {
		if (isPredictPadding) {
			// Attached before the fill hook so the end-of-list check covers the first page.
			mListView.setOnScrollListener(mListScrollListener);
			onPaddingListData(mListView);
			ListAdapter adapter = mListView.getAdapter();
			if (adapter != null) {
				choiceSwitch(adapter.getCount());
			}
		} else {
			onPaddingListData(mListView);
		}
	}

	/**
	 * 切换布局
	 * 
	 * @param count
	 */
	public void choiceSwitch(int count) {
		// A count of 0 shows emptyView and hides the list; any other value, negative included,
		// shows the list. Each view is null-checked in the empty case.
		if (count == 0) {
			if (emptyView != null) {
				emptyView.setVisibility(View.VISIBLE);
				Log.v("abcdef", "emptyView");
			}

			if (mListView != null) {
				mListView.setVisibility(View.GONE);
				Log.v("abcdef", "mListView");
			}
		} else {
			if (emptyView != null) {
				emptyView.setVisibility(View.GONE);
			}
			mListView.setVisibility(View.VISIBLE);
		}
	}

	protected void setEmptyStr(String str) {
		emptyStr = str;
	}

	/**
	 * 空布局填充
	 * 
	 * @return
	 */
	protected View paddingEmptyView() {
		ImageView imageView = new ImageView(getActivity());
		imageView.setImageResource(R.mipmap.fragment_error);
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		fl.gravity = Gravity.CENTER;
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(fl);
		return imageView;
	}

	/**
	 * 自己检测滚动监听
	 */
	class ListScrollListener implements AbsListView.OnScrollListener {
		/**
		 * -1 marks the list as away from its end; holding the first visible position stops
		 * load-more from firing again until the list leaves the end.
		 */
		private int mFirstVisibleItem = -1;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mOnListScrollListener != null) {
				mOnListScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			ListView listView = (ListView) view;
			int lastVisible = listView.getLastVisiblePosition();
			// Example: 20 rows with 8 on screen and the last visible at 19 gives 19 >= 8, so
			// load-more fires; a 3-row list ends at index 2, below 3, so it never fires.
			if (lastVisible == (listView.getCount() - 1) && lastVisible >= visibleItemCount) {
				if (mFirstVisibleItem != firstVisibleItem && mFirstVisibleItem == -1) {
					mFirstVisibleItem = firstVisibleItem;
					if(mSwipeLayout.isRefreshing()){
						mSwipeLayout.setRefreshing(false);
					}
					mSwipeLayout.setRefreshing(true);
					// The load-more hook runs 100 ms later; unlike a pull-down it starts no
					// timeout, so the subclass must call refreshOver to stop the spinner.
					mListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							onListLastItemVisible(mListView);
						}
					}, mDelayed);
				}
			} else {
				mFirstVisibleItem = -1;
			}
			if (mOnListScrollListener != null) {
				mOnListScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		}

	}

	/**
	 * Exposed so a caller can install the end-of-list detector itself, which paddingListData skips
	 * when predict padding is off.
	 */
	public ListScrollListener getListScrollListener() {
		return mListScrollListener;
	}

	/**
	 * 设置数据适配器
	 * 
	 * @param list
	 */
	protected void onPaddingListData(ListView list) {

	}

	/**
	 * 下拉刷新监听
	 * 
	 * @param list
	 */
	protected void onListPullDownToRefresh(ListView list) {

	}

	/**
	 * 加载更多监听
	 * 
	 * @param list
	 */
	protected void onListLastItemVisible(ListView list) {

	}

	/**
	 * 恢复到第一页
	 * 
	 * @return
	 */
	public int gotoFirstPage() {
		pageIndex = 1;
		return pageIndex;
	}

	/**
	 * 跳转到下一页
	 * 
	 * @return
	 */
	public int gotoNextPage() {
		return ++pageIndex;
	}

	/**
	 * 获取第几页
	 * 
	 * @return
	 */
	public int getPage() {
		return pageIndex;
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Inside the delayed task the hook runs first, then the 10 second timeout starts, then
		// visibility follows the list's current count.
		mListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				onListPullDownToRefresh(mListView);
				timeOut();
				choiceSwitch(mListView.getCount());
			}
		}, mDelayed);
	}

	/**
	 * 超时
	 */
	private void timeOut() {
		// Each call cancels the pending timeout, then replaces mhandler and mRunnable with new instances.
		loaderCancel();
		// A Handler built without a Looper uses the current thread's looper; timeOut runs from a
		// task posted on the list view, so that is the UI thread.
		mhandler = new Handler();
		mRunnable = new Runnable() {
			
			@Override
			public void run() {
				// 视图未销毁时才停止刷新并提示
				if(!isDestroyView()){ 
					mSwipeLayout.setRefreshing(false);
					Toast.makeText(getActivity(), "亲，请检查您的网络！", Toast.LENGTH_LONG).show();
				}
			}
		};
		// Example: with a pull at 0 ms and no refreshOver, the spinner stops and the toast shows
		// at 10 000 ms; a second pull at 4 000 ms cancels the first timer, moving the toast to 14
		// 000 ms.
		mhandler.postDelayed(mRunnable, 1000 * 10);
	}
	
	/**
	 * 释放handler、runnable后置空
	 */
	private void loaderCancel(){
		if(mhandler != null){
			// A null token removes every callback and message on this handler, which here is only
			// the timeout runnable.
			mhandler.removeCallbacksAndMessages(null);
			mhandler = null;
			mRunnable = null;
		}
	}
	/**
	 * 刷新完毕
	 */
	public void refreshOver() {
		// Stopping the spinner and cancelling the timeout together means a finished load shows no
		// network toast. With no timeout pending, the cancel does nothing.
		mSwipeLayout.setRefreshing(false);
		loaderCancel();
	}

	/**
	 * Sets the spinner directly and leaves any pending timeout running, so that timeout can still
	 * stop the spinner and show the toast later.
	 */
	public void refreshOver(boolean refresh) {
		mSwipeLayout.setRefreshing(refresh);
	}
	
}
