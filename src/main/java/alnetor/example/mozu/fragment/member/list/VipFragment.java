/*
 * Lists membership types fetched from the server. A tap on a row or its price button opens
 * DetailActivity's VIP payment fragment with that row's rechargeTypeId. onCreateViewRequestData
 * triggers request(); on ret 0 the response is stored in data and loadingContent() is called. The
 * JsonListAdapter created in onLoadingCreateView uses this fragment as its listener for row count,
 * layout, view-holder setup and binding, and each of these reads the response's data array.
 */
package alnetor.example.mozu.fragment.member.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mainlibrary.adapter.JsonBeanAdapter;
import com.example.mainlibrary.adapter.JsonListAdapter;
import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.common.StringUtil;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.example.mainlibrary.utils.net.TransmitData;

import alnetor.example.mozu.R;
import alnetor.example.mozu.activity.DetailActivity;

import org.json.JSONObject;

public class VipFragment extends LoadingFragment implements JsonListAdapter.AdapterListener
{
    public VipFragment()
    {
        super(false);
    }

    /**
     * Holds the whole list response. getCount and OnPaddingItemData read its data array, so it
     * must be set before the adapter asks for rows; request() assigns it just before calling
     * loadingContent().
     */
    JsonBaseBean data;

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_vip, container, false);

        ListView listView = (ListView)root.findViewById(R.id.vip_list);
        JsonListAdapter jsonListAdapter = new JsonListAdapter(getActivity(), data, this);
        listView.setAdapter(jsonListAdapter);
        return root;
    }


    @Override
    protected void onCreateViewRequestData()
    {
        super.onCreateViewRequestData();
        // The fetch starts from this hook, so the list content depends on the request's callback
        // rather than on onLoadingCreateView.
        request();
    }

    private void request()
    {
        // The request sends no parameters, since the map is null.
        RequestObject requestObject = new RequestObject(getActivity(), "http://203.0.113.10:8080/mz/recharge/listRechargeType", null);
        HttpUtil.getInstance(getActivity()).doPost(requestObject, "", false, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean jsonBaseBean = (JsonBaseBean)datas.datas;
                if(jsonBaseBean.getRet() == 0)
                {
                    data = jsonBaseBean;
                    // The boolean from loadingContent() is discarded by the empty body; only the
                    // call itself matters.
                    if(loadingContent()){}
                }
                else
                {
                    // On failure, data stays unset and only the server's message is shown.
                    ToastUtil.toast2_bottom(getActivity(), jsonBaseBean.getMsg());
                }
            }
        });
    }


    @Override
    public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder, JsonBaseBean jsonBean, int pos, View root, boolean isInitRoot)
    {
        // pos indexes the same data array that getCount measures, so each row maps to one entry.
        // The object is final so that both click listeners below send this row's id.
        final JSONObject object = data.getJsonData().optJSONArray("data").optJSONObject(pos);
        holder.title.setText(object.optString("rechargeTypeName"));
        String str = object.optString("memo");

        // When StringUtil reports the memo as empty, the content view is hidden instead of showing
        // blank text.
        if(StringUtil.isEmpty(str))
        {
            holder.content.setVisibility(View.GONE);
        }
        else
        {
            holder.content.setText(str);
        }

        // The price is shown as a yuan sign followed by the raw rechargeTypePrice string, for
        // example "￥30" for "30".
        holder.btn.setText("￥"+object.optString("rechargeTypePrice"));

        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_VIP2);
                intent.putExtra("title", "支付方式");
                intent.putExtra("id", object.optString("rechargeTypeId"));
                startActivity(intent);
            }
        });

        // A tap anywhere on the row opens the same payment screen as the button, with the same
        // extras.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_VIP2);
                intent.putExtra("title", "支付方式");
                intent.putExtra("id", object.optString("rechargeTypeId"));
                startActivity(intent);
            }
        });
    }

    @Override
    public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, final View root)
    {
        // Maps the item_vip views onto the shared holder fields that OnPaddingItemData fills;
        // imageView1 is looked up but never set there.
        holder.imageView1 = (ImageView)root.findViewById(R.id.item_vip_icon);
        holder.title = (TextView)root.findViewById(R.id.item_vip_mon);
        holder.content = (TextView)root.findViewById(R.id.item_vip_memo);
        holder.btn = (Button)root.findViewById(R.id.item_vip_btn);
    }

    @Override
    public JsonBeanAdapter.ViewHolder obtainViewHolder() {
        return null;
    }

    @Override
    public int obtainLayoutID() {
        // This is the row layout whose ids OnInitViewHolder looks up.
        return R.layout.item_vip;
    }

    @Override
    public int getCount() {
        // The row count is the length of the response's data array; for example, three recharge
        // types give three rows.
        return data.getJsonData().optJSONArray("data").length();
    }
}
