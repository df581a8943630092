/*
 * Shows a strip of scrollable tabs over a ViewPager of child fragments and keeps the two in step
 * in both directions. Subclasses supply each tab's text through onTabViewItem and each page
 * through onViewPagerItem, then call paddingViewPagerAndTabs with the page count once the view
 * exists. Pages that are LoadingFragments are cached in mFragments by position; apart from the
 * first pages built, they are flagged to delay their load, and the delayed load starts when the
 * pager comes to rest on them. The starting page comes from an int extra in the activity's intent.
 */
package com.example.mainlibrary.fragment.tab;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.mainlibrary.R;
import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.common.DensityUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：带頂部有tabs的視圖
 */
@SuppressLint("ValidFragment")
public abstract class TabsRollFragment extends LoadingFragment {

	/**
	 * Read in onCreateView; when the extra is missing, the pager starts at page 0.
	 */
	public static final String INTENT_KEY_VIEWPAGER_INDEX = "ViewPager_index"; // intent中ViewPager的索引
	View lineView;
	// 持有对象
	protected CurHorizontalScrollView mHScrollView = null;
	protected ViewPager mPager = null;
	protected ViewPagerAdapter mAdapter;
	/**
	 * Starting page, taken from the intent before the view is built and applied in
	 * paddingViewPagerData.
	 */
	private int pagerPos = 0;
	/**
	 * Stays true until page 1 is created; pages 0 and 1, and the page shown, created while it is
	 * true load at once.
	 */
	private boolean isInitFirst = true;// 初始化第一次加载
	/**
	 * Tab width handed to the tab strip; at -1, or any value up to 0, tabs use 18 dp side padding
	 * instead.
	 */
	private int average=-1;
	/** 存放集合 */
	protected Map<Integer, LoadingFragment> mFragments = new HashMap<Integer, LoadingFragment>();

	public TabsRollFragment(boolean momentInit) {
		super(momentInit);
	}

