/*
 * Shows server-supplied cancellation reasons as tappable rows and submits the chosen one to cancel
 * an order. onCreateViewRequestData reads the order id and the isme flag from the intent, then
 * getList fetches the reasons; on success initViews builds one TextView per reason. A tap
 * highlights that row via reStatus and stores its text in memo. The top-bar button picks the
 * endpoint by isme: cancelOrderByToMemberId when true, otherwise cancelOrderByMemberId. Both send
 * orderId and cancelMemo on top of the member-id JSON and finish with RESULT_OK when ret is 0.
 */
package alnetor.example.mozu.fragment.member.order;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.example.mainlibrary.utils.net.TransmitData;

import java.util.HashMap;
import java.util.Map;

import alnetor.example.mozu.R;
import alnetor.example.mozu.activity.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CancelOrderFragment extends LoadingFragment {
	public CancelOrderFragment() {
		super(false);
	}

	/**
	 * Kept as a field because initViews runs later from the network callback and looks up the
	 * container in it.
	 */
	View root;

	@Override
	public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_cancel_order, container, false);
		((BaseActivity) getActivity()).getTopBar().getOperationRightView1(R.mipmap.ok, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isme) {
					cancelOrderByToMemberId();
				} else {
					cancelOrderByMemberId();
				}
			}
		});
		return root;
	}

	/**
	 * Rows in the same order as the reasons array, so a row's index equals its reason's position.
	 */
	View views[];

	private void initViews(JsonBaseBean baseBean) {
		LinearLayout layout = (LinearLayout) root.findViewById(R.id.cancel_layout);
		JSONArray array = baseBean.getJsonData().optJSONArray("data");
		// Sized to the reply so reStatus can index a row by its position.
		views = new View[array.length()];
		for (int i = 0; i < array.length(); i++) {
			TextView textView = new TextView(getActivity());
			textView.setTextColor(getResources().getColor(R.color.txt_nomal));
			textView.setPadding(10, 10, 10, 10);
			final String desc = array.optJSONObject(i).optString("templateDesc");
			textView.setText(desc);
			final int pos = i;
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					reStatus(pos);
					// Overwritten on every tap, so the last tapped reason is the one sent.
					memo = desc;
				}
			});
			layout.addView(textView);
			views[i] = textView;
		}
	}

	/**
	 * Resets every row to white, then highlights only pos; e.g. tapping row 2 after row 0 turns
	 * row 0 white and row 2 bg.
	 */
	private void reStatus(int pos) {
		for (View view : views) {
			view.setBackgroundResource(R.color.white);
		}
		views[pos].setBackgroundResource(R.color.bg);
	}

	@Override
	protected void onCreateViewRequestData() {
		super.onCreateViewRequestData();
		id = getActivity().getIntent().getStringExtra("id");
		// Defaults to false when the extra is absent, which selects cancelOrderByMemberId on
		// confirm.
		isme = getActivity().getIntent().getBooleanExtra("isme", false);
		getList();
	}

	boolean isme;
	String id;

	private void getList() {
		RequestObject object = new RequestObject(getActivity(), "http://203.0.113.10:8080/mz/order/getCancelDesc", null);
		HttpUtil.getInstance(getActivity()).doPost(object, "", true, new HttpUtil.GetTaskCallBack() {
			@Override
			public void onTaskPostExecute(TransmitData datas) {
				JsonBaseBean data = (JsonBaseBean) datas.datas;
				if (data.getRet() == 0) {
					if (loadingContent()) {
						initViews(data);
					}
				} else {
					ToastUtil.toast2_bottom(getActivity(), data.getMsg());
				}
			}
		});
	}

	/**
	 * Null until a reason row is tapped.
	 */
	String memo;

	private void cancelOrderByMemberId() {
		// Starts from the helper's member-id object and adds the order fields to it.
		JSONObject params = RequestObject.getJsonMapMemberId(getActivity());
		try {
			params.put("orderId", id);
			params.put("cancelMemo", memo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> param = new HashMap<String, String>();
		param.put("json", params.toString());
		RequestObject object = new RequestObject(getActivity(), "http://203.0.113.10:8080/mz/order/cancelOrderByMemberId", param);
		HttpUtil.getInstance(getActivity()).doPost(object, "正在提交", true, new HttpUtil.GetTaskCallBack() {
			@Override
			public void onTaskPostExecute(TransmitData datas) {
				JsonBaseBean data = (JsonBaseBean) datas.datas;
				ToastUtil.toast2_bottom(getActivity(), data.getMsg());
				if (data.getRet() == 0) {
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				}
			}
		});
	}

	/**
	 * Builds the same parameters as cancelOrderByMemberId and differs only in the endpoint it
	 * posts to.
	 */
	private void cancelOrderByToMemberId() {
		JSONObject params = RequestObject.getJsonMapMemberId(getActivity());
		try {
			params.put("orderId", id);
			params.put("cancelMemo", memo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> param = new HashMap<String, String>();
		param.put("json", params.toString());
		RequestObject object = new RequestObject(getActivity(), "http://203.0.113.10:8080/mz/order/cancelOrderByToMemberId", param);
		HttpUtil.getInstance(getActivity()).doPost(object, "正在提交", true, new HttpUtil.GetTaskCallBack() {
			@Override
			public void onTaskPostExecute(TransmitData datas) {
				JsonBaseBean data = (JsonBaseBean) datas.datas;
				ToastUtil.toast2_bottom(getActivity(), data.getMsg());
				if (data.getRet() == 0) {
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				}
			}
		});
	}
}
