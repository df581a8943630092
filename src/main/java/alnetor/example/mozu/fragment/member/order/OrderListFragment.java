/*
 * Shows the member's orders as a paged list, six per request, fetched from an order endpoint
 * chosen at construction. The first load, pull-to-refresh and scrolling to the last row all go
 * through requestList. They differ only in how they handle the page number and in whether the
 * reply replaces or extends mDatas. Each row is filled by the adapter calling back into
 * OnPaddingItemData and getCount, which both read the data array of mDatas, so mDatas must be set
 * before onPaddingListData builds the adapter. Tapping a row opens the order detail for a result,
 * and returning from it reloads page one.
 */
package alnetor.example.mozu.fragment.member.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mainlibrary.adapter.JsonBeanAdapter;
import com.example.mainlibrary.adapter.JsonListAdapter;
import com.example.mainlibrary.fragment.tab.TabListFragment;
import com.example.mainlibrary.utils.common.SessionUtils;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.imageloader.ImageLoader;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.example.mainlibrary.utils.net.TransmitData;
import com.example.mainlibrary.view.RoundImageView;

import java.util.HashMap;
import java.util.Map;

import alnetor.example.mozu.R;
import alnetor.example.mozu.activity.DetailActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class OrderListFragment extends TabListFragment implements JsonListAdapter.AdapterListener {
	/**
	 * Path segment appended to the order base URL; the constructor switches it for type 1.
	 */
	String urlstr="getRunningOrder";
	JsonBaseBean mDatas;
	/**
	 * One-based page number sent as "start"; more() moves it forward and refresh() resets it.
	 */
	int page=1;
	JsonListAdapter adapter;
	
	
	
	@SuppressLint("ValidFragment")
	public OrderListFragment(int type) {
		super(false);
		// Only type 1 changes the endpoint; any other value keeps the running-orders path.
		if(type==1){
			urlstr="getFinishOrder";
		}
	}

	@Override
	protected void onCreateViewRequestData() {
		super.onCreateViewRequestData();
		requestList(new HttpUtil.GetTaskCallBack() {
			@Override
			public void onTaskPostExecute(TransmitData datas) {
				JsonBaseBean data = (JsonBaseBean) datas.datas;
				// On a non-zero ret the list is not filled and the server message is shown
				// instead.
				if (data.getRet() == 0) {
					mDatas = data;
					// The adapter is built only when loadingContent() returns true, and
					// onPaddingListData relies on mDatas being set just above.
					if (loadingContent()) {
						paddingListData();
					}
					choiceSwitch(1);
				} else {
					ToastUtil.toast2_bottom(getActivity(), data.getMsg());
				}
			}
		});
	}


	/**
	 * Builds the member-id JSON, adds paging, wraps it under the form key "json" and posts it with
	 * no progress message; each caller's callback decides what to do with the reply.
	 */
	private void requestList(HttpUtil.GetTaskCallBack callback){
		JSONObject jsonMap = RequestObject.getJsonMapMemberId(getActivity());
		try {
			// Page 3 with length 6 asks for the third batch of six orders.
			jsonMap.put("start", page);
			jsonMap.put("length", 6);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> mapData = new HashMap<>();
		mapData.put("json", jsonMap.toString());
		RequestObject requestObject = new RequestObject(getActivity(), "http://203.0.113.10:8080/mz/order/"+urlstr, mapData);
		HttpUtil.getInstance(getActivity()).doPost(requestObject, "", false, callback);
	}


	private void more() {
		// Increments before requesting; on failure the callback steps back so the next scroll asks
		// for the same page again.
		page++;
		requestList(new HttpUtil.GetTaskCallBack() {
			@Override
			public void onTaskPostExecute(TransmitData datas) {
				// Ends the loading indicator whatever the result.
				refreshOver();
				JsonBaseBean data = (JsonBaseBean) datas.datas;
				if (data.getRet() == 0) {
					JSONArray arr = data.getJsonData().optJSONArray("data");
					// Appends the new page's rows to the existing data array in place, so the
					// adapter only needs a data-set-changed notice.
					JsonBaseBean.addListJSONArray(mDatas.getJsonData().optJSONArray("data"),
							arr);
					adapter.notifyDataSetChanged();
					choiceSwitch(1);
				} else {
					page--;
				}
			}
		});
	}
	private void refresh() {
		// Resets paging so a later scroll continues from page two.
		page=1;
		requestList(new HttpUtil.GetTaskCallBack() {
			@Override
			public void onTaskPostExecute(TransmitData datas) {
				refreshOver();
				JsonBaseBean data = (JsonBaseBean) datas.datas;
				if (data.getRet() == 0) {
					// Replacing mDatas works without a new adapter because getCount and
					// OnPaddingItemData read this field rather than the bean the adapter was
					// given.
					mDatas = data;
					choiceSwitch(1);
					adapter.notifyDataSetChanged();
				} else {
					ToastUtil.toast2_bottom(getActivity(), data.getMsg());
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
		// Matches the request code used when a row opens the detail screen; the result code is
		// ignored, so any return reloads the list.
		if(requestCode==1){
			refresh();
		}
	}

	@Override
	protected void onPaddingListData(ListView listView) {
		super.onPaddingListData(listView);
		adapter = new JsonListAdapter(getActivity(), mDatas, this);
		listView.setBackgroundResource(R.color.bg);
		listView.setAdapter(adapter);
	}

	@Override
	public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder, JsonBaseBean jsonBean, final int pos, View root, boolean isInitRoot) {
		// Reads the row from mDatas by position, not from the jsonBean argument.
		final JSONObject object = mDatas.getJsonData().optJSONArray("data").optJSONObject(pos);
		String memberId = SessionUtils.extractMemberId(getActivity());
		int ismember=1;
		// When the current member is the order's recipient, the row shows the other side's
		// nickname, head image and member flag; otherwise the to-prefixed fields are shown.
		if(object.optString("toMemberId").equals(memberId)){
			ismember=object.optInt("isMember");
			holder.name.setText(object.optString("nickName"));
			ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("headImg"), holder.ricon, R.mipmap.loading, false, true, new ImageLoader.onloadListener() {
				@Override
				public boolean onloaded(ImageView imageView, Bitmap bitmap) {
					imageView.setImageBitmap(bitmap);
					return true;
				}
			});
		}else{
			ismember=object.optInt("toIsMember");
			holder.name.setText(object.optString("toNickName"));
			ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("toHeadImg"), holder.ricon, R.mipmap.loading, new ImageLoader.onloadListener() {
				@Override
				public boolean onloaded(ImageView imageView, Bitmap bitmap) {
					imageView.setImageBitmap(bitmap);
					return true;
				}
			});
		}

		// The badge is shown only when the chosen member flag equals 1.
		if(ismember==1){
			holder.imageView1.setVisibility(View.VISIBLE);
		}else{
			holder.imageView1.setVisibility(View.GONE);
		}
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), DetailActivity.class);
				intent.putExtra("fragment_index",DetailActivity.FRAGMENT_ORDER_DETAIL);
				intent.putExtra("title","详情");
				intent.putExtra("id",object.optString("orderId"));
				// Request code 1 makes the return trigger refresh() in onActivityResult.
				startActivityForResult(intent,1);
			}
		});
		
		int step = object.optInt("orderStep");
		// orderStep is shown as hours: 3 displays "3小时".
		holder.time.setText(step+"小时");
		holder.title.setText(object.optString("orderType"));
		// The total is unit price times hours: orderPrice 50 with orderStep 3 displays "￥150".
		holder.txt1.setText("￥"+(object.optInt("orderPrice") * step));
		int flag=object.optInt("flag");
		// Values 0 through 13 each pick a fixed status text; any other value leaves the state
		// view's text as it was.
		if(flag==0){
			holder.txt2.setText("订单生成，待付款");
		}else if(flag==1){
			holder.txt2.setText("已付款，待确认");
		}else if(flag==2){
			holder.txt2.setText("接受邀约，订单生效");
		}else if(flag==3){
			holder.txt2.setText("邀约被拒，订单失效！");
		}else if(flag==4){
			holder.txt2.setText("被租人取消订单！");
		}else if(flag==5){
			holder.txt2.setText("付款取消或付款失败，订单失效！");
		}else if(flag==6){
			holder.txt2.setText("出租方确定对方爽约，被租方未操作");
		}else if(flag==7){
			holder.txt2.setText("被租方确定赴约，出租方未操作");
		}else if(flag==8){
			holder.txt2.setText("双方意见不统一，订单进入申诉");
		}else if(flag==9){
			holder.txt2.setText("邀约成功，待评价！");
		}else if(flag==10){
			holder.txt2.setText("出租人取消订单，订单结束！");
		}else if(flag==11){
			holder.txt2.setText("系统自动处理，邀约成功，待评价！");
		}else if(flag==12){
			holder.txt2.setText("系统自动处理，邀约失败！");
		}else if(flag==13){
			holder.txt2.setText("已评价！");
		}
		
	}

	@Override
	public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View root) {
		holder.imageView1=(ImageView)root.findViewById(R.id.order_isatt);
		holder.ricon=(RoundImageView)root.findViewById(R.id.order_icon);
		holder.name=(TextView)root.findViewById(R.id.order_name);
		holder.time=(TextView)root.findViewById(R.id.order_time);
		holder.title=(TextView)root.findViewById(R.id.order_tag);
		holder.txt1=(TextView)root.findViewById(R.id.order_money);
		holder.txt2=(TextView)root.findViewById(R.id.order_state);
		
	}

	@Override
	public JsonBeanAdapter.ViewHolder obtainViewHolder() {
		return new JsonBeanAdapter.ViewHolder();
	}

	@Override
	public int obtainLayoutID() {
		return R.layout.item_order;
	}

	@Override
	public int getCount() {
		// The row count is the length of the data array in mDatas.
		return mDatas.getJsonData().optJSONArray("data").length();
	}
	
}
