/*
 * Supplies one page for each entry in urls, each inflated from a layout that shows the image
 * loaded from that URL. When a non-empty GotoUri array is given, tapping a page passes its
 * position and the type and uri at the same index to the ViewPagerItemOnClick listener; otherwise
 * the page gets touch feedback with no click handler. Removing a page also clears that URL from
 * the image loader's memory cache.
 */
package alnetor.example.mozu.pager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.example.mainlibrary.utils.common.SupportUtil_SDK21;
import com.example.mainlibrary.utils.imageloader.ImageLoader;

import alnetor.example.mozu.R;

public class ViewPagerAdapter extends PagerAdapter {
	private Context mContext;

	private String[] urls;

	/**
	 * Indexed by page position like urls, so when non-empty it must be at least as long as urls.
	 */
	private GotoUri[] goUrls;
	
	public static final int VIEW_PAGER_GOTO_URL = 1;
	
	public static final int VIEW_PAGER_GOTO_IMG = 2;
	
	public static final int VIEW_PAGER_GOTO_DETAILS = 3;
	/**
	 * 自定义Viewpager的条目监听器
	 */
	private ViewPagerItemOnClick mClick;

	/**
	 * 自定义Viewpager的条目监听器接口
	 */
	public interface ViewPagerItemOnClick {
		public void onClick(View v, int position, String type, String uri);
	}

	public ViewPagerAdapter(Context context, String[] urls) {
		super();
		mContext = context;
		this.urls = urls;
		goUrls = null;
	}

	public ViewPagerAdapter(Context context, String[] urls, GotoUri[] goUris) {
		super();
		mContext = context;
		this.urls = urls;
		goUrls = goUris;
	}

	public ViewPagerAdapter(Context context, String[] urls, GotoUri[] goUris,
			ViewPagerItemOnClick click) {
		super();
		mContext = context;
		this.urls = urls;
		goUrls = goUris;
		mClick = click;
	}
	
	public void setViewPagerItemOnClick(ViewPagerItemOnClick click) {
		this.mClick = click;
	}
	

	@Override
	public int getCount() {
		return urls.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// Inflated without a parent and added by hand; the view itself is returned as the page
		// key, which isViewFromObject compares by identity.
		View root = LayoutInflater.from(mContext).inflate(
				R.layout.viewpager_item_main, null);
		container.addView(root);
		ImageView imageView = (ImageView) root
				.findViewById(R.id.viewpager_item_imageview);
		// Empty URLs skip loading, leaving the image as the layout defines it.
		if (urls.length > 0 && !"".equals(urls[position])) {
			ImageLoader.createImageLoader(mContext).displayImage(urls[position],
					imageView, R.mipmap.loading1, false, false);
		}
		View effect = root
				.findViewById(R.id.viewpager_item_imageview_effect);
		if (goUrls != null && goUrls.length != 0) {
			SupportUtil_SDK21.supportTouchFeedback(mContext, effect,
					false, (FrameLayout) root, R.color.theme_color, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// mClick is read at tap time, so a listener set later with
							// setViewPagerItemOnClick still applies.
							if (mClick != null) {
								mClick.onClick(v, position, goUrls[position].type, goUrls[position].uri);
							}
						}
					});
		} else {
			SupportUtil_SDK21.supportTouchFeedback(mContext, effect,
					false, (FrameLayout) root, R.color.theme_color, null);
		}
		
		return root;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		// Uses the same position's URL, so the entry freed is the one this page loaded.
		ImageLoader.createImageLoader(mContext).clearMemoryCache(urls[position]);
	}

	public static class GotoUri {
		public String type;
		public String uri;
	}

}
