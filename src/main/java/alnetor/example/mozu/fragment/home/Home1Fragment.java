/*
 * Builds the home page from one server response and records the member's login, VIP and
 * profile-completeness flags in MyGlobal. onCreateViewRequestData fires two independent POSTs:
 * getMember updates the global flags, and the home request stores its bean in mDatas and then
 * calls paddingData. paddingData reads mDatas to fill the banner pager, the TypeAdapter grid, the
 * three top images (initTopView) and the nested letInfo lists, and wires each clickable element to
 * open DetailActivity with a fragment index and extras. Because those readers use both mDatas and
 * root, they only run after the layout is inflated and a successful response has arrived.
 */
package alnetor.example.mozu.fragment.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mainlibrary.adapter.JsonBeanAdapter;
import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.common.DensityUtil;
import com.example.mainlibrary.utils.common.StringUtil;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.imageloader.ImageLoader;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.example.mainlibrary.utils.net.TransmitData;

import java.util.HashMap;
import java.util.Map;

import alnetor.example.mozu.R;
import alnetor.example.mozu.activity.DetailActivity;
import alnetor.example.mozu.global.MyGlobal;
import alnetor.example.mozu.pager.CursorPageChangeListener;
import alnetor.example.mozu.pager.CursorViewPager;
import alnetor.example.mozu.pager.ViewPagerAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class Home1Fragment extends LoadingFragment {
	/**
	 * Inflated layout from onLoadingCreateView; paddingData and initTopView find every view
	 * through it, so they must not run before the view is created.
	 */
	View root;
	/**
	 * Grid adapter for the data.type array; the base JsonBeanAdapter supplies the view-holder
	 * pattern and calls OnInitViewHolder for new rows and OnPaddingItemData on every bind.
	 */
	private class TypeAdapter extends JsonBeanAdapter{

		JSONArray array;

		public TypeAdapter(Context context, JsonBaseBean jsonBaseBean, int layID) {
			super(context, jsonBaseBean, layID);
			// The type array is read once when the adapter is built, so later changes to the bean
			// are not reflected; if data has no type array, array stays null.
			array = jsonBaseBean.getJsonData().optJSONObject("data").optJSONArray("type");
		}

		@Override
		public void OnPaddingItemData(ViewHolder holder, JsonBaseBean jsonBean, int pos, View root,
				boolean isInitRoot) {
			// Each bind replaces the row's click listener with one capturing the object at pos, so
			// a recycled row always opens the type it currently shows.
			final JSONObject object = array.optJSONObject(pos);
			ImageLoader.createImageLoader(getActivity()).displayImage( object.optString("typeImg"), holder.icon, R.mipmap.loading);
			holder.tag.setText(object.optString("letTypeName"));
			root.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), DetailActivity.class);
					// Opens the people list for this type, with letTypeName as title and typeValue
					// sent as the id extra.
					intent.putExtra("fragment_index", DetailActivity.FRAGMENT_PEOPLE);
					intent.putExtra("title", object.optString("letTypeName"));	
					intent.putExtra("id", object.optString("typeValue"));
					startActivity(intent);
				}
			});
			
		}

		@Override
		public void OnInitViewHolder(ViewHolder holder, View root) {
			holder.icon = (ImageView)root.findViewById(R.id.item_grid_top_image);
			holder.tag = (TextView)root.findViewById(R.id.item_grid_top_txt);
		}
		@Override
		public int getCount() {
			
			// A null array yields an empty grid instead of a crash in array.length().
			return array==null?0:array.length();
		}
		
	}

	public Home1Fragment(){
		super(false);
	}
	@Override
	public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		root = inflater.inflate(R.layout.fragment_home1, container, false);
		return root;
	}
	
	/**
	 * Fills the inflated layout from mDatas, which must already hold a successful home response;
	 * each call adds new letInfo views, so a second call would duplicate them.
	 */
	private void paddingData(){
		

		root.findViewById(R.id.home1_bottom_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//全部分类
				Intent intent = new Intent(getActivity(), DetailActivity.class);
				intent.putExtra("title", "全部分类");
				intent.putExtra("fragment_index", DetailActivity.FRAGMENT_FB2);
				intent.putExtra("type", 2);
				startActivity(intent);
			}
		});
		
		final JSONObject data = mDatas.getJsonData().optJSONObject("data");
		CursorViewPager mViewPager  = (CursorViewPager)root.findViewById(R.id.page_home_pager);
		// The pager is full screen width and half as tall, for example 1080 by 540 pixels when
		// screenWidth is 1080.
		LinearLayout.LayoutParams viewparams = new LinearLayout.LayoutParams(MyGlobal.screenWidth, MyGlobal.screenWidth/2);
		mViewPager.setLayoutParams(viewparams);

		
		JSONArray avData = data.optJSONArray("banner");
		int photosize = avData.length();
		// The cursor dot count equals the banner count so each page has one indicator.
		mViewPager.setCursorCount(photosize);
		mViewPager.setCursorLocation(CursorViewPager.CENTRE_BOTTOM);
		// urls and gotoUrls are parallel arrays indexed by banner position; a missing field
		// becomes an empty string through optString.
		String[] urls = new String[photosize];
		ViewPagerAdapter.GotoUri[] gotoUrls = new ViewPagerAdapter.GotoUri[photosize];
		for(int i=0;i<photosize;i++){
			JSONObject object = avData.optJSONObject(i);
			ViewPagerAdapter.GotoUri gotourl = new ViewPagerAdapter.GotoUri();
			gotourl.type = object.optString("flag");
			gotourl.uri = object.optString("bannerUrl");
			gotoUrls[i] = gotourl;
			urls[i] = object.optString("picUrl");
		}
		mViewPager.startAutoScroll();
		mViewPager.setAdapter(new ViewPagerAdapter(getActivity(), urls, gotoUrls, new ViewPagerAdapter.ViewPagerItemOnClick() {
			
			@Override
			public void onClick(View v, int position, String type, String uri) {

				Intent intent = new Intent(getActivity(), DetailActivity.class);
				intent.putExtra("fragment_index", DetailActivity.FRAGMENT_WEB);
				intent.putExtra("title", "");	
				intent.putExtra("url_id", uri);
				startActivity(intent);
				
			}
		}));
		mViewPager.addOnPageChangeListener(new CursorPageChangeListener(mViewPager));

		GridView gridView1 = (GridView) root.findViewById(R.id.home_grid_top);
		gridView1.setBackgroundResource(R.color.white);


		// The grid adapter reads the same mDatas bean, taking its own data.type array.
		TypeAdapter adapter1= new TypeAdapter(getActivity(), mDatas, R.layout.item_grid_top);
		gridView1.setAdapter(adapter1);


		initTopView();
		
		// Each letInfo entry becomes one section (title, icon, horizontal list) and each element
		// of its list becomes one person card inside that section.
		JSONArray letData = data.optJSONArray("letInfo");
		LinearLayout letLayout = (LinearLayout)root.findViewById(R.id.home_let_main_layout);
		for(int i=0;i<letData.length();i++){
			JSONObject letObject = letData.optJSONObject(i);
			View itemLayout = LayoutInflater.from(getActivity()).inflate(
					R.layout.home_let_list, null);
			TextView tv = (TextView)itemLayout.findViewById(R.id.let_title);
			tv.setText(letObject.optString("key"));
			ImageView iconView = (ImageView)itemLayout.findViewById(R.id.let_icon);
			ImageLoader.createImageLoader(getActivity()).displayImage(letObject.optString("typeImg"), iconView, R.mipmap.location);
			LinearLayout linearLayout = (LinearLayout)itemLayout.findViewById(R.id.let_layout);
			JSONArray array = letObject.optJSONArray("list");
			for(int j=0;j<array.length();j++){
				final JSONObject object = array.optJSONObject(j);
				View itemLayout1 = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_home1, null);
				ImageView icon = (ImageView)itemLayout1.findViewById(R.id.home_icon);
				ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("headImg"), icon, R.mipmap.loading,false,true);
				TextView name = (TextView)itemLayout1.findViewById(R.id.home_name);
				name.setText(object.optString("nickName"));
				TextView sexAge = (TextView)itemLayout1.findViewById(R.id.sex_age);
				sexAge.setText(object.optString("age"));
				View  sexLayout = itemLayout1.findViewById(R.id.sex_layout);
				ImageView 	sexImage = (ImageView)itemLayout1.findViewById(R.id.sex_image);
				// sex 1 and 0 pick different backgrounds and icons; any other value, including a
				// missing field read as 0 by optInt? no, missing gives 0, so only values other
				// than 0 and 1 hide the icon while leaving the layout's default background.
				int sexs = object.optInt("sex");
				if (sexs == 1){
					sexLayout.setBackgroundResource(R.drawable.sex_man_layout);
					sexImage.setImageResource(R.mipmap.sex_man1);
				}else if (sexs == 0){
					sexLayout.setBackgroundResource(R.drawable.sex_men_layout);
					sexImage.setImageResource(R.mipmap.sex_men1);
				}else {
					sexImage.setVisibility(View.GONE);
				}
				View isaView = itemLayout1.findViewById(R.id.item_topic_isa);
				int  isa = object.optInt("isAttestation");
				if (isa == 1){
					isaView.setVisibility(View.VISIBLE);
				}else{
					// INVISIBLE rather than GONE keeps the badge's space, so cards line up whether
					// or not the member is verified.
					isaView.setVisibility(View.INVISIBLE);
				}
				TextView price = (TextView)itemLayout1.findViewById(R.id.home_price);
				// Price text is letPrice, the currency word, a slash and unit, for example
				// letPrice 100 and unit "hour" give "100元/hour".
				price.setText(object.optString("letPrice")+"元/"+object.optString("unit"));
				itemLayout1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(getActivity(), DetailActivity.class);
						intent.putExtra("fragment_index", DetailActivity.FRAGMENT_HOMEPAGE);
						intent.putExtra("title", "个人主页");	
						// Opens the member's personal page keyed by memberId.
						intent.putExtra("id", object.optString("memberId"));
						startActivity(intent);
					}
				});
				linearLayout.addView(itemLayout1);
			}
			letLayout.addView(itemLayout);
		}
		
	}
	/**
	 * Routes a top-image click by flag: "0" opens the FRAGMENT_DQ detail with id, description and
	 * picture, "1" opens the web detail with uri, and any other flag does nothing.
	 */
	private void bannerItemOnclick(String flag, String uri, String id,
			String title, String dec, String typepic){
		if(flag.equals("0")){
			Intent intent = new Intent(getActivity(), DetailActivity.class);
			intent.putExtra("fragment_index", DetailActivity.FRAGMENT_DQ);
			intent.putExtra("title", title);
			intent.putExtra("id", id);
			intent.putExtra("msg", dec);
			intent.putExtra("typePic", typepic);
			startActivity(intent);
		}else if(flag.equals("1")){
			Intent intent = new Intent(getActivity(), DetailActivity.class);
			intent.putExtra("fragment_index", DetailActivity.FRAGMENT_WEB);
			intent.putExtra("title", title);	
			intent.putExtra("url_id", uri);
			startActivity(intent);
		}
	}
	private void initTopView(){
		// Shows up to three childBanner entries in the fixed views home_image1 to home_image3;
		// entries beyond the third are ignored.
		JSONArray array = mDatas.getJsonData().optJSONObject("data").optJSONArray("childBanner");
		int size = array.length();
		// With no entries the whole banner block is removed from layout.
		if(size == 0){
			root.findViewById(R.id.home1_banner_layout).setVisibility(View.GONE);
			return;
		}
		// Three images share the width left after 40dp; if dip2px turns 40dp into 120px on a 1080
		// screen, each image is (1080-120)/3 = 320 wide and 320*4/5 = 256 tall.
		int imageWidth = (MyGlobal.screenWidth-DensityUtil.dip2px(getActivity(),40.0F))/3;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageWidth*4/5);
		params.leftMargin = DensityUtil.dip2px(getActivity(),5.0F);
		params.rightMargin = DensityUtil.dip2px(getActivity(),5.0F);
		// The same params instance is assigned to all three image views, so changing it later
		// would resize every one of them.
		final JSONObject object1 = array.optJSONObject(0);
		ImageView imageView1 = (ImageView)root.findViewById(R.id.home_image1);
		imageView1.setLayoutParams(params);
		ImageLoader.createImageLoader(getActivity()).displayImage(object1.optString("typePic"), imageView1, R.mipmap.loading,false,true,new ImageLoader.onloadListener() {
			
			@Override
			public boolean onloaded(ImageView imageView, Bitmap bitmap) {
				// The loaded bitmap is set directly, and returning true is passed back to
				// ImageLoader from this callback.
				imageView.setImageBitmap(bitmap);
				return true;
				
			}
		});
		imageView1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					bannerItemOnclick(object1.optString("flag"),object1.optString("linkUrl"),object1.optString("id"),object1.optString("typeSubject")
							,object1.optString("typeDesc"),object1.optString("typePic"));
			}
		});
		// With one entry the other two slots are made INVISIBLE, keeping their space so the first
		// image stays in its position.
		if(size < 2){
			root.findViewById(R.id.home_image2).setVisibility(View.INVISIBLE);
			root.findViewById(R.id.home_image3).setVisibility(View.INVISIBLE);
			return;
		}
		final JSONObject object2 = array.optJSONObject(1);
		ImageView imageView2 = (ImageView)root.findViewById(R.id.home_image2);
		imageView2.setLayoutParams(params);
		ImageLoader.createImageLoader(getActivity()).displayImage(object2.optString("typePic"), imageView2, R.mipmap.loading,false,true,new ImageLoader.onloadListener() {
			
			@Override
			public boolean onloaded(ImageView imageView, Bitmap bitmap) {
				imageView.setImageBitmap(bitmap);
				return true;
				
			}
		});		
		imageView2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bannerItemOnclick(object2.optString("flag"),object2.optString("linkUrl"),object2.optString("id"),object2.optString("typeSubject")
						,object2.optString("typeDesc"),object2.optString("typePic"));
			}
		});
		// With two entries only the third slot is hidden.
		if(size < 3){
			root.findViewById(R.id.home_image3).setVisibility(View.INVISIBLE);
			return;
		}
		final JSONObject object3 = array.optJSONObject(2);
		ImageView imageView3 = (ImageView)root.findViewById(R.id.home_image3);
		imageView3.setLayoutParams(params);
		ImageLoader.createImageLoader(getActivity()).displayImage(object3.optString("typePic"), imageView3, R.mipmap.loading,false,true,new ImageLoader.onloadListener() {
			
			@Override
			public boolean onloaded(ImageView imageView, Bitmap bitmap) {
				imageView.setImageBitmap(bitmap);
				return true;
				
			}
		});			
		imageView3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bannerItemOnclick(object3.optString("flag"),object3.optString("linkUrl"),object3.optString("id"),object3.optString("typeSubject")
						,object3.optString("typeDesc"),object3.optString("typePic"));
			}
		});		
	}
	/**
	 * Last successful home response; null until the home request returns ret 0.
	 */
	private JsonBaseBean mDatas;
	/**
	 * Posts the stored member id as a JSON string under the key "json"; the callback changes
	 * global flags only when ret is 0.
	 */
	private void getMember(){
		
		JSONObject param =  RequestObject.getJsonMapMemberId(getActivity());
		Map<String, String> params = new HashMap<String, String>();
		params.put("json", param.toString());
		RequestObject ob = new RequestObject(getActivity(), "http://203.0.113.10:8080/mz/member/memberCenter", params);
		HttpUtil.getInstance(getActivity()).doPost(ob,"", false, new HttpUtil.GetTaskCallBack() {
			@Override
			public void onTaskPostExecute(TransmitData datas) {
				JsonBaseBean data =  (JsonBaseBean) datas.datas;
				if(data.getRet() == 0){
					
					MyGlobal.isLogin = true;
					JSONObject jsonObject = data.getJsonData().optJSONObject("data");
					int isvip = jsonObject.optInt("isMember");
					// isVIP is only ever set to true here, so a response with isMember other than
					// 1 leaves an earlier true value in place.
					if(isvip == 1){
						MyGlobal.isVIP = true;
					}
					String age =  jsonObject.optString("age");
					String h =  jsonObject.optString("height");
					String w =  jsonObject.optString("weight");
					String city =  jsonObject.optString("residentialNeighborhood");
										
					// The profile counts as complete only when age, height, weight and residential
					// neighborhood are all non-empty.
					if(StringUtil.isEmpty(age)||StringUtil.isEmpty(h)||StringUtil.isEmpty(w)||StringUtil.isEmpty(city)){
						MyGlobal.isPerfect = false;//不完善
					
					}else{
						MyGlobal.isPerfect = true;
					}	
				}
			}
		});
	}
	
	
	@Override
	protected void onCreateViewRequestData() {
		super.onCreateViewRequestData();
		getMember();
		
		RequestObject ob = new RequestObject(getActivity(), "http://203.0.113.10:8080/mz/shouye/getShouYe", null);
		HttpUtil.getInstance(getActivity()).doPost(ob, "", false, new HttpUtil.GetTaskCallBack() {
			@Override
			public void onTaskPostExecute(TransmitData datas) {
				JsonBaseBean data = (JsonBaseBean) datas.datas;
				if(data.getRet() == 0){
					mDatas= data;
					// The page is populated only when loadingContent() returns true; on a non-zero
					// ret the server message is shown as a toast and mDatas is not updated.
					if(loadingContent()){
						paddingData();
					}
				}else{
					ToastUtil.toast2_bottom(getActivity(), data.getMsg());
				}
			}
		});
	}
}
