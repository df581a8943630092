/*
 * Lists recent conversations from NIMClient's MsgService inside a TabListFragment. When the view
 * requests data, it queries recent contacts asynchronously and logs the total unread count. The
 * query callback triggers list padding and keeps the contacts in mData. The JsonListAdapter built
 * in onPaddingListData calls back into this class for the row layout, the row count and the row
 * binding. While the fragment is resumed, the chatting account is set to "all", and onPause resets
 * it.
 */
package alnetor.example.mozu.fragment.message;

import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.example.mainlibrary.adapter.JsonBeanAdapter;
import com.example.mainlibrary.adapter.JsonListAdapter;
import com.example.mainlibrary.fragment.tab.TabListFragment;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

import alnetor.example.mozu.R;
import alnetor.example.mozu.session.SessionHelper;

public class MessageListFragment extends TabListFragment implements JsonListAdapter.AdapterListener
{
    List<RecentContact> mData ;

    public MessageListFragment(){
        super(false);
    }

    @Override
    protected void onCreateViewRequestData()
    {
        super.onCreateViewRequestData();

        getList( ) ;
        getnum();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Paired with onPause: whatever is set here is cleared back to MSG_CHATTING_ACCOUNT_NONE
        // when the fragment leaves the foreground.
        NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        NIMClient.getService(MsgService.class).setChattingAccount(
                MsgService.MSG_CHATTING_ACCOUNT_NONE,
                SessionTypeEnum.None
        );
    }

    private void getList(){
        NIMClient.getService(MsgService.class).queryRecentContacts()
                .setCallback(new RequestCallbackWrapper<List<RecentContact>>() {

                    @Override
                    public void onResult(int code, List<RecentContact> recents, Throwable exception) {
                        // The list is padded only when loadingContent() returns true. The contacts
                        // are stored either way.
                        if (loadingContent())
                            paddingListData();
                        // recents参数即为最近联系人列表（最近会话列表）
                        mData=recents;
                    }
                });
    }

    private void getnum(){
        // This count is read synchronously and only written to the log. It is not shown in the
        // list.
        int unreadNum = NIMClient.getService(MsgService.class).getTotalUnreadCount();
        Log.e("未读消息数" , unreadNum+"");
    }

    private void getallnum(){
    }

    @Override
    protected void onListPullDownToRefresh(ListView listView)
    {
        super.onListPullDownToRefresh(listView);
        // Both pull-down refresh and reaching the last item simply end the refresh state, with no
        // reload or paging.
        refreshOver();
    }

    @Override
    protected void onListLastItemVisible(ListView listView)
    {
        super.onListLastItemVisible(listView);
        refreshOver();
    }

    @Override
    protected void onPaddingListData(ListView listView)
    {
        super.onPaddingListData(listView);

        // No data list is passed in. The row count and row contents come from getCount() and
        // OnPaddingItemData() through this listener.
        JsonListAdapter adapter = new JsonListAdapter(
                getActivity(),
                null,
                this);

        listView.setBackgroundResource(R.color.bg);
        listView.setDividerHeight(1) ;
        listView.setAdapter(adapter);
    }

    @Override
    public JsonBeanAdapter.ViewHolder obtainViewHolder()
    {
        return new JsonBeanAdapter.ViewHolder();
    }

    @Override
    public int obtainLayoutID()
    {
        return R.layout.item_msg;
    }

    @Override
    public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder,
                                  JsonBaseBean jsonBean, int pos, View root, boolean isInitRoot)
    {
        root.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Every row opens a peer-to-peer session with the same fixed account, whatever pos
                // or jsonBean it shows.
                SessionHelper.startP2PSession(getActivity(), "100000000000001");
            }
        });
    }

    @Override
    public int getCount()
    {
        // Before the query has filled mData, the list reports 2 rows. After that it reports one
        // row per recent contact.
        return mData !=null ? mData.size() : 2;
    }

    @Override
    public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View root)
    {

    }
}
