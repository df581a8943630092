/*
 * Drives the app's chat features end to end under Robolectric against the server fixture named by
 * data(), one test per job. Each test signs its own members in through the login screen with
 * signIn, then produces messages either by typing them in an opened chat with send or by replaying
 * them through the message service with deliver. It then reaches screens by clicking views and
 * taking the intent the app started with follow. Because signIn sets the static MyGlobal.isLogin
 * and the message service holds conversations, each test uses its own account numbers so their
 * sessions never overlap.
 */
package alnetor.example.mozu;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.mainlibrary.utils.common.SessionUtils;
import com.example.mainlibrary.widget.menu.SimpleMenuLayout;
import com.netease.nim.uikit.MessageActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import alnetor.example.mozu.activity.ChatNoticeActivity;
import alnetor.example.mozu.activity.DetailActivity;
import alnetor.example.mozu.activity.MainActivity;
import alnetor.example.mozu.fragment.message.AppChatFragment;
import alnetor.example.mozu.fragment.message.MessageListFragment;
import alnetor.example.mozu.global.MyGlobal;
import alnetor.example.mozu.session.SessionHelper;
import alnetor.example.mozu.session.extension.GiftAttachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The chat jobs: each test logs in its own members through the login screen, which logs in to IM too.
 */
public class ChatTest extends AppCase {

    @Override
    protected String data() {
        // Resolved relative to the working directory the tests run from, so the JSON fixture must
        // sit at this path beside the test sources.
        return "src/test/resources/chat.json";
    }

    /** Logs in through the login screen (DA 0): the server's login, then IM's. */
    private static void signIn(String id) throws Exception {
        // Screen index 0 with no extras hosts the login form; the two fields and the button below
        // must exist on it or findViewById lookups fail.
        DetailActivity a = open(0, null);
        View root = a.getWindow().getDecorView();
        // The phone is built from the member id by dropping its first character: "2001" becomes
        // "001", giving "13900000001", so the fixture's phones must follow this pattern.
        type(root, R.id.login_phone, "13900000" + id.substring(1));
        type(root, R.id.login_pwd, "111111");
        click(root, R.id.login_l);
        // Blocks until the login screen finishes, which is the signal that both logins are done
        // before any message is sent or delivered.
        waitFinished(a);
        // Set by hand after the screen closes, so code that reads the flag sees the member as
        // logged in.
        MyGlobal.isLogin = true; // as mc then finds
    }

