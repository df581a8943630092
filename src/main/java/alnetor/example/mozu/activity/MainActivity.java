package alnetor.example.mozu.activity;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.example.mainlibrary.utils.common.SessionUtils;
import com.example.mainlibrary.utils.common.StringUtil;
import com.example.mainlibrary.utils.common.UpdateManager;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.example.mainlibrary.utils.net.TransmitData;
import com.example.mainlibrary.widget.TopBarLayout;
import com.example.mainlibrary.widget.menu.SimpleMenuLayout;
import com.netease.nim.uikit.cache.NimUserInfoCache;
import com.netease.nim.uikit.recent.RecentContactsCallback;
import com.netease.nim.uikit.recent.RecentContactsFragment;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jiaoshi11.lian.com.dialoglibrary.AlertDialog;

import alnetor.example.mozu.R;
import alnetor.example.mozu.fragment.found.Found2Fragment;
import alnetor.example.mozu.fragment.home.Home1Fragment;
import alnetor.example.mozu.fragment.member.MemberFragment;
import alnetor.example.mozu.fragment.near.NearFragment;
import alnetor.example.mozu.global.MyGlobal;
import alnetor.example.mozu.session.SessionHelper;
import alnetor.example.mozu.session.extension.GiftAttachment;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    @Override
    protected void onCreateView(TopBarLayout topBar) {
        registerObservers(true);
        getMember();
        installBottomMenu();  //初始化底部菜单
        setMessageUnreadCount(); //获取未读消息数
        requestVersion(); //检查更新

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED||
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED||
                ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void requestVersion() {
        JSONObject params = new JSONObject();
        try {
            params.put("id", "944943086518272");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> param = new HashMap<>();
        param.put("json", params.toString());
        RequestObject object = new RequestObject(this, "http://203.0.113.10:8080/mz/auto/update/getVersion", param);
        HttpUtil.getInstance(this).doPost(object, "", false, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean baseBean = (JsonBaseBean) datas.datas;
                if (baseBean.getRet() == 0) {
                    JSONObject versionData = baseBean.getJsonData().optJSONObject("data");
                    UpdateManager updateManager = new UpdateManager(MainActivity.this, versionData.optString("downUrl"),
                            "版本号：" + versionData.optString("version") + "\n" + versionData.optString("memo"));
                    try {
                        PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                        if (updateManager.compareVersion(versionData.optString("version"), info.versionName))
                            updateManager.checkUpdateInfo();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    private void getMember() {
        JSONObject params = RequestObject.getJsonMapMemberId(this);
        Map<String, String> param = new HashMap<>();
        param.put("json", params.toString());
        RequestObject object = new RequestObject(this, "http://203.0.113.10:8080/mz/member/memberCenter", param);
        HttpUtil.getInstance(this).doPost(object, "", false, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean baseBean = (JsonBaseBean) datas.datas;
                if (baseBean.getRet() == 0) {
                    MyGlobal.isLogin = true;
                    JSONObject data = baseBean.getJsonData().optJSONObject("data");
                    int isvip = data.optInt("isMember");
                    if (isvip == 1)
                        MyGlobal.isVIP = true;

                    MyGlobal.mySex = data.optInt("sex");

                    //资料完善
                    String age = data.optString("age");
                    String h = data.optString("height");
                    String w = data.optString("weight");
                    String city = data.optString("residentialNeighborhood");
                    if (!StringUtil.isEmpty(age) && !StringUtil.isEmpty(h) && !StringUtil.isEmpty(w) && !StringUtil.isEmpty(city)) {
                        MyGlobal.isPerfect = true;
                    } else {
                        MyGlobal.isPerfect = false;
                    }
                }
            }
        });
    }

    @Override
    protected Fragment obtainMenuFragment(int index) {
        Fragment fragment = null;
        switch (index) {
            case 0:
                getTopBar().hideBack();
                setTopBarTitle("陌租");

                fragment = new Home1Fragment();
                break;
            case 1:
                getTopBar().hideBack();
                setTopBarTitle("发现");
                fragment = new Found2Fragment();
                break;
            case 2:
                getTopBar().hideBack();
                setTopBarTitle("附近");
                fragment = new NearFragment();
                getTopBar().getOperationRightView3("筛选", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                break;
            case 3:
                getTopBar().hideBack();
                setTopBarTitle("消息");
                getTopBar().getOperationRightView3("联系客服", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NimUserInfoCache.getInstance().getUserInfoFromRemote(getResources()
                                .getString(R.string.custom_member_id), null);
                        SessionHelper.startP2PSession(MainActivity.this,
                                getResources().getString(R.string.custom_member_id));
                    }
                });
                RecentContactsFragment recentFragment = new RecentContactsFragment();
                recentFragment.setCallback(new RecentContactsCallback() {
                    @Override
                    public void onRecentContactsLoaded() {

                    }

                    @Override
                    public void onUnreadCountChange(int unreadCount) {

                    }

                    @Override
                    public void onItemClick(RecentContact recent) {
                        switch (recent.getSessionType()) {
                            case P2P:
                                SessionHelper.startP2PSession(MainActivity.this, recent.getContactId());
                                break;
                            case Team:
                                SessionHelper.startTeamSession(MainActivity.this, recent.getContactId());
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public String getDigestOfAttachment(MsgAttachment attachment) {
                        if (attachment instanceof GiftAttachment) {
                            return "[礼物]";
                        }
                        return null;
                    }

                    @Override
                    public String getDigestOfTipMsg(RecentContact recent) {
                        String msgId = recent.getRecentMessageId();
                        List<String> uuids = new ArrayList<>(1);
                        uuids.add(msgId);
                        List<IMMessage> msgs = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(uuids);
                        if (msgs != null && !msgs.isEmpty()) {
                            IMMessage msg = msgs.get(0);
                            Map<String, Object> content = msg.getRemoteExtension();
                            if (content != null && !content.isEmpty()) {
                                return (String) content.get("content");
                            }
                        }
                        return null;
                    }

                });
                fragment = recentFragment;
                break;
            case 4:
                SettingTopHide(true);
                fragment = new MemberFragment();
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    public boolean onMenuClick(View view, int index) {

        switch (index) {
            case 0:
                SettingTopShow();
                getTopBar().getOperationRightView3("", null);
                setTopBarTitle("陌租");
                break;
            case 1:
                SettingTopShow();
                getTopBar().getOperationRightView3("", null);
                setTopBarTitle("发现");
                break;
            case 2:
                SettingTopShow();
                setTopBarTitle("附近");
                break;
            case 3:
                SettingTopShow();
                setTopBarTitle("消息");
                break;
            case 4:
                SettingTopHide(true);
                break;
            default:
                break;
        }

        return super.onMenuClick(view, index);
    }

    @Override
    public void onInstallMenuLayout(SimpleMenuLayout simpleMenuLayout) {
        int[] holdIcons = {R.mipmap.home_11, R.mipmap.home_21, R.mipmap.home_n1, R.mipmap.home_31, R.mipmap.home_41};
        int[] unholdIcons = {R.mipmap.home_10, R.mipmap.home_20, R.mipmap.home_n0, R.mipmap.home_30, R.mipmap.home_40};
        String[] title = {"首页", "发现", "附近", "消息", "我的"};
        List<SimpleMenuLayout.MenuDataItem> itemDataSets = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            SimpleMenuLayout.MenuDataItem item = new SimpleMenuLayout.MenuDataItem();
            item.holdImagerRID = holdIcons[i];
            item.unHoldImagerRID = unholdIcons[i];
            item.titleName = title[i];
            item.holdTitleColor = getResources().getColor(R.color.theme_color);
            if (i == 0)
                item.isDefaultHold = true;
            itemDataSets.add(i, item);
        }
        simpleMenuLayout.setItemDataSets(itemDataSets);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        registerObservers(false);
    }

    private void registerObservers(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(messageObserver, register);
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(clientsObserver, register);

    }

    Observer<List<RecentContact>> messageObserver =
            new Observer<List<RecentContact>>() {
                @Override
                public void onEvent(List<RecentContact> messages) {
                    setMessageUnreadCount();
                }
            };

    Observer<StatusCode> clientsObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode status) {
            if ((!StringUtil.isEmpty(SessionUtils.extractMemberId(MainActivity.this))) && (status == StatusCode.KICK_BY_OTHER_CLIENT ||
                    status == StatusCode.KICKOUT)) {
                new AlertDialog(MainActivity.this).builder().setTitle("掉线通知")
                        .setMsg("您的账号在别的设备登录了，因为您被迫下线了。")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
                SessionUtils.storeMemberId(MainActivity.this, "");
            }
        }

    };

    /**
     * 获取未读消息数量
     */
    private void setMessageUnreadCount() {
        int unreadNum = NIMClient.getService(MsgService.class).getTotalUnreadCount();
        setMsgNum(unreadNum);
    }
}
