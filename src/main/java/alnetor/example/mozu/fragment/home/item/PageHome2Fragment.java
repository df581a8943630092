/*
 * Shows one member's home page as a list with a profile header and a comment feed. The member id
 * comes from the hosting activity's intent. getMember posts a profile request and, only if that
 * succeeds, a request for the first page of comments. Once both responses are stored, the list
 * setup (gated by loadingContent) reaches onPaddingListData, which builds the title bar, an
 * optional footer and the header from mTopData, then installs a JsonListAdapter. The adapter calls
 * back into getCount, OnInitViewHolder and OnPaddingItemData, which read rows from mDatas.
 * Pull-down and last-item hooks reload or append comment pages through the shared page counter.
 */
package alnetor.example.mozu.fragment.home.item;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mainlibrary.adapter.JsonBeanAdapter;
import com.example.mainlibrary.adapter.JsonListAdapter;
import com.example.mainlibrary.fragment.tab.TabListFragment;
import com.example.mainlibrary.utils.common.DateUtil;
import com.example.mainlibrary.utils.common.SessionUtils;
import com.example.mainlibrary.utils.common.StringUtil;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.imageloader.ImageLoader;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.example.mainlibrary.utils.net.TransmitData;
import com.example.mainlibrary.view.RoundImageView;
import com.netease.nim.uikit.cache.NimUserInfoCache;
import com.umeng.socialize.UMShareAPI;

import java.util.HashMap;
import java.util.Map;

import jiaoshi11.lian.com.dialoglibrary.ActionSheetDialog;
import jiaoshi11.lian.com.dialoglibrary.AlertDialog;

