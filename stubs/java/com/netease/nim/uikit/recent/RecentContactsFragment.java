// Stand-in for the NetEase UIKit (com.netease.nim.uikit): a source library that is not served.
package com.netease.nim.uikit.recent;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近联系人: the logged-in account's conversations, latest first, each with its digest and unread
 * count. A tap hands the contact to the callback.
 */
public class RecentContactsFragment extends Fragment {
    private RecentContactsCallback callback;
    private final List<RecentContact> items = new ArrayList<RecentContact>();
    private BaseAdapter adapter;
    private boolean loaded;

    public void setCallback(RecentContactsCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                RecentContact recent = items.get(position);
                LinearLayout row = new LinearLayout(getActivity());
                row.setPadding(30, 20, 30, 20);
                TextView text = new TextView(getActivity());
                // Each row shows only the raw contact id over the digest, plus the unread count
                // when it is above zero; the UIKit list also shows the contact's display name,
                // avatar and message time.
                text.setText(recent.getContactId() + "\n" + digest(recent));
                row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                if (recent.getUnreadCount() > 0) {
                    TextView unread = new TextView(getActivity());
                    unread.setText(String.valueOf(recent.getUnreadCount()));
                    row.addView(unread);
                }
                return row;
            }
        };
        listView.setAdapter(adapter);
        // Only a tap is handled; in the UIKit list a long press also opens a menu to delete the
        // conversation or pin it to the top.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                callback.onItemClick(items.get(position));
            }
        });
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(observer, true);
        refresh();
        return listView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(observer, false);
    }

    private final Observer<List<RecentContact>> observer = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> recents) {
            refresh();
        }
    };

    private void refresh() {
        NIMClient.getService(MsgService.class).queryRecentContacts()
                .setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
                    @Override
                    public void onResult(int code, List<RecentContact> recents, Throwable exception) {
                        items.clear();
                        items.addAll(recents);
                        adapter.notifyDataSetChanged();
                        if (!loaded) {
                            loaded = true;
                            callback.onRecentContactsLoaded();
                        }
                        int unread = 0;
                        for (RecentContact recent : recents) {
                            unread += recent.getUnreadCount();
                        }
                        callback.onUnreadCountChange(unread);
                    }
                });
    }

    private String digest(RecentContact recent) {
        String digest = null;
        if (recent.getMsgType() == MsgTypeEnum.custom) {
            digest = callback.getDigestOfAttachment(recent.getAttachment());
            if (digest == null)
                digest = "[自定义消息]";
        } else if (recent.getMsgType() == MsgTypeEnum.tip) {
            digest = callback.getDigestOfTipMsg(recent);
        }
        return digest != null ? digest : recent.getContent();
    }
}