    /** Follows the app into the screen it started last. */
    private static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
        // Consumes the most recently started intent, so call it right after the action that starts
        // the screen; a second call would return an older one.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the screen is shown before settle lets its
        // queued work finish.
        T next = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return next;
    }

    /**
     * Assumes the chat has exactly one EditText and its first Button is send; findView takes the
     * first of each type it meets.
     */
    private static void send(MessageActivity chat, String text) {
        View root = chat.getWindow().getDecorView();
        findView(root, EditText.class).setText(text);
        findView(root, Button.class).performClick();
    }

    /** Plays a message from one account to another as the cloud would deliver it. */
    private static void deliver(String from, IMMessage message) {
        // The sender is overwritten before sending, so a message built for the current member
        // appears to come from another account.
        message.setFromAccount(from);
        NIMClient.getService(MsgService.class).sendMessage(message);
    }

    /** The views under v that read exactly text, in layout order. */
    private static List<View> allWithText(View v, String text) {
        List<View> found = new ArrayList<View>();
        // Compares whole text, not substrings, and does not check visibility, so hidden views with
        // the text are included too.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Depth-first, a parent before its children, which makes get(0) the first match in
                // layout order.
                found.addAll(allWithText(((ViewGroup) v).getChildAt(i), text));
            }
        }
        return found;
    }

    /** Opens the chat with account the way SessionHelper does. */
    private static MessageActivity chatWith(String account) throws Exception {
        // A bare Activity stands in as the caller because starting the session needs a Context to
        // start the chat from.
        Activity from = Robolectric.setupActivity(Activity.class);
        SessionHelper.startP2PSession(from, account);
        return follow(from, MessageActivity.class);
    }

    /** Job 1: the Messages tab lists the contacts with digest and unread count, the badge follows. */
    @Test
    public void messagesTab() throws Exception {
        signIn("2001");
        // Two messages from 2002 before MainActivity exists: a text, then a custom gift message,
        // so both must count as unread when the screen opens.
        deliver("2002", MessageBuilder.createTextMessage("2001", SessionTypeEnum.P2P, "你好"));
        GiftAttachment gift = new GiftAttachment();
        gift.setGiftName("玫瑰");
        deliver("2002", MessageBuilder.createCustomMessage("2001", SessionTypeEnum.P2P, gift));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        SimpleMenuLayout menu = findView(root(main), SimpleMenuLayout.class);
        // The badge reads "2", one per undelivered-to-screen message.
        assertTrue(hasText(menu, "2"));
        // Child 3 of the menu is the Messages tab; the same index is used in customerService.
        menu.getChildAt(3).performClick();
        settle();
        // The digest row shows the contact and its latest message, here the gift rendered as
        // "[礼物]" rather than its name.
        assertTrue(hasText(root(main), "2002\n[礼物]"));

        deliver("2002", MessageBuilder.createTextMessage("2001", SessionTypeEnum.P2P, "在吗"));
        settle();
        // A message arriving while the screen is open raises the badge to 3 and replaces the
        // digest with the newest text.
        assertTrue(hasText(menu, "3"));
        assertTrue(hasText(root(main), "2002\n在吗"));

        ListView list = findView(root(main), ListView.class);
        // Row 0 is the only conversation; the click must start the chat so follow finds it.
        list.performItemClick(null, 0, 0);
        MessageActivity chat = follow(main, MessageActivity.class);
        assertTrue(hasText(root(chat), "在吗"));
        // Opening the conversation marks it read, so the badge no longer shows 3.
        assertFalse(hasText(menu, "3"));
    }

    /** Job 2: a chat from a profile (17, 53) or an order (19); the other member finds it unread. */
    @Test
    public void chatFromProfileAndOrder() throws Exception {
        signIn("2003");
        // The same extras, the other member's id and a title, serve both profile screens 17 and
        // 53.
        Intent who = new Intent().putExtra("id", "2004").putExtra("title", "t");
        DetailActivity page = open(17, who);
        click(root(page), R.id.page_home_chat);
        MessageActivity chat = follow(page, MessageActivity.class);
        send(chat, "你好");
        assertTrue(hasText(root(chat), "你好"));

        DetailActivity info = open(53, who);
        click(root(info), R.id.page_home_chat);
        // Screen 53 only has to open the chat with the right account; nothing is sent from it.
        assertEquals("2004", follow(info, MessageActivity.class).getIntent().getStringExtra("account"));

        // Takes the first let of member 2001 from the server so the order is placed against a let
        // owned by 2001.
        String letId = call("/mz/let/getListByMemberId", "{\"memberId\":\"2001\"}").getJSONArray("data").getJSONObject(0).getString("letId");
        String orderId = call("/mz/order/createOrder", "{\"memberId\":\"2003\",\"letInfoId\":\"" + letId
                + "\",\"orderTime\":\"2099-01-01 10:00\",\"orderStep\":1,\"orderAddress\":\"前门\"}").getJSONObject("data").getString("orderId");
        DetailActivity order = open(19, new Intent().putExtra("id", orderId));
        click(root(order), R.id.order_chat2);
        // The order screen's chat button addresses the let's owner, 2001, not the ordering member
        // 2003.
        assertEquals("2001", follow(order, MessageActivity.class).getIntent().getStringExtra("account"));

        signIn("2004");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // Only the one text from the profile chat was sent, so 2004's badge shows 1.
        assertTrue(hasText(findView(root(main), SimpleMenuLayout.class), "1"));
    }

    /** Job 3: "联系客服" on the Messages tab, also after a visit to another tab, opens the chat with custom_member_id. */
    @Test
    public void customerService() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SimpleMenuLayout menu = findView(root(main), SimpleMenuLayout.class);
        // Opens Messages, switches to tab 0 and back, so the button is tested after its tab has
        // been hidden and shown again.
        menu.getChildAt(3).performClick();
        settle();
        menu.getChildAt(0).performClick();
        menu.getChildAt(3).performClick();
        settle();
        // No signIn here: the customer service chat opens for a visitor too.
        allWithText(root(main), "联系客服").get(0).performClick();
        // The account must be the configured custom_member_id, here "10000".
        assertEquals("10000", follow(main, MessageActivity.class).getIntent().getStringExtra("account"));
    }

    /** Job 4: a gift in a chat costs the balance and shows as a gift message on both sides. */
    @Test
    public void giftInChat() throws Exception {
        signIn("2005");
        MessageActivity chat = chatWith("2006");
        allWithText(root(chat), "礼物").get(0).performClick();
        // Passing null accepts any showing popup as the one just opened.
        PopupWindow pop = popupAfter(null);
        // another chat's gift popup leaves this one's gifts to this chat
        allWithText(root(chatWith("2007")), "礼物").get(0).performClick();
        // Waits for the second chat's popup to be a different instance from the first, so the two
        // chats do not share one popup.
        popupAfter(pop);
        GridView grid = findView(pop.getContentView(), GridView.class);
        // The adapter builds a fresh view for position 0 and its first image is clicked; the
        // listener sits on that view, not on the shown grid.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.pop_gift_image1).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm asks for 2 coins, the price of the first gift.
        assertTrue(hasText(confirm.getWindow().getDecorView(), "你确认花费2币？"));
        allWithText(confirm.getWindow().getDecorView(), "确定").get(0).performClick();
        waitToast("赠送成功");
        assertFalse(pop.isShowing());
        // With the fixture's 100 coins, the 2-coin gift leaves 98.
        assertEquals(98, balance("2005"));
        assertTrue(hasText(root(chat), "你送给对方一个“玫瑰”"));
        click(root(chat), R.id.message_gift_detail);
        // The gift detail link opens screen index 42; -1 marks a missing extra.
        assertEquals(42, Shadows.shadowOf(chat).getNextStartedActivity().getIntExtra("fragment_index", -1));

        signIn("2006");
        // The receiving member sees the same gift worded from the other side once signed in.
        assertTrue(hasText(root(chatWith("2005")), "对方送给你一个“玫瑰”"));
    }

    /** Waits until a popup other than shown is showing, and returns it. */
    private static PopupWindow popupAfter(final PopupWindow shown) throws Exception {
        // Polls until the latest popup is showing and not the one passed in, then reads it again,
        // which returns the same instance.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return pop != null && pop != shown && pop.isShowing();
            }
        });
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Job 5: the red packet screen (54) sends the chosen amount from the balance and returns OK, and the chat gets the tip; so does the tip action. */
    @Test
    public void hongbaoAndTip() throws Exception {
        signIn("2007");
        MessageActivity chat = chatWith("2008");
        allWithText(root(chat), "礼物").get(1).performClick(); // HongbaoAction bears the gift's label
        // peek leaves the intent in the queue, and the same intent is reused as the request key in
        // receiveResult below.
        Intent intent = Shadows.shadowOf(chat).peekNextStartedActivityForResult().intent;
        assertEquals(54, intent.getIntExtra("fragment_index", -1));
        DetailActivity hongbao = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        settle();
        View root = root(hongbao);
        ((EditText) root.findViewById(R.id.hongbao_edit)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        click(root, R.id.hongbao_btn);
        waitToast("请选择红包金额");
        // Without an amount the screen stays open and the balance stays at 100.
        assertFalse(hongbao.isFinishing());
        assertEquals(100, balance("2007"));
        click(root, R.id.hongbao_txt3);
        // A chosen amount turns its label white, the visible sign of selection.
        assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.white), ((TextView) root.findViewById(R.id.hongbao_txt3)).getCurrentTextColor());
        click(root, R.id.hongbao_btn);
        waitFinished(hongbao);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(hongbao).getResultCode());
        // The chosen amount is 66: 2007 goes from 100 to 34 and 2008 ends with 66.
        assertEquals(34, balance("2007"));
        assertEquals(66, balance("2008"));
        // The result is only delivered by hand, and only then does the chat add its tip, once.
        Shadows.shadowOf(chat).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(1, allWithText(root(chat), "一条Tip测试消息").size());

        allWithText(root(chat), "提醒").get(0).performClick();
        // The tip action adds a second tip to the same chat, giving two.
        assertEquals(2, allWithText(root(chat), "一条Tip测试消息").size());
    }

    /** Job 6: a kick-out while logged in shows "掉线通知" and clears the stored member. */
    @Test
    public void kickOut() throws Exception {
        signIn("2009");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // The auth observer reports a kick-out while MainActivity is up, so the app's status
        // listener must already be registered by setup.
        NIMClient.getService(AuthServiceObserver.class).raise(StatusCode.KICKOUT);
        assertTrue(hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "掉线通知"));
        // An empty member id is what the stored session reads after being cleared.
        assertEquals("", SessionUtils.extractMemberId(main));
    }

    /** Job 7: tapping a message notification (or a P2P jump) opens MainActivity and the chat. */
    @Test
    public void notificationTap() throws Exception {
        signIn("2010");
        deliver("2011", MessageBuilder.createTextMessage("2010", SessionTypeEnum.P2P, "你好"));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first notification's PendingIntent and reads the intent saved in it, which is
        // what a tap would deliver.
        Intent tap = Shadows.shadowOf(Shadows.shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        ChatNoticeActivity notice = Robolectric.buildActivity(ChatNoticeActivity.class, tap).setup().get();
        assertOpensChat(notice, "2011");

        Intent jump = new Intent().putExtra(Extras.EXTRA_JUMP_P2P, true)
                .putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", NIMClient.getService(MsgService.class).queryMessageList("2011", SessionTypeEnum.P2P).get(0));
        notice = Robolectric.buildActivity(ChatNoticeActivity.class, jump).setup().get();
        assertOpensChat(notice, "2011");

        // A P2P jump without content only starts MainActivity and the notice screen closes itself.
        notice = Robolectric.buildActivity(ChatNoticeActivity.class, new Intent().putExtra(Extras.EXTRA_JUMP_P2P, true)).setup().get();
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(notice).getNextStartedActivity().getComponent().getClassName());
        assertTrue(notice.isFinishing());
    }

    /** The last screen started is the chat with account, above MainActivity. */
    private static void assertOpensChat(Activity notice, String account) {
        // Each call consumes the newest started intent, so the chat, started last, is read first
        // and MainActivity second.
        assertEquals(account, Shadows.shadowOf(notice).getNextStartedActivity().getStringExtra("account"));
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(notice).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 8: the screens no caller reaches open when hosted: MessageListFragment (its rows open its fixed chat) and 15. */
    @Test
    public void unreachedScreensOpen() throws Exception {
        signIn("2012");
        deliver("2011", MessageBuilder.createTextMessage("2012", SessionTypeEnum.P2P, "你好"));
        ActivityController<DetailActivity> host = Robolectric.buildActivity(DetailActivity.class).setup();
        // Replacing the fragment into a bare DetailActivity reaches a screen no app path opens.
        host.get().replaceFragment(new MessageListFragment());
        settle();
        ListView list = findView(root(host.get()), ListView.class);
        // The single delivered message gives exactly one row.
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).performClick();
        // The row opens a fixed account regardless of which conversation was clicked.
        assertEquals("100000000000001", Shadows.shadowOf(host.get()).getNextStartedActivity().getStringExtra("account"));
        host.pause(); // it names every session as on screen while resumed

        DetailActivity chat = open(15, null);
        // Screen 15 must put AppChatFragment into the base_content container.
        assertTrue(chat.getSupportFragmentManager().findFragmentById(R.id.base_content) instanceof AppChatFragment);
    }
}
