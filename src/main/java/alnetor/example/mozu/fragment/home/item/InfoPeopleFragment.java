/*
 * Shows a member's profile page, using the member id from the launching intent.
 * onCreateViewRequestData reads that id, and getMember posts it to the home-page endpoint. When
 * the reply has ret 0 and loadingContent() returns true, initViews fills the header, avatar,
 * badges, profile fields and a row of post thumbnails from the "data" object. onLoadingCreateView
 * builds the static parts and wires the back and chat buttons, while initViews wires the buttons
 * that need response data. The bottom bar is hidden on the member's own profile, and the chat
 * button is hidden when the intent carries a "chat" extra.
 */
package alnetor.example.mozu.fragment.home.item;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.common.SessionUtils;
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
import alnetor.example.mozu.activity.BaseActivity;
import alnetor.example.mozu.activity.DetailActivity;
import alnetor.example.mozu.global.MyGlobal;
import alnetor.example.mozu.session.SessionHelper;
import alnetor.example.mozu.view.RoundImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoPeopleFragment extends LoadingFragment {
    public InfoPeopleFragment() {
        super(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((BaseActivity) getActivity()).SettingTopHide(false);
        // The host activity's SettingTopHide(false) runs just before this, and only then does
        // LoadingFragment build the view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Kept as a field so initViews, which runs after the network reply, can find views in the
     * inflated layout.
     */
    View root;
    /**
     * Member id from the intent's "id" extra. It is set in onCreateViewRequestData and reused by
     * every click handler.
     */
    String id;

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_info_people, container, false);

        View top = root.findViewById(R.id.info_people_top_layout);
        // The header height is four fifths of the screen width in integer pixels; a 1080 px wide
        // screen gives 1080 × 4 / 5 = 864 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MyGlobal.screenWidth, MyGlobal.screenWidth * 4 / 5);
        top.setLayoutParams(params);

        // id must already be set here, because a null id would throw on equals. When it matches
        // the logged-in member's id, the bottom layout is hidden.
        if (id.equals(SessionUtils.extractMemberId(getActivity()))) {
            root.findViewById(R.id.bottom_layout).setVisibility(View.GONE);
        }

        root.findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        // Any non-null "chat" extra hides the chat button, whatever its value.
        if (getActivity().getIntent().getStringExtra("chat") != null) {
            root.findViewById(R.id.page_home_chat).setVisibility(View.GONE);
        }

        root.findViewById(R.id.page_home_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When logged in, this asks the NIM cache to fetch the member's info from the
                // server with no callback, then opens a one-to-one session; otherwise it only
                // shows a toast.
                if (MyGlobal.isLogin) {
                    NimUserInfoCache.getInstance().getUserInfoFromRemote(id, null);
                    SessionHelper.startP2PSession(getActivity(), id);
                } else {
                    ToastUtil.toast2_bottom(getActivity(),"登录后才能发起对话~");
                }
            }
        });
        return root;
    }

    private void initViews(JsonBaseBean baseBean) {
        // The reply must carry a "data" object with "listLet" and "listDynamics" arrays, which are
        // used below without checks. optString and optInt return defaults for missing keys instead
        // of throwing.
        final JSONObject object = baseBean.getJsonData().optJSONObject("data");
        final String name = object.optString("nickName");
        // Opens DetailActivity on the FRAGMENT_ZU page, passing the listLet array as a JSON string
        // together with the member id.
        root.findViewById(R.id.page_home_zu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_ZU);
                intent.putExtra("title", "选择");
                intent.putExtra("data", object.optJSONArray("listLet").toString());
                intent.putExtra("id", id);
                startActivity(intent);
            }
        });
        RoundImageView icon = (RoundImageView) root.findViewById(R.id.member_icon);
        // Loads headImg into the round avatar with the loading image as placeholder; the listener
        // puts the decoded bitmap on the view itself.
        ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("headImg"), icon, R.mipmap.loading, new ImageLoader.onloadListener() {
            @Override
            public boolean onloaded(ImageView view, Bitmap bitmap) {
                view.setImageBitmap(bitmap);
                return true;
            }
        });

        // Only an isAttestation of 1 shows the badge; a missing key reads as 0 and hides it.
        int isat = object.optInt("isAttestation");
        if (isat == 1) {
            root.findViewById(R.id.item_topic_isa).setVisibility(View.VISIBLE);
        } else {
            root.findViewById(R.id.item_topic_isa).setVisibility(View.GONE);
        }
        ((TextView) root.findViewById(R.id.page_home_title)).setText(name);

        View sex = root.findViewById(R.id.sex_layout);
        ImageView sexIcon = (ImageView) root.findViewById(R.id.sex_image);
        int sexs = object.optInt("sex");
        // 1 and 0 each choose a background and icon, and a missing key reads as 0. Any other
        // number hides only the icon and leaves the layout's default background.
        if (sexs == 1) {
            sex.setBackgroundResource(R.drawable.sex_man_layout);
            sexIcon.setImageResource(R.mipmap.sex_man1);
        } else if (sexs == 0) {
            sex.setBackgroundResource(R.drawable.sex_men_layout);
            sexIcon.setImageResource(R.mipmap.sex_men1);
        } else {
            sexIcon.setVisibility(View.GONE);
        }
        ImageView sivp = (ImageView) root.findViewById(R.id.item_topic_sivp);
        String iconUrl = object.optString("icon");
        // optString yields an empty string for a missing key and the text "null" for a JSON null,
        // so both cases hide the image instead of loading it.
        if (iconUrl == null || iconUrl.equals("") || iconUrl.equals("null")) {
            sivp.setVisibility(View.GONE);
        } else {
            ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("icon"), sivp, R.mipmap.loading);
        }
        ((TextView) root.findViewById(R.id.detail_name)).setText(object.optString("nickName"));
        ((TextView) root.findViewById(R.id.sex_age)).setText(object.optString("age"));
        ((TextView) root.findViewById(R.id.info_age2)).setText(object.optString("age"));
        ((TextView) root.findViewById(R.id.info_live2)).setText(object.optString("residentialNeighborhood"));
        ((TextView) root.findViewById(R.id.info_height)).setText(object.optString("height"));
        ((TextView) root.findViewById(R.id.info_weight)).setText(object.optString("weight"));
        ((TextView) root.findViewById(R.id.info_profession)).setText(object.optString("profession"));
        ((TextView) root.findViewById(R.id.info_xing)).setText(object.optString("constellationDesc"));
        ((TextView) root.findViewById(R.id.info_hobby)).setText(object.optString("interest"));
        ((TextView) root.findViewById(R.id.info_live)).setText(object.optString("homeAddress"));

        // Each listDynamics entry adds one 140 × 140 pixel thumbnail of its releasePic, stretched
        // by FIT_XY. It has 3 px padding at the sides and 5 px at top and bottom, and is appended
        // after whatever the layout already holds.
        JSONArray dynamics = object.optJSONArray("listDynamics");
        LinearLayout dynamicsLayout = (LinearLayout) root.findViewById(R.id.page_home_layout);
        for (int i = 0; i < dynamics.length(); i++) {
            JSONObject itemObject = dynamics.optJSONObject(i);
            ImageView imageView = new ImageView(getActivity());
            ImageLoader.createImageLoader(getActivity()).displayImage(itemObject.optString("releasePic"), imageView, R.mipmap.loading, true);
            imageView.setPadding(3, 5, 3, 5);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(140, 140);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(params);
            dynamicsLayout.addView(imageView);
        }
        // Opens DetailActivity on the FRAGMENT_MYTOPIC page with a title made of the nickname and
        // a fixed suffix, plus the member id.
        root.findViewById(R.id.page_to_mytopic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_MYTOPIC);
                intent.putExtra("title", name + "的动态");
                intent.putExtra("id", id);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        // id must be read before getMember, which sends it.
        id = getActivity().getIntent().getStringExtra("id");
        getMember();
    }

    private void getMember() {
        // Base parameters come from RequestObject without a member id; the viewed member's id is
        // then added as memberId.
        JSONObject params = RequestObject.getJsonMapNoMemberId(getActivity());
        try {
            params.put("memberId", id);
        } catch (JSONException e) {
            // A JSONException only prints a trace, and the request still goes out without
            // memberId.
            e.printStackTrace();
        }
        Map<String, String> param = new HashMap<>();
        // The server receives the whole JSON text as one form field named json.
        param.put("json", params.toString());
        RequestObject object = new RequestObject(getActivity(), "http://203.0.113.10:8080/mz/homepage/getHomePageByMemberId", param);
        HttpUtil.getInstance(getActivity()).doPost(object, "", false, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                // The reply's datas field is cast to JsonBaseBean here.
                JsonBaseBean data = (JsonBaseBean) datas.datas;
                // ret 0 is success, and initViews then runs only when loadingContent() returns
                // true; any other ret shows the server's msg in a toast.
                if (data.getRet() == 0) {
                    if (loadingContent()) {
                        initViews(data);
                    }
                } else {
                    ToastUtil.toast2_bottom(getActivity(), data.getMsg());
                }
            }
        });
    }
}
