/*
 * Shows the member's gift records as a paged list filled from a JSON POST. The initial load,
 * pull-down refresh and load-more all use requestList, each with its own callback, and they share
 * the page counter and mDatas, whose "data" array backs the adapter. The first load has to set
 * mDatas before paddingListData creates the adapter, because later refresh and more callbacks
 * notify that adapter and append into the same array. Rows show the gift name, value and creation
 * time, read from the array by position.
 */
package alnetor.example.mozu.fragment.member.list;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mainlibrary.adapter.JsonBeanAdapter;
import com.example.mainlibrary.adapter.JsonListAdapter;
import com.example.mainlibrary.fragment.tab.TabListFragment;
import com.example.mainlibrary.utils.common.DateUtil;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.example.mainlibrary.utils.net.TransmitData;

import java.util.HashMap;
import java.util.Map;

import alnetor.example.mozu.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGiftRecordFragment extends TabListFragment implements JsonListAdapter.AdapterListener {

    public MyGiftRecordFragment() {
        super(false);
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        // On the initial load a ret of 0 stores the response and fills the list only if
        // loadingContent() returns true. Any other ret shows the server message as a toast and
        // leaves mDatas unset.
        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean jsonBaseBean = (JsonBaseBean) datas.datas;
                if (jsonBaseBean.getRet() == 0) {
                    mDatas = jsonBaseBean;
                    if (loadingContent())
                        paddingListData();
                } else
                    ToastUtil.toast2_bottom(getActivity(), jsonBaseBean.getMsg());
            }
        });
    }

    private void requestList(HttpUtil.GetTaskCallBack getTaskCallBack) {
        // Starts from the member-id JSON object and adds paging fields: start carries the current
        // page number, not an item offset, and length asks for 8 rows.
        JSONObject jsonObject = RequestObject.getJsonMapMemberId(getActivity());
        try {
            jsonObject.put("start", page);
            jsonObject.put("length", 8);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> param = new HashMap<String, String>();
        // The whole request is sent as a single form field named json that holds the serialized
        // object.
        param.put("json", jsonObject.toString());
        RequestObject requestObject = new RequestObject(getActivity(), "http://203.0.113.1:8080/mz/gift/giftDetail", param);
        HttpUtil.getInstance(getActivity()).doPost(requestObject, "", false, getTaskCallBack);
    }

    /**
     * A 1-based page number: refresh resets it to 1 and more() increments it before each request.
     */
    int page = 1;

    private void more() {
        // Incremented before the request so the next page is fetched, and decremented again on
        // failure. For example, if page 3 fails the counter returns to 2, so the next scroll
        // retries page 3.
        page++;
        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                // refreshOver runs before the ret check, so the loading state ends on failure as
                // well.
                refreshOver();
                JsonBaseBean jsonBaseBean = (JsonBaseBean) datas.datas;
                if (jsonBaseBean.getRet() == 0) {
                    JSONArray jsonArray = jsonBaseBean.getJsonData().optJSONArray("data");
                    // Appends the new page's items in place to the array already held by mDatas,
                    // so notifyDataSetChanged shows them without a new adapter.
                    JsonBaseBean.addListJSONArray(mDatas.getJsonData().optJSONArray("data"), jsonArray);
                    adapter.notifyDataSetChanged();
                } else {
                    page--;
                }
            }
        });
    }

    private void refresh() {
        // Goes back to the first page. On success mDatas is replaced as a whole, which drops any
        // pages that were appended earlier.
        page = 1;
        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean jsonBaseBean = (JsonBaseBean) datas.datas;
                refreshOver();
                if (jsonBaseBean.getRet() == 0) {
                    mDatas = jsonBaseBean;
                    // The adapter still holds the old bean, but the count and row binding read
                    // this.mDatas, so the list follows the replacement.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onListLastItemVisible(ListView listView) {
        super.onListLastItemVisible(listView);
        // Reaching the last visible item requests the next page.
        more();
    }

    @Override
    protected void onListPullDownToRefresh(ListView listView) {
        super.onListPullDownToRefresh(listView);
        refresh();
    }

    JsonListAdapter adapter;
    JsonBaseBean mDatas;

    @Override
    protected void onPaddingListData(ListView listView) {
        super.onPaddingListData(listView);
        // The adapter calls back into this fragment for the layout id, holder creation, binding
        // and count.
        adapter = new JsonListAdapter(getActivity(), mDatas, this);
        listView.setDividerHeight(1);
        listView.setAdapter(adapter);
    }

    @Override
    public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder, JsonBaseBean jsonBean, int pos, View currentView, boolean isInitRoot) {
        // Reads from this.mDatas rather than the jsonBean argument, so rows reflect whatever
        // refresh last stored.
        JSONObject jsonObject = this.mDatas.getJsonData().optJSONArray("data").optJSONObject(pos);
        // optLong yields 0 when createTime is missing, and that 0 is passed to DateUtil as it
        // stands.
        holder.time.setText(DateUtil.getDateToString(jsonObject.optLong("createTime")));
        holder.title.setText(jsonObject.optString("giftName"));
        holder.content.setText(jsonObject.optString("giftValue"));
    }

    @Override
    public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View currentView) {
        // Reuses the bill item layout: the title shows the gift name, time shows the date, and the
        // money field shows the gift value.
        holder.title = (TextView) currentView.findViewById(R.id.bill_title);
        holder.time = (TextView) currentView.findViewById(R.id.bill_time);
        holder.content = (TextView) currentView.findViewById(R.id.bill_money);
    }

    @Override
    public JsonBeanAdapter.ViewHolder obtainViewHolder() {
        return new JsonBeanAdapter.ViewHolder();
    }

    @Override
    public int obtainLayoutID() {
        return R.layout.item_bill;
    }

    @Override
    public int getCount() {
        // The count depends on mDatas being set; the adapter is only built after a successful
        // first load stores it.
        return mDatas.getJsonData().optJSONArray("data").length();
    }

}
