/*
 * Shows a two-column grid inside a pull-to-refresh layout, with a header strip above it and an
 * error image swapped in when the grid has no items. Subclasses fill the grid through
 * onPaddingGridData and react to a pull-down or to reaching the end through
 * onGridPullDownToRefresh and onGridLastItemVisible, each run 100 ms after the gesture via
 * postDelayed. paddingGridData should be called after the view is built, because it installs the
 * scroll listener that detects the end and then sets empty or grid visibility from the adapter
 * count. The page counter and the more-data flag are plain state that subclasses read and move
 * while paging.
 */
package com.example.mainlibrary.fragment.tab;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.example.mainlibrary.R;
import com.example.mainlibrary.fragment.LoadingFragment;

/**
 * 描述：列表
 */
public class TabGridFragment extends LoadingFragment implements SwipeRefreshLayout.OnRefreshListener {

	// 记录翻页的next
	private int pageIndex = 1;
	// 是否还有更多的数据未获取
	private boolean isMoreData = true;
	// 延迟毫秒数
	private int mDelayed = 100;

	// 定义刷新进度条和列表布局
	protected SwipeRefreshLayout mSwipeLayout;
	/**
	 * Built by onCreateGridView and placed inside mSwipeLayout, so overriding that method changes
	 * the grid that the whole class drives.
	 */
	protected GridView mGridView;
	protected LinearLayout mHead;
	private RelativeLayout mRoot;
	/**
	 * Added to tab_grid_layout beside the swipe layout; choiceSwitch shows one of it and the grid,
	 * never both.
	 */
	private View emptyView;

	// 记录滚动监听
	private OnGridScrollListener mOnGridScrollListener;
	/**
	 * One listener per fragment, so its end-of-grid state survives when the adapter is refilled.
	 */
	private GridScrollListener mGridScrollListener = new GridScrollListener();

	public static interface OnGridScrollListener {
		public void onScrollStateChanged(AbsListView view, int scrollState);

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	public TabGridFragment(boolean momentInit) {
		super(momentInit);
	}

	@Override
	public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the XML root's layout parameters are not resolved against
		// container.
		View root = inflater.inflate(R.layout.fragment_tab_grid, null);
		mRoot = (RelativeLayout) root;
		// 获取布局
		RelativeLayout gridLayout = (RelativeLayout) root.findViewById(R.id.tab_grid_layout);
		mHead = (LinearLayout) root.findViewById(R.id.grid_layout_head);
		mSwipeLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_container);
		// Registers this fragment as the pull-down listener, so every pull lands in onRefresh
		// below.
		initSwipeRefreshLayout(mSwipeLayout);
		// 添加列表
		mGridView = onCreateGridView();
		// The empty view starts visible alongside the grid; paddingGridData or a refresh later
		// sets the real visibility through choiceSwitch.
		gridLayout.addView(emptyView = paddingEmptyView());
		mSwipeLayout.addView(mGridView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return root;
	}

	protected void addGridHeadView(View view) {
		mHead.addView(view);
	}
	
	protected void initSwipeRefreshLayout(SwipeRefreshLayout swipeLayout) {
		// 初始化下拉刷新监听
		swipeLayout.setOnRefreshListener(this);
		// 当拉到底部的时候，显示蓝绿黄红四色的刷新
		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
	}
	
	/**
	 * 获取外层布局
	 * @return
	 */
	public RelativeLayout getViewRoot() {
		return mRoot;
	}
	
	/**
	 * 是否还有更多数据
	 * @return
	 */
	public boolean isMoreData() {
		return isMoreData;
	}

	/**
	 * 创建GridView
	 * @return
	 */
	protected GridView onCreateGridView() {
		GridView gridView = new GridView(getActivity());
		gridView.setBackgroundColor(getResources().getColor(R.color.white));
		gridView.setNumColumns(2);
		return gridView;
	}

	/**
	 * 设置是否还有更多数据
	 * @param isMoreData
	 */
	public void setMoreData(boolean isMoreData) {
		this.isMoreData = isMoreData;
	}

