/*
 * Lists the member's own rental-time entries with their review status, pages them in from a JSON
 * POST, and lets the member delete an entry or open a detail screen to add one. The initial load,
 * refresh, load-more and delete all end in the mDatas "data" array that the adapter reads through
 * this fragment's listener callbacks. Both a successful delete and a RESULT_OK return from the
 * detail screen trigger refresh. The first successful load has to come before onPaddingListData,
 * since that is where the adapter and the footer button are created.
 */
package alnetor.example.mozu.fragment.member.list;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mainlibrary.adapter.JsonBeanAdapter;
import com.example.mainlibrary.adapter.JsonListAdapter;
import com.example.mainlibrary.fragment.tab.TabListFragment;
import com.example.mainlibrary.utils.common.StringUtil;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.imageloader.ImageLoader;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.example.mainlibrary.utils.net.TransmitData;

import java.util.HashMap;
import java.util.Map;

import jiaoshi11.lian.com.dialoglibrary.AlertDialog;

import alnetor.example.mozu.R;
import alnetor.example.mozu.activity.DetailActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLetFragment extends TabListFragment implements JsonListAdapter.AdapterListener {

    public MyLetFragment() {
        super(false);
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        // On ret 0 the response is stored and the list is filled if loadingContent() allows it;
        // otherwise the server message is shown as a toast.
        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean jsonBaseBean = (JsonBaseBean) datas.datas;
                if (jsonBaseBean.getRet() == 0) {
                    mDatas = jsonBaseBean;
                    if (loadingContent()) {
                        paddingListData();
                    }
                } else {
                    ToastUtil.toast2_bottom(getActivity(), jsonBaseBean.getMsg());
                }
            }
        });
    }

    private void requestList(HttpUtil.GetTaskCallBack getTaskCallBack) {
        JSONObject jsonObject = RequestObject.getJsonMapMemberId(getActivity());
        try {
            // The page size here is 6, and start again carries the page number rather than an
            // offset.
            jsonObject.put("start", page);
            jsonObject.put("length", 6);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> param = new HashMap<String, String>();
        param.put("json", jsonObject.toString());
        RequestObject requestObject = new RequestObject(getActivity(), "http://203.0.113.1:8080/mz/let/getListByMemberId", param);
        HttpUtil.getInstance(getActivity()).doPost(requestObject, "", false, getTaskCallBack);
    }

    @Override
    protected View paddingEmptyView() {
        // The empty-state image fills its parent and is stretched with FIT_XY, ignoring its aspect
        // ratio.
        ImageView imageView = new ImageView(getActivity());
        imageView.setImageResource(R.mipmap.let_error);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        fl.gravity = Gravity.CENTER;
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(fl);
        return imageView;
    }

    int page = 1;

    private void more() {
        // Advances to the next page and rolls back on a non-zero ret, so the same page is asked
        // for again on the next scroll.
        page++;
        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean jsonBaseBean = (JsonBaseBean) datas.datas;
                // Called before the ret check so the loading state ends whatever the outcome.
                refreshOver();
                if (jsonBaseBean.getRet() == 0) {
                    JSONArray jsonArray = jsonBaseBean.getJsonData().optJSONArray("data");
                    // Merges the new items into the existing array in place rather than replacing
                    // mDatas.
                    JsonBaseBean.addListJSONArray(mDatas.getJsonData().optJSONArray("data"), jsonArray);
                    adapter.notifyDataSetChanged();
                } else {
                    page--;
                }
            }
        });
    }

    JsonListAdapter adapter;
    JsonBaseBean mDatas;

    private void refresh() {
        page = 1;
        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean jsonBaseBean = (JsonBaseBean) datas.datas;
                refreshOver();
                if (jsonBaseBean.getRet() == 0) {
                    mDatas = jsonBaseBean;
                    // Passes the fresh row count to choiceSwitch before notifying the adapter; for
                    // example, the count is 0 after the last entry is deleted.
                    choiceSwitch(mDatas.getJsonData().optJSONArray("data").length());
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Deletes one entry by its letId. The server message is toasted whatever the outcome, and only
     * a ret of 0 reloads the list.
     */
    private void delLet(String letId) {
        JSONObject jsonObject = RequestObject.getJsonMapMemberId(getActivity());
        try {
            jsonObject.put("letId", letId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> param = new HashMap<String, String>();
        param.put("json", jsonObject.toString());
        RequestObject requestObject = new RequestObject(getActivity(), "http://203.0.113.1:8080/mz/let/delLetTime", param);
        HttpUtil.getInstance(getActivity()).doPost(requestObject, "", false, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean jsonBaseBean = (JsonBaseBean) datas.datas;
                ToastUtil.toast2_bottom(getActivity(), jsonBaseBean.getMsg());
                if (jsonBaseBean.getRet() == 0) {
                    // refresh sets page back to 1, so after a delete only the first page is shown
                    // again, even if more pages had been loaded.
                    refresh();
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so any RESULT_OK delivered to this fragment reloads the
        // list, including a return from the detail screen started with code 1.
        if (resultCode == Activity.RESULT_OK)
            refresh();
    }

    @Override
    protected void onPaddingListData(ListView listView) {
        super.onPaddingListData(listView);
        // Inflated with a null parent, so the root layout's own layout params are not applied to
        // the footer.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.mylet_bottom, null);
        view.findViewById(R.id.mylet_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                // The detail activity is told which fragment to show through fragment_index and
                // receives its title as an extra.
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_FB1);
                intent.putExtra("title", "我的出租时间");
                // Started for a result so that a RESULT_OK return, after an entry is added,
                // refreshes this list.
                startActivityForResult(intent, 1);
            }
        });
        addFootView(view);
        adapter = new JsonListAdapter(getActivity(), mDatas, this);
        listView.setAdapter(adapter);
    }

    @Override
    public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder, JsonBaseBean jsonBean, int pos, View currentView, boolean isInitRoot) {
        // Declared final so the delete listener below can read this row's letId, which is taken
        // from this.mDatas by position.
        final JSONObject jsonObject = this.mDatas.getJsonData().optJSONArray("data").optJSONObject(pos);
        ImageLoader.createImageLoader(getActivity()).displayImage(jsonObject.optString("letUrl"), holder.icon, R.mipmap.loading);
        holder.title.setText(jsonObject.optString("letType"));
        // The price joins letPrice, the per-unit text and unit; for example, 50 and a unit of hour
        // show as fifty per hour.
        holder.txt1.setText(jsonObject.optString("letPrice") + "元/" + jsonObject.optString("unit"));
        // A flag of 1 means approved and any value other than 0 or 1 means failed. optInt returns
        // 0 when the flag is missing, so a missing flag shows as waiting for review.
        int flag = jsonObject.optInt("flag");
        if (flag == 0) {
            holder.tag.setBackgroundResource(R.drawable.let_wait);
            holder.tag.setText("等待审核");
        } else if (flag == 1) {
            holder.tag.setBackgroundResource(R.drawable.let_yes);
            holder.tag.setText("审核通过");
        } else {
            holder.tag.setBackgroundResource(R.drawable.let_no);
            holder.tag.setText("审核失败");
        }
        String str = jsonObject.optString("memo");
        // optString turns a JSON null into the text "null", which is why that string is treated as
        // empty along with a missing memo.
        if (StringUtil.isEmpty(str) || str.equals("null"))
            holder.content.setText("");
        else
            holder.content.setText("说明：" + jsonObject.optString("memo"));
        // The listener is set again on every bind, replacing the one from the row's previous
        // position, so a recycled row deletes the entry it now shows.
        holder.imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog(getActivity()).builder()
                        .setTitle("提示")
                        .setMsg("确认删除？")
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The delete request is sent only from the confirm button; the
                                // cancel handler does nothing.
                                delLet(jsonObject.optString("letId"));
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();

            }
        });
    }

    @Override
    public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View currentView) {
        // Maps the item_let views onto the holder fields that OnPaddingItemData fills.
        holder.txt1 = (TextView) currentView.findViewById(R.id.item_let_price);
        holder.imageView1 = (ImageView) currentView.findViewById(R.id.item_let_del);
        holder.title = (TextView) currentView.findViewById(R.id.item_let_type);
        holder.tag = (TextView) currentView.findViewById(R.id.item_let_state);
        holder.icon = (ImageView) currentView.findViewById(R.id.item_let_icon);
        holder.content = (TextView) currentView.findViewById(R.id.item_let_msg);
    }

    @Override
    public JsonBeanAdapter.ViewHolder obtainViewHolder() {
        return null;
    }

    @Override
    public int obtainLayoutID() {
        return R.layout.item_let;
    }

    @Override
    public int getCount() {
        // Like binding, the count reads this.mDatas, so a refresh that replaces it changes the row
        // count.
        return mDatas.getJsonData().optJSONArray("data").length();
    }

}
