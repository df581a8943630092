/*
 * Shows members as swipeable cards, ten per request. Each card has a photo, name, sex icon, city,
 * up to three tags, and buttons to open the member's homepage or start a private chat.
 * onLoadingCreateView sizes the pager so a square photo plus 243dp fits in the screen height, and
 * stores that side length in imageW for the cards. The first load stores the response in mData and
 * builds a FoundAdapter. Tapping the found_txt view fetches the next page and rebuilds the adapter
 * over it, so only one page of members is held at a time.
 */
package alnetor.example.mozu.fragment.found;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.common.DensityUtil;
import com.example.mainlibrary.utils.common.StringUtil;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.imageloader.ImageLoader;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.example.mainlibrary.utils.net.TransmitData;
import com.netease.nim.uikit.cache.NimUserInfoCache;

import java.util.HashMap;
import java.util.Map;

import alnetor.example.mozu.R;
import alnetor.example.mozu.activity.DetailActivity;
import alnetor.example.mozu.global.MyGlobal;
import alnetor.example.mozu.session.SessionHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoundFragment extends LoadingFragment {
    ViewPager viewPager;
    JsonBaseBean mData;
    FoundAdapter adapter;
    /**
     * Page number sent as "start". refresh() advances it and rolls it back when the next page
     * fails or comes back empty.
     */
    int page = 1;
    /**
     * Side length in pixels of the square card photo. It is computed once in onLoadingCreateView
     * and read by every card.
     */
    int imageW;

    public FoundFragment() {
        super(false);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_found, container, false);
        viewPager = (ViewPager) root.findViewById(R.id.found_pager);
        // Keeps up to three pages on each side of the current one attached, with pages 20 pixels
        // apart.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageMargin(20);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                // Invalidates the root view on every scroll step so it redraws as the cards move.
                if (root != null) {
                    root.invalidate();
                }

            }
        });
        root.findViewById(R.id.found_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh();
            }
        });
        // Shrink the card size until it fits into the screen height
        int h = MyGlobal.screenWidth - DensityUtil.dip2px(getActivity(), 80);
        // Starts from screen width minus 80dp and steps down 20 pixels until h plus 243dp fits in
        // the screen height. With a 1080x1500 screen where dip2px(80)=240 and dip2px(243)=729, h
        // goes 840, 820, 800, 780, 760 and stops at 760, since 729 + 760 = 1489 fits.
        while (MyGlobal.screenHeight < DensityUtil.dip2px(getActivity(), 243) + h) {
            h = h - 20;
        }
        imageW = h;
        // Leftover height and width are split evenly into margins. In the example, mh = (1500 -
        // 729 - 760) / 2 = 5 and mw = (1080 - 760) / 2 = 160, which centres an h-wide pager
        // horizontally.
        int mh = (MyGlobal.screenHeight - DensityUtil.dip2px(getActivity(), 243) - h) / 2;
        int mw = (MyGlobal.screenWidth - h) / 2;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The top margin adds 100 pixels to the centring margin.
        params.topMargin = mh + 100;
        params.bottomMargin = mh;
        params.leftMargin = mw;
        params.rightMargin = mw;

        viewPager.setLayoutParams(params);
        return root;
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        getMember(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean data = (JsonBaseBean) datas.datas;
                // A ret of 0 stores the members, and the cards are only built when
                // loadingContent() returns true. Other ret values show the server message and
                // leave mData null.
                if (data.getRet() == 0) {
                    mData = data;
                    if (loadingContent()) {
                        initView();
                    }
                } else {
                    ToastUtil.toast2_bottom(getActivity(), data.getMsg());
                }
            }
        });
    }

    private void refresh() {
        // Each tap asks for the next page, and its members replace the shown ones rather than
        // being appended.
        ++page;
        getMember(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean baseBean = (JsonBaseBean) datas.datas;
                if (baseBean.getRet() == 0) {
                    JSONArray array = baseBean.getJsonData().optJSONArray("data");
                    // An empty or missing array keeps the current cards and page, so tapping again
                    // repeats the same request.
                    if (array != null && array.length() > 0) {
                        mData = baseBean;
                        // Jumps back to the first card before a fresh adapter is set over the new
                        // mData.
                        viewPager.setCurrentItem(0);
                        adapter = null;
                        initView();
                    } else {
                        --page;
                        ToastUtil.toast2_bottom(getActivity(), "无更多内容");
                    }
                } else {
                    ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
                    --page;
                }
            }
        });
    }

    private void getMember(HttpUtil.GetTaskCallBack back) {
        // Starts from the JSON map supplied by RequestObject.getJsonMapNoMemberId and adds paging,
        // e.g. start 2 and length 10 for the second page. The whole object is posted as the "json"
        // form field.
        JSONObject params = RequestObject.getJsonMapNoMemberId(getActivity());
        try {
            params.put("start", page);
            params.put("length", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> param = new HashMap<String, String>();
        param.put("json", params.toString());
        RequestObject object = new RequestObject(getActivity(), "http://203.0.113.1:8080/mz/member/listMember", param);
        HttpUtil.getInstance(getActivity()).doPost(object, "", false, back);
    }

    private void initView() {
        adapter = new FoundAdapter();
        viewPager.setAdapter(adapter);
    }

    /**
     * Builds one card view per member of mData's "data" array. Each card view is its own page key,
     * which is why isViewFromObject compares identity and destroyItem removes the view.
     */
    private class FoundAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            JSONArray array = mData.getJsonData().optJSONArray("data");
            // A response without a "data" array yields zero pages.
            return array == null ? 0 : array.length();
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Reads mData at call time, so a card built after refresh() shows the new page's
            // member at that position.
            final JSONObject object = mData.getJsonData().optJSONArray("data").optJSONObject(position);
            View root = LayoutInflater.from(getActivity()).inflate(R.layout.found_item_grid, container, false);
            // The card is added to the container here because the returned view is also the page
            // key.
            container.addView(root);
            root.findViewById(R.id.found_item_home_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_HOMEPAGE);
                    intent.putExtra("title", "个人主页");
                    intent.putExtra("id", object.optString("memberId"));
                    startActivity(intent);
                }
            });

            ImageView icon = (ImageView) root.findViewById(R.id.found_icon);
            // The photo is imageW square, matching the size the pager was laid out for.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageW, imageW);
            icon.setLayoutParams(layoutParams);
            ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("headImg"), icon, R.mipmap.loading);
            TextView name = (TextView) root.findViewById(R.id.found_name);
            name.setText(object.optString("nickName"));
            ImageView sex = (ImageView) root.findViewById(R.id.found_sex);
            int sexint = object.optInt("sex");

            // Cards are inflated fresh per page, so only the unknown-sex case needs a visibility
            // change.
            if (sexint == 1) {
                sex.setImageResource(R.mipmap.sex_man);
            } else if (sexint == 0) {
                sex.setImageResource(R.mipmap.sex_men);
            } else {
                sex.setVisibility(View.GONE);
            }
            TextView city = (TextView) root.findViewById(R.id.found_city);
            city.setText(object.optString("homeAddress"));
            root.findViewById(R.id.found_item_chat_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Chat needs both a logged-in user and a completed profile, and a toast covers
                    // each missing case. Before the session opens, the member's info is requested
                    // from remote with no callback.
                    if (MyGlobal.isLogin) {
                        if (MyGlobal.isPerfect) {
                            String id = object.optString("memberId");
                            NimUserInfoCache.getInstance().getUserInfoFromRemote(id, null);
                            SessionHelper.startP2PSession(getActivity(), id);
                        } else {
                            ToastUtil.toast2_bottom(getActivity(), "完善资料后才能发起私聊哟~");
                        }
                    } else {
                        ToastUtil.toast2_bottom(getActivity(), "登录后才能发起私聊哟~");
                    }
                }
            });
            TextView tag1 = (TextView) root.findViewById(R.id.found_item_tag1);
            TextView tag2 = (TextView) root.findViewById(R.id.found_item_tag2);
            TextView tag3 = (TextView) root.findViewById(R.id.found_item_tag3);
            String tagstr1 = object.optString("profession");
            String tagstr2 = object.optString("homeAddress");
            // The constellation number is turned into text by MyGlobal.getConstellation.
            String tagstr3 = MyGlobal.getConstellation(object.optInt("constellation"));

            // Each tag is shown only when StringUtil.isEmpty says its text is non-empty.
            // homeAddress appears both here and in the city line.
            if (StringUtil.isEmpty(tagstr1)) {
                tag1.setVisibility(View.GONE);
            } else {
                tag1.setVisibility(View.VISIBLE);
                tag1.setText(tagstr1);

            }
            if (StringUtil.isEmpty(tagstr2)) {
                tag2.setVisibility(View.GONE);
            } else {
                tag2.setVisibility(View.VISIBLE);
                tag2.setText(tagstr2);
            }
            if (StringUtil.isEmpty(tagstr3)) {
                tag3.setVisibility(View.GONE);
            } else {
                tag3.setVisibility(View.VISIBLE);
                tag3.setText(tagstr3);
            }


            return root;
        }
    }

}