	/**
	 * 设置GridView适配器
	 */
	public void paddingGridData() {
		// Attached before the subclass fills data so the end-of-grid check is live from the first
		// page.
		mGridView.setOnScrollListener(mGridScrollListener);
		onPaddingGridData(mGridView);
		ListAdapter adapter = mGridView.getAdapter();
		// With no adapter set by the hook, visibility is left as it was.
		if (adapter != null) {
			// Example: an adapter with 0 items shows the error image and hides the grid; 3 items
			// do the reverse.
			choiceSwitch(adapter.getCount());
		}
	}

	/**
     * 超时
     */
	private void timeOut(){
		mSwipeLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeLayout.setRefreshing(false);
            }
        }, 1000 * 15);
	}
	
	/**
	 * 进行数据为空判断
	 */
	public void choiceSwitch(int count){
		// Needs onLoadingCreateView to have run, since emptyView and mGridView are assigned there.
		if (count == 0) {
			emptyView.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Overridable; whatever view is returned is added to tab_grid_layout and toggled by
	 * choiceSwitch. The default image is stretched to fill the area by FIT_XY.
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
	 * 设置数据适配器
	 * @param list
	 */
	protected void onPaddingGridData(GridView list) {
		
	}

	/**
	 * 下拉刷新监听
	 * @param list
	 */
	protected void onGridPullDownToRefresh(GridView list) {
		
	}

	/**
	 * 加载更多监听
	 * @param list
	 */
	protected void onGridLastItemVisible(GridView list) {
		
	}

	/**
	 * 恢复到第一页
	 * @return
	 */
	public int gotoFirstPage() {
		pageIndex = 1;
		return pageIndex;
	}

	/**
	 * 跳转到下一页 
	 * @return
	 */
	public int gotoNextPage() {
		// Example: from page 1 this returns 2; a later gotoFirstPage returns 1 again. The caller
		// passes the returned number to its request.
		return ++pageIndex;
	}

	/**
	 * 获取第几页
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
		// The pull-down hook runs 100 ms later on the UI thread; the spinner stays on until a
		// subclass calls refreshOver.
		mGridView.postDelayed(new Runnable() {
			@Override
			public void run() {
				onGridPullDownToRefresh(mGridView);
				// Uses the count right after the hook returns, so data that arrives later needs
				// its own choiceSwitch call.
				choiceSwitch(mGridView.getCount());
			}
		}, mDelayed);
	}
	
	/**
	 * 刷新完毕 
	 */
	public void refreshOver(){
		mSwipeLayout.setRefreshing(false);
	}

	/**
	 * 设置监听
	 * @param listener
	 */
	public void setGridScrollListener(OnGridScrollListener listener) {
		mOnGridScrollListener = listener;
	}

	/**
	 * 自己检测滚动监听 
	 */
	class GridScrollListener implements AbsListView.OnScrollListener {
		/**
		 * -1 means the grid is not at its end; it takes the first visible position once the end is
		 * reached, so load-more fires once per arrival.
		 */
		private int mFirstVisibleItem = -1;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mOnGridScrollListener != null) {
				mOnGridScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			GridView gridView = (GridView) view;
			int lastVisible = gridView.getLastVisiblePosition();
			// The end counts only when the last item is visible and the grid is taller than one
			// screen. Example: 10 items, 6 visible ending at index 9 gives 9 >= 6, so it fires; 5
			// items all visible end at index 4, and 4 >= 5 fails.
			if (lastVisible == (gridView.getCount() - 1) && lastVisible >= visibleItemCount) {
				if (mFirstVisibleItem != firstVisibleItem && mFirstVisibleItem == -1) {
					mFirstVisibleItem = firstVisibleItem;
					// The spinner is switched off and then on, so it shows for load-more even when
					// a pull-down had already set it.
					if(mSwipeLayout.isRefreshing()){
						mSwipeLayout.setRefreshing(false);
					}
					mSwipeLayout.setRefreshing(true);
					mGridView.postDelayed(new Runnable() {
						@Override
						public void run() {
							onGridLastItemVisible(mGridView);
						}
					}, mDelayed);
				}
			} else {
				// Leaving the end rearms the trigger for the next arrival.
				mFirstVisibleItem = -1;
			}
			// The outside listener gets every event, after the end-of-grid check has run.
			if (mOnGridScrollListener != null) {
				mOnGridScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}
	}
}