	/**
	 * 设置顶部栏每个Tab的宽度
	 * 
	 * @param average
	 */
	public void setTopRollBarAverage(int average) {
		this.average = average;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Read before delegating to the base class's view creation, so it is in place before any
		// later padding call.
		pagerPos = getActivity().getIntent().getIntExtra(
				INTENT_KEY_VIEWPAGER_INDEX, 0);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public View onLoadingCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_tabs_roll, null);
		mHScrollView = (CurHorizontalScrollView) root
				.findViewById(R.id.scrollbar_viewpager_HScrollView);
		lineView = root.findViewById(R.id.tabs_roll_them_line);
		mPager = (ViewPager) root.findViewById(R.id.scrollbar_viewpager_ViewPager);
		// The default keeps 2 pages on each side of the current one alive; subclasses change it by
		// overriding getPageLimit.
		mPager.setOffscreenPageLimit(getPageLimit());
		return root;
	}
	
	public void setOffscreenPageLimit(int limit){
		mPager.setOffscreenPageLimit(limit);
	}
	
	protected int getPageLimit(){
		return 2;
	}

	/**
	 * 填充视图
	 * 
	 * @param size
	 */
	public void paddingViewPagerAndTabs(int size) {
		// Tabs are set before the pager so the strip already has its views when the pager's
		// listener and the scroll message move it.
		paddingScrollData(size);
		paddingViewPagerData(size);
	}

	/**
	 * 更换顶部导航栏的背景
	 * 
	 * @param color
	 */
	public void setCursorHorizontalBackgroundColor(int color) {
		mHScrollView.setBackgroundColor(color);
	}

	/**
	 * 隐藏分割线
	 */
	public void hideLineView() {
		lineView.setVisibility(View.GONE);
	}

	/**
	 * 适配ViewPager
	 * 
	 * @param size
	 */
	private void paddingViewPagerData(int size) {
		// The pages are child fragments of this one, so they go and come back with its view.
		mAdapter = new ViewPagerAdapter(getChildFragmentManager(), size);
		mPager.setAdapter(mAdapter);
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				// Acts only once scrolling settles, so pages passed over mid-fling are skipped;
				// executeDelayAsyn pairs with the setDelayAsyn(true) flag set in getItem.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					int index = mPager.getCurrentItem();
					LoadingFragment fm = mFragments.get(index);
					if (fm != null) {
						fm.executeDelayAsyn();
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the tab strip on the page chosen by a swipe or by a tab tap.
				mHScrollView.scrollToView(position);
			}
		});

		// ViewPager clamps an index past the last page to the last page.
		mPager.setCurrentItem(pagerPos);
		// The strip is scrolled from a message, so it runs on a later pass of this thread's
		// message loop, after this method returns, rather than inline.
		Handler handler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				mHScrollView.scrollToView(mPager.getCurrentItem());
			}
		};
		handler.sendMessage(new Message());
	}

	/**
	 * 适配tabs
	 * 
	 * @param size
	 */
	private void paddingScrollData(int size) {
		mHScrollView.setAdapter(new MyScrollBarAdapter(size));
	}

	/**
	 * 滚动栏适配器
	 */
	private class MyScrollBarAdapter implements CurHorizontalScrollView.ScrollBarAdapter {
		private int mSize;

		public MyScrollBarAdapter(int size) {
			this.mSize = size;
		}

		@Override
		public int getCount() {
			return mSize;
		}

		@Override
		public View getItemView(int index) {
			// Example: with average at -1 each tab gets 18 dp of padding left and right; a
			// positive average skips the padding and hands that width to the strip, once per tab
			// built.
			int padding = DensityUtil.dip2px(getActivity(), 18.0F);
			TextView t = new TextView(getActivity());
			if(average<=0){
				t.setPadding(padding, 0, padding, 0);
			}else{
				mHScrollView.setAverage(average);
			}
			t.setGravity(Gravity.CENTER);
			t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			t.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap scrolls the strip to that tab and smooth-scrolls the pager to the
					// position the strip reports for the view.
					mHScrollView.scrollToView(v);
					mPager.setCurrentItem(
							mHScrollView.getCurrentPosFromView(v), true);
				}
			});
			// The subclass hook runs last, so it can override the gravity, text size and padding
			// set above.
			onTabViewItem(index, t);
			return t;
		}
	}

	/**
	 * 填充顶部栏的Tab
	 * 
	 * @param position
	 * @param textView
	 */
	public abstract void onTabViewItem(int position, TextView textView);

	/**
	 * 滚动页
	 * 
	 * @param position
	 * @return
	 */
	public abstract Fragment onViewPagerItem(int position);

	@Override
	public void onDestroy() {
		// Clearing the cache drops this fragment's references to its pages; the pager itself is
		// not touched.
		super.onDestroy();
		/** 存放集合 */
		mFragments.clear();
		mAdapter = null;
		mHScrollView = null;
	}

	/**
	 * 设置的Viewpager适配器
	 */
	public class ViewPagerAdapter extends FragmentStatePagerAdapter {
		private int mSize;

		public ViewPagerAdapter(FragmentManager fm, int size) {
			super(fm);
			mSize = size;
		}

		@Override
		public Fragment getItem(int position) {
			// Cached LoadingFragments are reused; other fragment types are never stored, so
			// onViewPagerItem builds them afresh on each call.
			Fragment fragment = mFragments.get(position);
			if (fragment == null) {
				fragment = onViewPagerItem(position);
				if (fragment instanceof LoadingFragment) {
					LoadingFragment loadingFragment = (LoadingFragment) fragment;
					// Example: the first build creates 0 and 1, which load at once; page 2, and
					// any page rebuilt after page 1 (including 0), is delayed. Opened on page 2 or
					// later, that page is built first and loads at once. With only one page the
					// flag stays true.
					if ((position == 0 || position == 1 || position == mPager.getCurrentItem()) && isInitFirst) {
						if (position == 1) {
							isInitFirst = false;
						}
					} else {
						loadingFragment.setDelayAsyn(true);
					}

					mFragments.put(position, loadingFragment);
				}
			}

			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// With the entry removed, a page destroyed and later rebuilt goes through
			// onViewPagerItem again, taking the delayed path once isInitFirst is false.
			super.destroyItem(container, position, object);
			if (mFragments.size() > 0) {
				mFragments.remove(position);
			}
		}

		@Override
		public int getCount() {
			// Fixed at construction; a new page count needs a new adapter through
			// paddingViewPagerAndTabs.
			return mSize;
		}
	}

}
