/*
 * Shows a paged list of account records: each request posts the member-id JSON with a start page
 * and a fixed length of 8, and the response's data array backs a JsonListAdapter. The first load
 * stores the response in mDatas and, once loadingContent returns true, calls paddingListData; the
 * adapter itself is created in onPaddingListData. Scrolling to the last item fetches the next page
 * and appends it, while pulling down resets to page 1 and replaces mDatas. The adapter calls back
 * into this class for count, layout, view holder and row binding, each of which reads mDatas.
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

public class BillListFragment extends TabListFragment implements JsonListAdapter.AdapterListener{

    public BillListFragment() {
        super(false);
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean data = (JsonBaseBean) datas.datas;

                if(data.getRet() == 0){
                    // Stored before paddingListData runs so the adapter and getCount have data to
                    // read.
                    mDatas = data;
                    if(loadingContent()){
                        paddingListData();
                    }
                }else{
                    ToastUtil.toast2_bottom(getActivity(), data.getMsg());
                }
            }
        });
    }

    JsonBaseBean mDatas;
    /**
     * One-based page counter sent as start; more and refresh keep it matching the pages held in
     * mDatas.
     */
    int page = 1;

    private void requestList( HttpUtil.GetTaskCallBack back){
        JSONObject json = RequestObject.getJsonMapMemberId(getActivity());
        try {
            // The page counter, not an item index, is sent as start, together with a fixed length
            // of 8; a JSONException here is only printed and the request still goes out.
            json.put("start", page);
            json.put("length", 8);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> params = new HashMap<>();
        params.put("json", json.toString());

        RequestObject req = new RequestObject(getActivity(), "http://203.0.113.10:8080/mz/recharge/getAccountDetail", params);

        HttpUtil.getInstance(getActivity()).doPost(req, "", false, back);
    }

    private void more() {
        // Incremented before the request; a non-zero ret rolls it back, so if page 2 fails the
        // next scroll asks for page 2 again instead of skipping to 3.
        page++;
        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                // Called before the result is checked so the list's refresh state ends on failure
                // as well as on success.
                refreshOver();
                JsonBaseBean data = (JsonBaseBean) datas.datas;

                if(data.getRet() == 0){
                    JSONArray array = data.getJsonData().optJSONArray("data");
                    // The new page's array is passed to JsonBaseBean.addListJSONArray together
                    // with the held data array, and the adapter is then notified, so the list
                    // grows in place.
                    JsonBaseBean.addListJSONArray(mDatas.getJsonData().optJSONArray("data"), array);
                    adapter.notifyDataSetChanged();
                }else{
                    page--;
                }
            }
        });
    }

    private void refresh(){
        // Reset before the request so later more calls continue from the first page; on a failed
        // response mDatas is kept and page stays 1.
        page = 1;
        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                refreshOver();
                JsonBaseBean data = (JsonBaseBean) datas.datas;

                if(data.getRet() == 0){
                    mDatas = data;
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }


    @Override
    protected void onListLastItemVisible(ListView listView) {
        super.onListLastItemVisible(listView);
        more();
    }

    @Override
    protected void onListPullDownToRefresh(ListView listView) {
        super.onListPullDownToRefresh(listView);
        refresh();
    }

    JsonListAdapter adapter;

    @Override
    protected void onPaddingListData(ListView listView) {
        super.onPaddingListData(listView);

        // Passing this as listener makes the adapter call back into the methods below for count,
        // layout and binding.
        adapter = new JsonListAdapter(getActivity(),mDatas,this);
        listView.setDividerHeight(1);
        listView.setAdapter(adapter);
    }

    @Override
    public void OnPaddingItemData(JsonBeanAdapter.ViewHolder vH, JsonBaseBean datas, int position, View convertView, boolean isInitRoot) {

        // Rows read the mDatas field, not the datas argument, so once refresh replaces mDatas the
        // rows show the new array; createTime is a long converted to text by DateUtil.
        JSONObject item = mDatas.getJsonData().optJSONArray("data").optJSONObject(position);

        vH.time.setText(DateUtil.getDateToString(item.optLong("createTime")));
        vH.title.setText(item.optString("memo"));
        vH.content.setText(item.optString("rechargeMoney"));
    }

    @Override
    public void OnInitViewHolder(JsonBeanAdapter.ViewHolder vH, View convertView) {
        vH.title = (TextView) convertView.findViewById(R.id.bill_title);
        vH.time = (TextView) convertView.findViewById(R.id.bill_time);
        vH.content = (TextView) convertView.findViewById(R.id.bill_money);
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
        // The current length of mDatas' data array, so the count grows after more appends a page
        // and changes after refresh swaps mDatas.
        return mDatas.getJsonData().optJSONArray("data").length();
    }
}
