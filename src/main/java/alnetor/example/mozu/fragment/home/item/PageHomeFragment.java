/*
 * Shows one member's home page, built from a single server response. The page has a square photo
 * carousel, profile fields, a tappable list of "let" entries, up to five tag labels, and buttons
 * that open detail screens, a private chat or a share sheet. onCreateViewRequestData reads the
 * member id from the activity intent and calls getMember, which posts the request; initViews then
 * fills the view that onLoadingCreateView inflated. The id, root, topright and letList fields
 * carry state between these steps. onLoadingCreateView calls id.equals, so id must already be set
 * when the loading view is built.
 */
package alnetor.example.mozu.fragment.home.item;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.common.DensityUtil;
import com.example.mainlibrary.utils.common.SessionUtils;
import com.example.mainlibrary.utils.common.StringUtil;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.imageloader.ImageLoader;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.example.mainlibrary.utils.net.TransmitData;
import com.netease.nim.uikit.cache.NimUserInfoCache;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.Map;

import jiaoshi11.lian.com.dialoglibrary.AlertDialog;

import alnetor.example.mozu.R;
import alnetor.example.mozu.activity.BaseActivity;
import alnetor.example.mozu.activity.DetailActivity;
import alnetor.example.mozu.global.MyGlobal;
import alnetor.example.mozu.pager.CursorPageChangeListener;
import alnetor.example.mozu.pager.CursorViewPager;
import alnetor.example.mozu.pager.ViewPagerAdapter;
import alnetor.example.mozu.session.SessionHelper;
import alnetor.example.mozu.view.MyScrollView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageHomeFragment extends LoadingFragment {
	public PageHomeFragment(){
		super(false);
	}
	MyScrollView scroller;
	View root;
	/**
	 * Member whose page is shown, taken from the activity intent's "id" extra. It is sent as
	 * memberId in the request and passed on to the chat session, the share URL and every detail
	 * intent.
	 */
	String id;
	/**
	 * Kept as a field so initViews can attach the share listener once the response (name and head
	 * image) is available.
	 */
	View topright;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((BaseActivity)getActivity()).SettingTopHide(false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_page_home, container, false);
		root.findViewById(R.id.top_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// When the viewed member is the signed-in member, the bottom layout is hidden. A null id
		// throws here, which is why id has to be assigned before this runs.
		if(id.equals(SessionUtils.extractMemberId(getActivity()))){
			root.findViewById(R.id.bottom_layout).setVisibility(View.GONE);
		}
		root.findViewById(R.id.page_home_zu).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), DetailActivity.class);
				intent.putExtra("fragment_index", DetailActivity.FRAGMENT_ZU);
				intent.putExtra("title", "选择");
				// letList is assigned only in initViews, from the listLet array of the response (an empty
				// array when the response has none).
				intent.putExtra("data",letList.toString());
				intent.putExtra("id",id);
				startActivity(intent);
			}
		});
		// Any non-null "chat" extra on the opening intent hides the chat button; the listener
		// below is still attached.
		if(getActivity().getIntent().getStringExtra("chat")!=null){
			root.findViewById(R.id.page_home_chat).setVisibility(View.GONE);
		}
		root.findViewById(R.id.page_home_chat).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only logged-in users get a P2P session. Remote user info for id is requested
				// first, with no callback, before the session opens. Others see a prompt dialog
				// instead.
				if(MyGlobal.isLogin) {
					NimUserInfoCache.getInstance().getUserInfoFromRemote(id, null);
					SessionHelper.startP2PSession(getActivity(), id);
				}else {
					new AlertDialog(getActivity()).builder().setMsg("登录后才能发起私聊哟~").show();
				}
			}
		});
		final View topLayout = root.findViewById(R.id.top_layout);

		topright = root.findViewById(R.id.top_right);
		scroller = (MyScrollView) root.findViewById(R.id.scroll_page_home);
		scroller.setListener(new MyScrollView.ScrollViewChangedListener() {
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				// The fade threshold is 150 dp converted to pixels for the current screen; t is
				// the scroll view's vertical offset.
				int showTop = DensityUtil.dip2px(getActivity(), 150);
				if(t<showTop){
					// goHide and goShow act as a latch so each fade runs once per crossing. Trace:
					// both flags start as goShow=true, goHide=false. Scrolling to t above the
					// threshold starts the fade-in, whose onAnimationStart flips them. Further
					// events above the threshold then do nothing until t drops below it, which
					// starts a single fade-out.
					if(goHide) {
						AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
						alphaAnimation.setDuration(300);
						alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								// The flags flip when the animation starts, not when it ends. This
								// keeps scroll events that arrive during the 300 ms animation from
								// starting a second one.
								goShow = true;
								goHide = false;
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// When the fade-out finishes the bar stays transparent, so the
								// photos under it show through.
								topLayout.setBackgroundColor(Color.parseColor("#00000000"));
							}
						});
						topLayout.startAnimation(alphaAnimation);
					}
				}else {
					if(goShow) {
						AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
						alphaAnimation.setDuration(300);
						alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								// The background is cleared at the start, so only the bar's
								// children fade in. The theme colour is applied once the fade-in
								// ends.
								topLayout.setBackgroundColor(Color.parseColor("#00000000"));
								goShow = false;
								goHide = true;
							}
							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								topLayout.setBackgroundColor(getResources().getColor(R.color.theme_color));
							}
						});
						topLayout.startAnimation(alphaAnimation);
					}
				}
			}
		});
		return root;

	}
	/**
	 * Scroll-fade latch shared by the two animation listeners above; exactly one of the two is
	 * true outside the brief flip in onAnimationStart.
	 */
	protected boolean goHide = false;
	protected boolean goShow = true;
	@Override
	protected void onCreateViewRequestData() {
		super.onCreateViewRequestData();
		// id is read here, before getMember, because the request body needs it.
		id = getActivity().getIntent().getStringExtra("id");
		getMember();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards activity results to the share SDK so the share flow opened from topright can
		// finish.
		UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Let entries of the current member. Read by the page_home_zu click, so that click depends on
	 * initViews having run.
	 */
	JSONArray letList;
	private void initViews(JsonBaseBean baseBean){
		// Every profile value below comes from the response's "data" object. Missing string fields
		// fall back to "" through optString.
		final JSONObject object = baseBean.getJsonData().optJSONObject("data");
		final String name = object.optString("nickName");
		root.findViewById(R.id.page_home_impress_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), DetailActivity.class);
				intent.putExtra("fragment_index", DetailActivity.FRAGMENT_IMPRESS);
				intent.putExtra("title", "Ta人印象");
				intent.putExtra("id",id);
				intent.putExtra("nickName",name);
				// The head image URL is read from the captured object at click time, not copied
				// when the listener is set.
				intent.putExtra("headImg",object.optString("headImg"));
				startActivity(intent);
			}
		});
		topright.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new ShareAction(getActivity())
						.setDisplayList(
								SHARE_MEDIA.QQ,
								SHARE_MEDIA.QZONE,
								SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE)
						.withTitle(name)
						.withText(name+"的详情页")
						.withMedia(new UMImage(getActivity(),object.optString("headImg")))
						.withTargetUrl(HttpUtil.url("http://203.0.113.10:8080/mz/h5/usershare?memberId="+id))
						.open();
			}
		});
		root.findViewById(R.id.page_home_info).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), DetailActivity.class);
				intent.putExtra("fragment_index", DetailActivity.FRAGMENT_INFO_PEOPLE);
				intent.putExtra("title", "个人主页");
				intent.putExtra("id",id);
				startActivity(intent);
			}
		});
		JSONArray photo = object.optJSONArray("listPhotos");
		CursorViewPager mViewPager;
		mViewPager = (CursorViewPager) root.findViewById(R.id.page_home_pager);
		// The carousel is forced to a square whose side is the screen width.
		android.widget.FrameLayout.LayoutParams viewparams = new FrameLayout.LayoutParams(MyGlobal.screenWidth, MyGlobal.screenWidth);
		mViewPager.setLayoutParams(viewparams);
		int photosize = photo.length();
		// One cursor dot per photo, drawn at the bottom centre.
		mViewPager.setCursorCount(photosize);
		mViewPager.setCursorLocation(CursorViewPager.CENTRE_BOTTOM);
		String urls[] = new String[photosize];
		ViewPagerAdapter.GotoUri[] gotoUrls = new ViewPagerAdapter.GotoUri[photo.length()];
		// For each photo entry, "type" and "data" go into a GotoUri and "photoImg" goes into urls.
		// Only urls is handed to the adapter below.
		for (int i = 0; i < photosize; i++) {
			ViewPagerAdapter.GotoUri gotourl = new ViewPagerAdapter.GotoUri();
			gotourl.type = photo.optJSONObject(i).optString("type");
			gotourl.uri = photo.optJSONObject(i).optString("data");
			gotoUrls[i] = gotourl;
			urls[i] = photo.optJSONObject(i).optString("photoImg");
		}

		mViewPager.startAutoScroll();
		mViewPager.setAdapter(new ViewPagerAdapter(getActivity(), urls, null));
		mViewPager.addOnPageChangeListener(new CursorPageChangeListener(mViewPager));
		final ImageView imageView = (ImageView) root.findViewById(R.id.icon_image);
		ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("headImg"), imageView, false, true, new ImageLoader.onloadListener() {
			@Override
			public boolean onloaded(ImageView imageView, Bitmap bitmap) {
				imageView.setImageBitmap(bitmap);
				return true;
			}
		});
		View sexLayout = root.findViewById(R.id.sex_layout);
		ImageView sexImage = (ImageView) root.findViewById(R.id.sex_image);
		// optInt returns 0 for a missing or non-numeric "sex", so such profiles take the 0 branch.
		// 1 selects the other style, and any other value hides only the icon while keeping the
		// layout.
		int sexs = object.optInt("sex");
		if (sexs == 1) {
			sexLayout.setBackgroundResource(R.drawable.sex_man_layout);
			sexImage.setImageResource(R.mipmap.sex_man1);
		} else if (sexs == 0) {
			sexLayout.setBackgroundResource(R.drawable.sex_men_layout);
			sexImage.setImageResource(R.mipmap.sex_men1);
		} else {
			sexImage.setVisibility(View.GONE);
		}
		((TextView)root.findViewById(R.id.item_name)).setText(object.optString("nickName"));
		((TextView)root.findViewById(R.id.sex_age)).setText(object.optString("age"));
		ImageView sivp = (ImageView)root.findViewById(R.id.item_topic_sivp);
		String icon = object.optString("icon");
		// optString yields "" for a missing key and "null" for a JSON null, so both cases hide the
		// icon.
		if(icon==null||icon.equals("")||icon.equals("null")){
			sivp.setVisibility(View.GONE);
		}else {
			sivp.setVisibility(View.VISIBLE);
			ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("icon"), sivp, R.mipmap.loading, true);
		}

		ImageView isaimage = (ImageView) root.findViewById(R.id.item_topic_isa);
		int isa = object.optInt("isAttestation");
		// INVISIBLE rather than GONE keeps the badge's space, so the neighbouring views do not
		// shift.
		if(isa==1){
			isaimage.setVisibility(View.VISIBLE);
		}else {
			isaimage.setVisibility(View.INVISIBLE);
		}

		((TextView)root.findViewById(R.id.page_home_live)).setText(object.optString("residentialNeighborhood")+" | 在线");
		((TextView)root.findViewById(R.id.page_home_num)).setText("接单 "+object.optString("orders")+"次");
		((TextView)root.findViewById(R.id.item_msg)).setText(object.optString("sign"));
		LinearLayout layout = (LinearLayout) root.findViewById(R.id.page_home_let_layout);
		 // Assigned even when the list is empty, so the page_home_zu click always has an array to
		 // serialise.
		 letList = object.optJSONArray("listLet");
		if(letList==null){
			letList = new JSONArray();
		}
		int size = letList.length();
		// With no listLet entries (or no listLet at all), the whole section is hidden.
		if(size ==0){
			layout.setVisibility(View.GONE);
		}
		for(int i=0;i<size;i++){
			final JSONObject object1 = letList.optJSONObject(i);
			View itemLayout = View.inflate(getActivity(), R.layout.info_item_let,null);
			ImageView imageView1 = (ImageView) itemLayout.findViewById(R.id.info_item_let_icon);
			ImageLoader.createImageLoader(getActivity()).displayImage(object1.optString("letUrl"), imageView1, R.mipmap.loading);
			((TextView)itemLayout.findViewById(R.id.info_item_let_title)).setText(object1.optString("letType"));
			((TextView)itemLayout.findViewById(R.id.info_item_let_price)).setText("单价"+object1.optString("letPrice")+"元/"+object1.optString("unit"));
			// The last entry drops its divider line. For example, with 3 entries only i=2 hides
			// it.
			if(i==size-1){
				itemLayout.findViewById(R.id.info_item_let_line).setVisibility(View.GONE);
			}
			itemLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), DetailActivity.class);
					intent.putExtra("fragment_index", DetailActivity.FRAGMENT_ZU_MAIN);
					intent.putExtra("title", "订单内容");
					// Here "id" carries the entry's letId, while the page owner's id goes in
					// toMemberId.
					intent.putExtra("id", object1.optString("letId"));
					intent.putExtra("msg", object1.optString("letType"));
					intent.putExtra("unit",object1.optString("unit"));
					intent.putExtra("toMemberId",id);
					startActivity(intent);
				}
			});
			layout.addView(itemLayout);
		}
		String str = object.optString("titleName");
		// titleName is a comma-separated list, and at most five tags are shown. For example,
		// "a,b,c,d,e,f,g" splits into 7 parts and only a to e get views. The literal "null" text
		// is skipped like an empty string.
		if(!StringUtil.isEmpty(str)&&!str.equals("null")) {
			String[] itemStr = str.split(",");
			int isize = itemStr.length;
			if(isize>5){
				isize=5;
			}
			LinearLayout impress = (LinearLayout) root.findViewById(R.id.page_home_impress);
			for (int i = 0; i < isize; i++) {
				TextView textView = new TextView(getActivity());
				textView.setText(itemStr[i]);
				textView.setPadding(10, 10, 10, 10);
				// Math.random() lies in [0,1), so the product lies in [0,5) and the cast yields 0
				// to 4. Each value picks one of five background and text-colour pairs, and the
				// tags change colour on each load.
				int r = (int) (Math.random() * 5);
				switch (r) {
					case 0:
						textView.setBackgroundResource(R.drawable.random1);
						textView.setTextColor(getResources().getColor(R.color.color_r1));
						break;
					case 1:
						textView.setBackgroundResource(R.drawable.random2);
						textView.setTextColor(getResources().getColor(R.color.color_r2));
						break;
					case 2:
						textView.setBackgroundResource(R.drawable.random3);
						textView.setTextColor(getResources().getColor(R.color.color_r3));
						break;
					case 3:
						textView.setBackgroundResource(R.drawable.random4);
						textView.setTextColor(getResources().getColor(R.color.color_r4));
						break;
					case 4:
						textView.setBackgroundResource(R.drawable.random5);
						textView.setTextColor(getResources().getColor(R.color.color_r5));
						break;
				}
				// Only tags after the first get a 10 px left margin, which spaces them apart
				// without indenting the row.
				if (i!=0) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					params.leftMargin = 10;
					textView.setLayoutParams(params);
				}
				impress.addView(textView);
			}
		}
	}
	private void getMember(){
		// The base parameters leave out the session member id, and memberId is then set to the
		// viewed member.
		JSONObject params = RequestObject.getJsonMapNoMemberId(getActivity());
		try {
			params.put("memberId",id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String,String> param = new HashMap<String, String>();
		// The whole JSON body is sent as a single form field named "json".
		param.put("json",params.toString());
		RequestObject object = new RequestObject(getActivity(), "http://203.0.113.10:8080/mz/homepage/getHomePageByMemberId", param);
		HttpUtil.getInstance(getActivity()).doPost(object, "",false, new HttpUtil.GetTaskCallBack() {
			@Override
			public void onTaskPostExecute(TransmitData datas) {
				JsonBaseBean data = (JsonBaseBean) datas.datas;
				// ret 0 means success. initViews runs only when loadingContent() also returns
				// true. Any other ret shows the server's message as a toast and leaves the page
				// unfilled.
				if(data.getRet() == 0){
					if(loadingContent()){
						initViews(data);
					}
				}else {
					ToastUtil.toast2_bottom(getActivity(),data.getMsg());
				}
			}
		});
	}
}
