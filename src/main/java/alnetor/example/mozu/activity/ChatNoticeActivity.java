/*
 * Handles a tapped chat notification: it opens MainActivity, then the matching chat session, and
 * closes itself. onCreate passes the launch Intent to onIntent, which acts only when DemoCache
 * holds an account and picks one of two extras. Both branches end in toIntent, or in a plain
 * MainActivity start when no message is present.
 */
package alnetor.example.mozu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import alnetor.example.mozu.DemoCache;
import alnetor.example.mozu.Extras;
import alnetor.example.mozu.session.SessionHelper;

/**
 * 专门处理聊天通知跳转
 */

public class ChatNoticeActivity extends AppCompatActivity {

    /*********************
     * 生命周期
     ******************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onIntent();
    }

    /**
     * This onResume and the onPause below report each visible period of this screen to the Umeng
     * analytics SDK, so the two calls must stay paired.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * With no cached account, nothing is started and this method does not call finish().
     * EXTRA_JUMP_P2P is checked first, so an Intent that carries both keys takes the
     * single-message path.
     */
    private void onIntent() {
        // 已经登录进来了
        if (!TextUtils.isEmpty(DemoCache.getAccount())) {
            Intent intent = getIntent();
            if (intent == null) {
                return;
            }
            // 点击通知栏跳转进来
            if (intent.hasExtra(Extras.EXTRA_JUMP_P2P)) {
                onParseIntent();
            } else if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
                parseNotifyIntent(intent);
            }
        }
    }

    private void parseNotifyIntent(Intent intent) {
        // In this path the extra is a list, and only a list of exactly one message leads anywhere:
        // null, an empty list or, for example, three messages all return without navigating.
        ArrayList<IMMessage> messages = (ArrayList<IMMessage>) intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
        if (messages == null || messages.isEmpty() || messages.size() > 1) {
            return;
        }
        IMMessage message = messages.get(0);
        toIntent(message.getSessionId(), message.getSessionType());
    }

    private void onParseIntent() {
        if (getIntent().hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
            // Under EXTRA_JUMP_P2P the same key holds a single IMMessage rather than a list.
            IMMessage message = (IMMessage) getIntent().getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
            toIntent(message.getSessionId(), message.getSessionType());
        } else {
            // No message names a session: the jump ends on MainActivity alone.
            startActivity(new Intent(ChatNoticeActivity.this, MainActivity.class));
            finish();
        }
    }

    private void toIntent(String accid, SessionTypeEnum sessionType) {
        startActivity(new Intent(ChatNoticeActivity.this, MainActivity.class));
        finish();
        // finish() only schedules the close, so this context can still start the session after
        // MainActivity. Session types other than P2P and Team leave the user on MainActivity.
        switch (sessionType) {
            case P2P:
                SessionHelper.startP2PSession(this, accid);
                break;
            case Team:
                SessionHelper.startTeamSession(this, accid);
                break;
            default:
                break;
        }
    }
}