import alnetor.example.mozu.R;
import alnetor.example.mozu.activity.BaseActivity;
import alnetor.example.mozu.activity.DetailActivity;
import alnetor.example.mozu.global.MyGlobal;
import alnetor.example.mozu.pager.CursorPageChangeListener;
import alnetor.example.mozu.pager.CursorViewPager;
import alnetor.example.mozu.pager.ViewPagerAdapter;
import alnetor.example.mozu.session.SessionHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageHome2Fragment extends TabListFragment implements
		JsonListAdapter.AdapterListener {
	/**
	 * Created once in onPaddingListData; more and refresh call notifyDataSetChanged on it, so they
	 * rely on the list having been set up first.
	 */
	private JsonListAdapter adapter;
	/**
	 * The comment-list response; its "data" array backs getCount and OnPaddingItemData. refresh
	 * replaces the whole object, while more merges new items into its array.
	 */
	private JsonBaseBean mDatas;
	/**
	 * The profile response, read only by initViews; it must be set before onPaddingListData builds
	 * the header.
	 */
	JsonBaseBean mTopData;
	/**
	 * Assigned in initViews from "listLet", never left null there. The footer's rent button
	 * serializes it on click, which can only happen after initViews has run.
	 */
	JSONArray letList;
	/**
	 * Member whose page is shown. It is sent as memberId in both requests and compared with the
	 * session's member id to decide whether the footer appears.
	 */
	String id;
	View topLayoutView;
	ImageButton topRightView;
	TextView topTitleView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		((BaseActivity) getActivity()).SettingTopHide(false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void onCreateViewRequestData() {
		super.onCreateViewRequestData();
		// Read before getMember because both requests put this value into their params.
		id = getActivity().getIntent().getStringExtra("id");
		getMember();
	}

	/**
	 * Chains two requests: the comment list is requested only inside the profile callback when ret
	 * is 0. A failed profile shows its msg and loads no list, so mDatas stays null and getCount
	 * reports 0.
	 */
	private void getMember() {
		JSONObject params = RequestObject.getJsonMapNoMemberId(getActivity());
		try {
			// A JSONException is only printed, and the request is still sent with whatever params
			// were built.
			params.put("memberId", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> param = new HashMap<String, String>();
		// The whole request object travels as one form field named "json" holding its serialized
		// text.
		param.put("json", params.toString());
		RequestObject object = new RequestObject(
				getActivity(),
				"http://203.0.113.10:8080/mz/homepage/getHomePageByMemberId",
				param);
		HttpUtil.getInstance(getActivity()).doPost(object, "", false,
				new HttpUtil.GetTaskCallBack() {
					@Override
					public void onTaskPostExecute(TransmitData datas) {
						final JsonBaseBean data = (JsonBaseBean) datas.datas;
						if (data.getRet() == 0) {
							mTopData = data;
							requestList(new HttpUtil.GetTaskCallBack() {
								@Override
								public void onTaskPostExecute(
										TransmitData datas) {
									JsonBaseBean data = (JsonBaseBean) datas.datas;
									if (data.getRet() == 0) {
										mDatas = data;
										// Both mTopData and mDatas are set by this point, which
										// the header and adapter setup depend on.
										if (loadingContent()) {
											paddingListData();
										}
									} else {
										ToastUtil.toast2_bottom(
												getActivity(),
												data.getMsg());
									}
								}
							});
						} else {
							ToastUtil.toast2_bottom(getActivity(),
									data.getMsg());
						}
					}
				});
	}

	public PageHome2Fragment() {
		super(false);
	}

	/**
	 * 1-based page index sent as "start". refresh resets it to 1; more increments it before the
	 * request and undoes that on failure. Example: at page 3 a failed load moves it to 4 and back
	 * to 3, so the next scroll retries page 4.
	 */
	private int page = 1;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards activity results to the share SDK so it can finish share flows it started from
		// this fragment.
		UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode,
				data);
	}

	/**
	 * Posts start=page, length=10 and memberId. The caller's callback decides whether the response
	 * replaces mDatas or is appended to it.
	 */
	private void requestList(HttpUtil.GetTaskCallBack back) {
		JSONObject params = RequestObject.getJsonMapNoMemberId(getActivity());
		try {
			params.put("start", page);
			params.put("length", 10);
			params.put("memberId", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> param = new HashMap<String, String>();
		param.put("json", params.toString());
		RequestObject object = new RequestObject(
				getActivity(),
				"http://203.0.113.10:8080/mz/comment/listCommentByMemberId",
				param);
		HttpUtil.getInstance(getActivity()).doPost(object, "", false, back);
	}

	private void more() {
		++page;
		requestList(new HttpUtil.GetTaskCallBack() {
			@Override
			public void onTaskPostExecute(TransmitData datas) {
				JsonBaseBean data = (JsonBaseBean) datas.datas;
				// Called before the ret check so the loading state ends on failure as well as
				// success.
				refreshOver();
				if (data.getRet() == 0) {
					JSONArray array = data.getJsonData().optJSONArray("data");
					// Merges the new page's "data" array into the one held by mDatas. getCount and
					// OnPaddingItemData read that array, so notifyDataSetChanged shows the added
					// rows.
					JsonBaseBean.addListJSONArray(mDatas.getJsonData()
							.optJSONArray("data"), array);
					adapter.notifyDataSetChanged();
				} else {
					// Rolls the counter back so a failed page is requested again next time.
					--page;
				}
			}
		});
	}

	private void refresh() {
		page = 1;
		requestList(new HttpUtil.GetTaskCallBack() {
			@Override
			public void onTaskPostExecute(TransmitData datas) {
				JsonBaseBean data = (JsonBaseBean) datas.datas;
				refreshOver();
				if (data.getRet() == 0) {
					// The full response replaces the old data. On failure page stays 1 and the
					// previous rows remain shown.
					mDatas = data;
					choiceSwitch(mListView.getCount());
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	protected void onListLastItemVisible(ListView listView) {
		super.onListLastItemVisible(listView);
		// Reaching the last row loads the next page.
		more();
	}

	@Override
	protected void onListPullDownToRefresh(ListView listView) {
		super.onListPullDownToRefresh(listView);
		// Pull-down reloads from page 1.
		refresh();
	}

	/**
	 * Fills the inflated header from the "data" object of mTopData. It uses topTitleView, so it
	 * must run after onPaddingListData has fetched the title bar views.
	 */
	private void initViews(View root) {
		final JSONObject object = mTopData.getJsonData().optJSONObject("data");
		final String name = object.optString("nickName");
		topTitleView.setText(name);
		root.findViewById(R.id.page_home_impress_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent intent = new Intent(getActivity(),
								DetailActivity.class);
						intent.putExtra("fragment_index", DetailActivity.FRAGMENT_IMPRESS);
						intent.putExtra("title", "Ta人印象");
						intent.putExtra("id", id);
						intent.putExtra("nickName", name);
						intent.putExtra("headImg",
								object.optString("headImg"));
						startActivity(intent);
					}
				});
		root.findViewById(R.id.page_home_info).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent intent = new Intent(getActivity(),
								DetailActivity.class);
						intent.putExtra("fragment_index", DetailActivity.FRAGMENT_INFO_PEOPLE);
						intent.putExtra("title", "个人主页");
						intent.putExtra("id", id);
						startActivity(intent);
					}
				});

		final JSONArray photo = object.optJSONArray("listPhotos");
		final CursorViewPager mViewPager = (CursorViewPager) root
				.findViewById(R.id.page_home_pager);
		// The pager is made square at the screen width, e.g. 1080 px wide gives a 1080 × 1080
		// pager.
		FrameLayout.LayoutParams viewparams = new FrameLayout.LayoutParams(
				MyGlobal.screenWidth, MyGlobal.screenWidth);
		mViewPager.setLayoutParams(viewparams);
		int photosize = photo.length();
		mViewPager.setCursorCount(photosize);
		mViewPager.setCursorLocation(CursorViewPager.CENTRE_BOTTOM);
		String[] urls = new String[photosize];
		ViewPagerAdapter.GotoUri[] gotoUrls = new ViewPagerAdapter.GotoUri[photo
				.length()];
		// Each photo entry supplies a type and data pair and a photoImg URL, stored at the same
		// index; urls feeds the pager adapter.
		for (int a = 0; a < photosize; a++) {
			ViewPagerAdapter.GotoUri gotourl = new ViewPagerAdapter.GotoUri();
			gotourl.type = photo.optJSONObject(a).optString("type");
			gotourl.uri = photo.optJSONObject(a).optString("data");
			gotoUrls[a] = gotourl;
			urls[a] = photo.optJSONObject(a).optString("photoImg");
		}
		mViewPager.startAutoScroll();
		mViewPager.setAdapter(new ViewPagerAdapter(getActivity(), urls, null));
		mViewPager.addOnPageChangeListener(new CursorPageChangeListener(
				mViewPager));

		ImageView imageView = (ImageView) root.findViewById(R.id.icon_image);
		ImageLoader.createImageLoader(getActivity()).displayImage(
				object.optString("headImg"), imageView,
				false, true, new ImageLoader.onloadListener() {

					@Override
					public boolean onloaded(ImageView imageView, Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
						return true;
					}
				});
		View sexLayout = root.findViewById(R.id.sex_layout);
		ImageView sexImage = (ImageView) root.findViewById(R.id.sex_image);
		// optInt returns 0 for a missing field, so a profile without "sex" takes the 0 branch. Any
		// value other than 1 or 0 hides the icon but keeps the layout.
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
		((TextView) root.findViewById(R.id.item_name)).setText(object
				.optString("nickName"));
		((TextView) root.findViewById(R.id.sex_age)).setText(object
				.optString("age"));

		ImageView sivp = (ImageView) root.findViewById(R.id.item_topic_sivp);// 会员
		String icon = object.optString("icon");
		// Checks the literal "null" because optString turns a JSON null into that text.
		if (icon != null && !icon.equals("") && !icon.equals("null")) {
			sivp.setVisibility(View.VISIBLE);
			ImageLoader.createImageLoader(getActivity()).displayImage(
					object.optString("icon"), sivp, R.mipmap.loading,
					true);
		} else {
			sivp.setVisibility(View.GONE);
		}

		ImageView isaimage = (ImageView) root
				.findViewById(R.id.item_topic_isa);
		int isa = object.optInt("isAttestation");
		// INVISIBLE rather than GONE keeps the badge's space, so neighbouring views do not shift.
		if (isa == 1) {
			isaimage.setVisibility(View.VISIBLE);
		} else {
			isaimage.setVisibility(View.INVISIBLE);
		}
		((TextView) root.findViewById(R.id.page_home_live)).setText(object
				.optString("residentialNeighborhood") + " | 在线");
		((TextView) root.findViewById(R.id.page_home_num)).setText("接单 "
				+ object.optString("orders") + "次");
		((TextView) root.findViewById(R.id.item_msg)).setText(object
				.optString("sign"));

		LinearLayout layout = (LinearLayout) root
				.findViewById(R.id.page_home_let_layout);
		JSONArray array = object.optJSONArray("listLet");
		// A missing "listLet" becomes an empty array, so letList is never null and the footer can
		// still serialize it.
		if (array == null) {
			array = new JSONArray();
		}
		letList = array;
		int size = array.length();
		// With no entries the whole section is hidden, and the loop below adds nothing.
		if (size == 0) {
			layout.setVisibility(View.GONE);
		}
		for (int i = 0; i < size; i++) {
			final JSONObject object1 = array.optJSONObject(i);
			View itemLayout = View.inflate(getActivity(),
					R.layout.info_item_let, null);
			ImageView imageView1 = (ImageView) itemLayout
					.findViewById(R.id.info_item_let_icon);
			ImageLoader.createImageLoader(getActivity()).displayImage(
					object1.optString("letUrl"), imageView1,
					R.mipmap.loading);
			((TextView) itemLayout.findViewById(R.id.info_item_let_title))
					.setText(object1.optString("letType"));
			((TextView) itemLayout.findViewById(R.id.info_item_let_price))
					.setText("单价" + object1.optString("letPrice") + "元/"
							+ object1.optString("unit"));
			// Hides the separator on the last row only, e.g. with 3 entries only the row at i == 2
			// loses its line.
			if (i == size - 1) {
				itemLayout.findViewById(R.id.info_item_let_line).setVisibility(
						View.GONE);
			}
			// Each row captures its own entry, so the click opens the detail screen with that
			// entry's letId, type and unit plus the viewed member's id.
			itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							DetailActivity.class);
					intent.putExtra("fragment_index", DetailActivity.FRAGMENT_ZU_MAIN);
					intent.putExtra("title", "订单内容");
					intent.putExtra("id", object1.optString("letId"));
					intent.putExtra("msg", object1.optString("letType"));
					intent.putExtra("unit", object1.optString("unit"));
					intent.putExtra("toMemberId", id);
					startActivity(intent);
				}
			});
			layout.addView(itemLayout);
		}

		String str = object.optString("titleName");
		// Empty or literal "null" titles leave the impression area without tags.
		if (StringUtil.isEmpty(str) || str.equals("null")) {

		} else {
			String[] itemStr = str.split(",");
			int isize = itemStr.length;
			// At most five tags are shown; "a,b,c,d,e,f,g" shows a through e.
			if (isize > 5) {
				isize = 5;
			}
			LinearLayout impress = (LinearLayout) root
					.findViewById(R.id.page_home_impress);
			for (int i = 0; i < isize; i++) {
				TextView textView = new TextView(getActivity());
				textView.setText(itemStr[i]);
				textView.setPadding(10, 10, 10, 10);
				// Math.random() is below 1, so r is 0 to 4 and always matches one of the five
				// style pairs.
				int r = (int) (Math.random() * 5);
				switch (r) {
				case 0:
					textView.setBackgroundResource(R.drawable.random1);
					textView.setTextColor(getResources().getColor(
							R.color.color_r1));
					break;
				case 1:
					textView.setBackgroundResource(R.drawable.random2);
					textView.setTextColor(getResources().getColor(
							R.color.color_r2));
					break;
				case 2:
					textView.setBackgroundResource(R.drawable.random3);
					textView.setTextColor(getResources().getColor(
							R.color.color_r3));
					break;
				case 3:
					textView.setBackgroundResource(R.drawable.random4);
					textView.setTextColor(getResources().getColor(
							R.color.color_r4));
					break;
				case 4:
					textView.setBackgroundResource(R.drawable.random5);
					textView.setTextColor(getResources().getColor(
							R.color.color_r5));
					break;
				}
				// Only tags after the first get a left margin, so the row starts flush.
				if (i != 0) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.leftMargin = 10;
					textView.setLayoutParams(params);
				}
				impress.addView(textView);
			}
		}
	}

	/**
	 * goHide and goShow make each fade run once per transition. They are flipped in
	 * onAnimationStart, so repeated onScroll calls in the same state start no new animation.
	 */
	protected boolean goHide = false;

	protected boolean goShow = true;

	@Override
	protected void onPaddingListData(ListView listView) {
		super.onPaddingListData(listView);
		// On the viewer's own page no footer is added; other members' pages get the rent and chat
		// buttons.
		if (id.equals(SessionUtils.extractMemberId(getActivity()))) {

		} else {
			View bottom = LayoutInflater.from(getActivity()).inflate(
					R.layout.page_home_bottom, null);
			bottom.findViewById(R.id.page_home_zu).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(getActivity(),
									DetailActivity.class);
							intent.putExtra("fragment_index", DetailActivity.FRAGMENT_ZU);
							intent.putExtra("title", "选择");
							// The entries are passed as serialized JSON text, so the receiver must
							// parse them back.
							intent.putExtra("data", letList.toString());
							intent.putExtra("id", id);
							startActivity(intent);
						}
					});
			bottom.findViewById(R.id.page_home_chat).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Chat requires login. It first requests the member's user info from
							// the remote cache and then opens a one-to-one session with that id.
							if (MyGlobal.isLogin) {
								NimUserInfoCache.getInstance()
										.getUserInfoFromRemote(id, null);
								SessionHelper.startP2PSession(getActivity(),
										id);
							} else {
								ToastUtil.toast2_bottom(getActivity(),
										"登录后才能发起对话~");
							}
						}
					});
			addFootView(bottom);
		}
		// Title bar views are fetched here, before initViews below sets the title text.
		topLayoutView = getTopLayout();
		topLayoutView.setVisibility(View.VISIBLE);
		topTitleView = (TextView) getTopTitleView();
		topRightView = (ImageButton) getTopRightView();
		topRightView.setImageResource(R.mipmap.more);
		topRightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The sheet offers two items, each confirmed through an alert whose positive
				// button only shows a toast.
				new ActionSheetDialog(getActivity()).builder()
						.addSheetItem("拉黑", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								new AlertDialog(getActivity()).builder()
										.setTitle("提示").setMsg("你确定要拉黑此人吗？")
										.setNegativeButton("取消", null)
										.setPositiveButton("确定", new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												ToastUtil.toast2_bottom(getActivity(),
														"拉黑成功！");
											}
										}).show();
							}
						})
						.addSheetItem("举报", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								new AlertDialog(getActivity()).builder()
										.setTitle("提示").setMsg("你确定要举报此人吗？")
										.setNegativeButton("取消", null)
										.setPositiveButton("确定", new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												ToastUtil.toast2_bottom(getActivity(),
														"举报成功！");
											}
										}).show();
							}
						}).show();
			}
		});
		final ImageButton left = (ImageButton) getTopLeftView();
		left.setImageResource(R.mipmap.left2);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().finish();
			}
		});
		View top = LayoutInflater.from(getActivity()).inflate(R.layout.page_home_top,
				null);
		// The header is filled and added before setAdapter, which older ListView versions require
		// for header views.
		initViews(top);
		listView.addHeaderView(top);
		listView.setDividerHeight(1);
		// Passes this fragment as the listener, so rows are laid out and filled by the callbacks
		// at the end of this class.
		adapter = new JsonListAdapter(getActivity(), mDatas, this);
		listView.setAdapter(adapter);

		setListScrollListener(new OnListScrollListener() {

			// 滑动监听
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The header is row 0, so the sum stays 1 while only the header is on screen and
				// reaches 2 once a comment row or more is visible. Example: first 0 with 2 visible
				// gives 2 and fades the bar in; first 0 with 1 visible gives 1 and fades it out.
				if (firstVisibleItem + visibleItemCount >= 2) {
					if (goShow) {
						AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f,
								1.0f);
						alphaAnimation.setDuration(300);
						alphaAnimation
								.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(
											Animation animation) {
										// The bar starts transparent for the fade-in and takes the
										// theme colour only when the animation ends.
										topLayoutView.setBackgroundColor(Color
												.parseColor("#00000000"));
										goShow = false;
										goHide = true;
									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {
									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
										topLayoutView.setBackgroundColor(getResources()
												.getColor(
														R.color.theme_color));
									}
								});
						topLayoutView.startAnimation(alphaAnimation);
					}
				} else {
					if (goHide) {
						AlphaAnimation alphaAnimation = new AlphaAnimation(1f,
								0);
						alphaAnimation.setDuration(300);
						alphaAnimation
								.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(
											Animation animation) {
										// Reverse of the fade-in: the theme colour is set at the
										// start, and full transparency (#00000000 in ARGB) at the
										// end.
										topLayoutView.setBackgroundColor(getResources()
												.getColor(
														R.color.theme_color));
										goShow = true;
										goHide = false;
									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {
									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
										topLayoutView.setBackgroundColor(Color
												.parseColor("#00000000"));
									}
								});
						topLayoutView.startAnimation(alphaAnimation);
					}
				}
			}
		});
	}

	@Override
	public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder,
			JsonBaseBean jsonBean, int pos, View root, boolean isInitRoot) {
		// Rows are read by position from mDatas rather than from the jsonBean argument, so they
		// follow the latest refresh or appended page.
		JSONObject object = mDatas.getJsonData().optJSONArray("data")
				.optJSONObject(pos);
		ImageLoader.createImageLoader(getActivity()).displayImage(
				object.optString("commentMemberIcon"), holder.ricon,
				R.mipmap.loading, new ImageLoader.onloadListener() {
					@Override
					public boolean onloaded(ImageView imageView, Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
						return true;
					}
				});
		holder.title.setText(object
				.optString("commentMemberNickName"));
		// createTime is read as a long and formatted by DateUtil; a missing value reads as 0.
		holder.time.setText(DateUtil.getDateStr(object.optLong("createTime")));
		holder.content.setText(object.optString("commentText"));

	}

	@Override
	public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View root) {
		// Binds the four views of item_pagehome into the holder fields that OnPaddingItemData
		// fills.
		holder.title = (TextView) root.findViewById(R.id.page_name);
		holder.time = (TextView) root.findViewById(R.id.page_time);
		holder.content = (TextView) root.findViewById(R.id.page_msg);
		holder.ricon = (RoundImageView) root.findViewById(R.id.page_icon);
	}

	@Override
	public JsonBeanAdapter.ViewHolder obtainViewHolder() {
		return null;
	}

	@Override
	public int obtainLayoutID() {
		// The row layout whose ids OnInitViewHolder looks up.
		return R.layout.item_pagehome;
	}

	@Override
	public int getCount() {
		// Reports 0 until the comment response arrives, then the length of its "data" array.
		return mDatas == null ? 0 : mDatas.getJsonData()
				.optJSONArray("data").length();
	}
}
