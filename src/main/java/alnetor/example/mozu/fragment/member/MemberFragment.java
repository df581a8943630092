/*
 * Shows the signed-in member's profile page and sends each tapped row to DetailActivity with a
 * fragment index and a title. Profile data comes from getMember, which posts the session's member
 * id to memberCenter. On ret 0 it fills the header views and the MyGlobal flags, on ret 1 it may
 * open the login screen with request code 2, and otherwise it shows the server message. getMember
 * runs when the view first requests data, each time the fragment is shown again, and after most
 * returned activities. To change the avatar, doAfterGetBitPath starts a square crop with request
 * code 200, onActivityResult saves the cropped bitmap, and editPhoto uploads it and refreshes on
 * success.
 */
package alnetor.example.mozu.fragment.member;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mainlibrary.fragment.UpLoadingBitmapFragment;
import com.example.mainlibrary.utils.common.CompressImage;
import com.example.mainlibrary.utils.common.SessionUtils;
import com.example.mainlibrary.utils.common.StringUtil;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.imageloader.ImageLoader;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.example.mainlibrary.utils.net.TransmitData;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import jiaoshi11.lian.com.dialoglibrary.ActionSheetDialog;

import alnetor.example.mozu.R;
import alnetor.example.mozu.activity.BaseActivity;
import alnetor.example.mozu.activity.DetailActivity;
import alnetor.example.mozu.global.MyGlobal;
import alnetor.example.mozu.view.RoundImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberFragment extends UpLoadingBitmapFragment {
    RoundImageView icon;
    ImageView bgicon;
    ImageView isattImage;
    TextView name;
    TextView msg;
    View editTxt;
    View loginBtn;

    /**
     * Verification state from the last memberCenter reply. It stays -1 until a reply arrives, and
     * a tap on the verification row then does nothing because no branch matches it.
     */
    int isAttestation = -1;

    /**
     * Decides whether a ret 1 reply should open the login screen. It is cleared when that screen
     * comes back cancelled (request 2), so later refreshes do not reopen it over and over. A
     * successful load sets it again.
     */
    boolean isToLogin = true;

    public MemberFragment() {
        super(true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only a change to visible recolours the status bar and refetches the profile, so
        // returning to this tab always shows fresh data. Hiding sets the bar back to white.
        if (hidden == false) {
            ((BaseActivity) getActivity()).setBarTintColor(R.color.theme_color);
            getMember();
        } else {
            ((BaseActivity) getActivity()).setBarTintColor(R.color.white);
        }
    }

    /**
     * onHiddenChanged fires only on later show/hide changes, not on the first display, so the
     * theme bar colour is set here for that first showing.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BaseActivity) getActivity()).setBarTintColor(R.color.theme_color);
    }

    /**
     * Request codes matter in this method: 2 marks the login screen, so a cancel there is handled
     * on its own. 1 is used for profile info, settings and verification step 3, and those returns
     * reach getMember in onActivityResult. Rows opened with plain startActivity cause no refresh
     * when they return.
     */
    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_member, container, false);
        icon = (RoundImageView) root.findViewById(R.id.member_icon);
        bgicon = (ImageView) root.findViewById(R.id.member_bg_icon);
        name = (TextView) root.findViewById(R.id.member_name);
        msg = (TextView) root.findViewById(R.id.member_msg);
        isattImage = (ImageView) root.findViewById(R.id.member_isatt);
        loginBtn = root.findViewById(R.id.member_login_btn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_LOGIN_AND_R);
                intent.putExtra("title", "登录");
                startActivityForResult(intent, 2);
            }
        });

        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Changing the avatar is offered only while MyGlobal.isLogin is true, which
                // getMember sets on a ret 0 reply. Otherwise the tap is ignored.
                if (MyGlobal.isLogin) {
                    new ActionSheetDialog(getActivity())
                            .builder()
                            .addSheetItem("相册", ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            intentPictureSelect();
                                        }
                                    })
                            .addSheetItem("相机", ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            intentPicturesTake();
                                        }
                                    })
                            .show();
                }
            }
        });

        editTxt = root.findViewById(R.id.member_edit_layout);
        editTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_INFO);
                intent.putExtra("title", "我");
                startActivityForResult(intent, 1);
            }
        });
        root.findViewById(R.id.member_settting_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_SETTING);
                intent.putExtra("title", "设置");
                startActivityForResult(intent, 1);
            }
        });

        root.findViewById(R.id.member_topic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_MYTOPIC);
                intent.putExtra("title", "我的动态");
                // Passes the member id stored in the session as the "id" extra, so the topic
                // screen gets the current member's id.
                intent.putExtra("id", SessionUtils.extractMemberId(getActivity()));
                startActivity(intent);
            }
        });

        root.findViewById(R.id.order_item1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_ORDER);
                intent.putExtra("title", "进行中");
                // ViewPager_index picks the page the order screen opens on: 0 for this row, 1 for
                // order_item3.
                intent.putExtra("ViewPager_index", 0);
                startActivity(intent);
            }
        });
        root.findViewById(R.id.order_item3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_ORDER);
                intent.putExtra("title", "已完成");
                intent.putExtra("ViewPager_index", 1);
                startActivity(intent);
            }
        });
        root.findViewById(R.id.member_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_ACCOUNT);
                intent.putExtra("title", "我的账户");
                startActivity(intent);
            }
        });

        root.findViewById(R.id.member_cz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_MYLET);
                intent.putExtra("title", "我的出租时间");
                startActivity(intent);
            }
        });

        root.findViewById(R.id.member_gift).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_MYGIFT);
                intent.putExtra("title", "我的礼物");
                startActivity(intent);
            }
        });
        root.findViewById(R.id.member_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_VIP);
                intent.putExtra("title", "会员中心");
                startActivity(intent);
            }
        });

        root.findViewById(R.id.member_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_INVITE);
                intent.putExtra("title", "邀请好友");
                startActivity(intent);
            }
        });

        // the target page depends on the real-name verification state
        root.findViewById(R.id.member_renz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values 0 and 2 both open RENZ2, 1 opens RZ3, and 3 opens RENZ1. Only case 3 uses
                // startActivityForResult, so only its return leads to a profile reload through
                // onActivityResult.
                if (isAttestation == 0) {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_RENZ2);
                    intent.putExtra("title", "实名认证");
                    startActivity(intent);
                } else if (isAttestation == 1) {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_RZ3);
                    intent.putExtra("title", "实名认证");
                    startActivity(intent);
                } else if (isAttestation == 2) {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_RENZ2);
                    intent.putExtra("title", "实名认证");
                    startActivity(intent);
                } else if (isAttestation == 3) {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_RENZ1);
                    intent.putExtra("title", "实名认证");
                    startActivityForResult(intent, 1);
                }
            }
        });
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled login switches to the logged-out layout: login button shown, profile texts,
        // badge and edit row hidden, and placeholder images in both avatars. isToLogin is cleared
        // so the next ret 1 does not push login again.
        if (resultCode == Activity.RESULT_CANCELED && requestCode == 2) {
            loginBtn.setVisibility(View.VISIBLE);
            name.setVisibility(View.GONE);
            msg.setVisibility(View.GONE);
            isattImage.setVisibility(View.GONE);
            editTxt.setVisibility(View.GONE);
            isToLogin = false;
            icon.setImageResource(R.mipmap.loading);
            bgicon.setImageResource(R.mipmap.loading);
        } else {
            // Request 200 is the crop started in doAfterGetBitPath. Because return-data was asked
            // for, the cropped bitmap comes back in the "data" extra. It is written to a file by
            // CompressImage and that path is uploaded.
            if (200 == requestCode && resultCode == Activity.RESULT_OK) {
                Bitmap bitmap = data.getParcelableExtra("data");
                editPhoto(CompressImage.saveToFile(bitmap));
            } else {
                // Every other result reloads the profile, including a successful login, returns
                // from request 1, a cancelled crop and a cancelled request 2 that was not the
                // login case.
                getMember();
            }
        }
    }

    /**
     * Builds a crop intent for the given image file. aspectX/aspectY of 1 force a square, and
     * outputX/outputY of 150 set a 150x150 result. return-data true sends the bitmap back inside
     * the result intent, and request code 200 is what onActivityResult checks.
     */
    @Override
    public void doAfterGetBitPath(String pathstr) {

        Intent intent = new Intent();
        intent.setAction("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(pathstr)), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);

        startActivityForResult(intent, 200);
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        // The profile loads once the base class has made its own data request for the new view.
        getMember();
    }

    /**
     * Wraps the JSON from RequestObject.getJsonMapMemberId as the single form field "json" and
     * posts it to memberCenter. The callback then branches on ret: 0 for a loaded profile, 1 for
     * not logged in, and anything else only shows the message.
     */
    private void getMember() {
        JSONObject params = RequestObject.getJsonMapMemberId(getActivity());
        Map<String, String> param = new HashMap<>();
        param.put("json", params.toString());
        RequestObject object =
                new RequestObject(getActivity(), "http://203.0.113.10:8080/mz/member/memberCenter",
                        param);
        HttpUtil.getInstance(getActivity()).doPost(object, "", false, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean data = (JsonBaseBean) datas.datas;
                if (data.getRet() == 0) {
                    // On success the logged-in layout is restored: login button hidden, name,
                    // sign, badge and edit row shown. isToLogin is set back to true so a later
                    // logout can prompt again.
                    MyGlobal.isLogin = true;
                    isToLogin = true;
                    loginBtn.setVisibility(View.GONE);
                    name.setVisibility(View.VISIBLE);
                    msg.setVisibility(View.VISIBLE);
                    isattImage.setVisibility(View.VISIBLE);
                    editTxt.setVisibility(View.VISIBLE);
                    JSONObject data1 = data.getJsonData().optJSONObject("data");
                    // The avatar URL is stored in the session under "headImg" and also drawn into
                    // both the round icon and the background image. Each uses the loading image as
                    // placeholder.
                    SessionUtils.storeData(getActivity(), "headImg", data1.optString("headImg"));
                    ImageLoader.createImageLoader(getActivity()).displayImage(data1.optString("headImg"), icon, R.mipmap.loading, new ImageLoader.onloadListener() {
                        @Override
                        public boolean onloaded(ImageView imageView, Bitmap bitmap) {

                            imageView.setImageBitmap(bitmap);
                            return true;
                        }
                    });
                    ImageLoader.createImageLoader(getActivity()).displayImage(data1.optString("headImg"), bgicon, R.mipmap.loading);
                    String nick = data1.optString("nickName");
                    // When nickName is empty, accreditAccount is shown as the name instead.
                    if (! StringUtil.isEmpty(nick)) {
                        name.setText(nick);
                    } else {
                        name.setText(data1.optString("accreditAccount"));
                    }
                    msg.setText(StringUtil.cleanNull(data1.optString("sign")));
                    // optInt gives 0 when the field is missing, which the verification row treats
                    // like state 0. The badge set visible a few lines above stays shown only for
                    // value 1 and is hidden for every other value.
                    isAttestation = data1.optInt("isAttestation");
                    if (isAttestation == 1) {
                        isattImage.setVisibility(View.VISIBLE);
                    } else {
                        isattImage.setVisibility(View.GONE);
                    }

                    // This only sets isVIP to true. A reply whose isMember is not 1 leaves
                    // whatever value it already had.
                    if (data1.optInt("isMember") == 1) {
                        MyGlobal.isVIP = true;
                    }
                    MyGlobal.mySex=data1.optInt("sex");
                    String age = data1.optString("age");
                    String h = data1.optString("height");
                    String w = data1.optString("weight");
                    String city = data1.optString("residentialNeighborhood");
                    // isPerfect is true only when age, height, weight and residentialNeighborhood
                    // are all non-empty. For example, age "25" with an empty height gives false.
                    if (StringUtil.isEmpty(age) || StringUtil.isEmpty(h)
                            || StringUtil.isEmpty(w)
                            || StringUtil.isEmpty(city)) {
                        MyGlobal.isPerfect = false;
                    } else {
                        MyGlobal.isPerfect = true;
                    }
                } else if(data.getRet() == 1) {
                    // ret 1 always clears isLogin. The server message and the login screen
                    // (request 2) appear only while isToLogin is true. After a cancelled login,
                    // later ret 1 replies just leave the logged-out layout as it is.
                    MyGlobal.isLogin = false;
                    if (isToLogin) {
                    ToastUtil.toast2_bottom(getActivity(), data.getMsg());
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_LOGIN_AND_R);
                    intent.putExtra("title", "登录");
                    startActivityForResult(intent, 2);
                    }
                } else {
                    // Any other ret shows the server message and leaves the views and MyGlobal
                    // flags unchanged.
                    ToastUtil.toast2_bottom(getActivity(), data.getMsg());
                }
            }
        });
    }

    /**
     * Uploads the file at pathstr as the multipart part "file", along with a "json" field holding
     * the memberId, to mdyHeadImg. If putting the id fails, the stack trace is printed and the
     * request goes out with an empty JSON object.
     */
    private void editPhoto(String pathstr) {
        JSONObject params = new JSONObject();
        try {
            params.put("memberId", SessionUtils.extractMemberId(getActivity()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> param = new HashMap<>();
        param.put("json", params.toString());
        Map<String, File> files = new HashMap<>();
        files.put("file", new File(pathstr));
        RequestObject object =
                new RequestObject(getActivity(), "http://203.0.113.10:8080/mz/member/mdyHeadImg",
                        param);
        HttpUtil.getInstance(getActivity()).doPostFile(files, object, "正在上传", false, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean data = (JsonBaseBean) datas.datas;
                // The server message is shown for every reply. Only ret 0 triggers getMember,
                // which reloads the profile so both avatar views show the new image URL.
                ToastUtil.toast2_bottom(getActivity(), data.getMsg());
                if (data.getRet() == 0) {

                    getMember();
                }
            }
        });
    }
}
