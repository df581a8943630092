/*
 * Lets the user pick up to three tags from a server-supplied list, add free text, and submit them
 * as a comment on an order. getData fetches the tag list into array and then calls
 * loadingContent(); the view setup wraps array in ITagBaseAdapter for the TagCloudLayout. Touching
 * a tag toggles it in both the shared data list and the adapter's mcheck flags, and checkData
 * enforces the limit of three. The top-bar confirm button calls postData, which joins the chosen
 * tags with commas, posts them with the order id taken from the activity intent, and finishes the
 * activity with RESULT_OK when ret is 0.
 */
package alnetor.example.mozu.fragment.member.order;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.common.SessionUtils;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.example.mainlibrary.utils.net.TransmitData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import alnetor.example.mozu.R;
import alnetor.example.mozu.activity.BaseActivity;
import alnetor.example.mozu.view.tag.TagCloudLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddImpressFragment extends LoadingFragment {
	public AddImpressFragment() {
		super(false);
	}

	/**
	 * Holds the free text sent as commentText; it is trimmed before sending and may be empty.
	 */
	EditText editText;

	@Override
	public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_add_impress, container, false);
		editText = (EditText) root.findViewById(R.id.impress_edit);
		((BaseActivity) getActivity()).getTopBar().getOperationRightView3("确认", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				postData();
			}
		});
		// Recreated on every view creation, so the selection starts empty; it holds the selected
		// tag texts in the order they were picked.
		data = new ArrayList<>();
		TagCloudLayout tagCloudLayout = (TagCloudLayout) root.findViewById(R.id.item_fb_tag);
		// The adapter sizes mcheck from array.length() when it is built, so array must already
		// hold the fetched list here; getData assigns it before calling loadingContent().
		ITagBaseAdapter adapter = new ITagBaseAdapter(this.getActivity(), array);
		tagCloudLayout.setAdapter(adapter);
		return root;
	}

	@Override
	protected void onCreateViewRequestData() {
		super.onCreateViewRequestData();
		getData();
	}

	private void postData() {
		// With no tag selected, only a toast is shown and no request is sent.
		if (data != null && data.size() > 0) {
			String tagStr = "";
			// Joins the tags with commas only between items, e.g. ["A","B","C"] becomes "A,B,C".
			for (int i = 0; i < data.size(); i++) {
				tagStr += data.get(i);
				if (i < data.size() - 1) {
					tagStr += ",";
				}
			}
			JSONObject params = new JSONObject();
			try {
				params.put("orderId", getActivity().getIntent().getStringExtra("id"));
				params.put("appraiseDesc", tagStr);
				params.put("commentMemberId", SessionUtils.extractMemberId(getActivity()));
				params.put("commentText", editText.getText().toString().trim());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Map<String, String> param = new HashMap<String, String>();
			param.put("json", params.toString());
			RequestObject object = new RequestObject(getActivity(), "http://203.0.113.10:8080/mz/comment/saveComment", param);
			HttpUtil.getInstance(getActivity()).doPost(object, "", true, new HttpUtil.GetTaskCallBack() {
				@Override
				public void onTaskPostExecute(TransmitData datas) {
					JsonBaseBean data = (JsonBaseBean) datas.datas;
					ToastUtil.toast2_bottom(getActivity(), data.getMsg());
					// Only ret 0 closes the screen; any other value leaves it open after the
					// message toast.
					if (data.getRet() == 0) {
						getActivity().setResult(Activity.RESULT_OK);
						getActivity().finish();
					}
				}
			});


		} else {
			ToastUtil.toast2_bottom(getActivity(), "请至少选择一个标签");
		}
	}

	/**
	 * Tag objects from the server; each one's titleDesc is the text shown on its button.
	 */
	JSONArray array;

	ArrayList<String> data;

	/**
	 * On a non-zero ret only a toast is shown and array is left unchanged.
	 */
	private void getData() {
		RequestObject object = new RequestObject(getActivity(), "http://203.0.113.10:8080/mz/title/listTitle", null);
		HttpUtil.getInstance(getActivity()).doPost(object, "", false, new HttpUtil.GetTaskCallBack() {
			@Override
			public void onTaskPostExecute(TransmitData datas) {
				JsonBaseBean data = (JsonBaseBean) datas.datas;
				if (data.getRet() == 0) {
					array = data.getJsonData().optJSONArray("data");
					if(loadingContent()){

					}
				} else {
					ToastUtil.toast2_bottom(getActivity(), data.getMsg());
				}
			}
		});
	}

	/**
	 * Recomputed by checkData right before each attempted add, so it reflects the current
	 * selection size.
	 */
	boolean canAddTag = true;

	// At most three tags may be selected
	private void checkData() {
		// With 3 tags selected the add is refused; with 2 it is allowed, which brings the count to
		// 3.
		if (data.size() >= 3) {
			canAddTag = false;
		} else {
			canAddTag = true;
		}
	}

	public class ITagBaseAdapter extends BaseAdapter {

		private Context mContext;
		private JSONArray mList;

		public ITagBaseAdapter(Context context, JSONArray list) {
			this.mContext = context;
			mList = list;
			init();
		}

		/**
		 * One flag per list position, 1 for selected and 0 for not, kept in step with the texts
		 * stored in data.
		 */
		int[] mcheck;

		private void init() {
			mcheck = new int[mList.length()];
		}

		@Override
		public int getCount() {
			return mList.length();
		}

		@Override
		public Object getItem(int position) {
			return mList.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.tagview, null);
				holder = new ViewHolder();
				holder.tagBtn = (Button) convertView.findViewById(R.id.tag_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Captured by the touch listener below, so add and remove in data work on this exact
			// string.
			final String text = mList.optJSONObject(position).optString("titleDesc");
			holder.tagBtn.setText(text);
			// Styling is reapplied from mcheck on every bind because a recycled convertView may
			// carry another tag's colors.
			if (mcheck[position] == 1) {
				holder.tagBtn.setBackgroundResource(R.drawable.layout_them_bg);
				holder.tagBtn.setTextColor(getResources().getColor(R.color.white));
			} else {

				holder.tagBtn.setTextColor(getResources().getColor(R.color.gray4));
				holder.tagBtn.setBackgroundResource(R.drawable.login_btn_gray);
			}
			convertView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {

					// Returning false leaves the touch unconsumed.
					return false;
				}
			});
			holder.tagBtn.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					// Only ACTION_DOWN toggles, so one press flips the state once; returning false
					// still lets the button handle the rest of the gesture.
					if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
						int state = mcheck[position];
						if (state == 0) {
							checkData();
							if (canAddTag) {
								data.add(text);
								mcheck[position] = 1;
							} else {
								ToastUtil.toast2_bottom(getActivity(), "最多只能选择3项哦");
							}
						} else {
							mcheck[position] = 0;
							data.remove(text);
						}
						// Rebinds every tag so the colors match the updated mcheck flags.
						notifyDataSetChanged();
					}

					return false;
				}
			});
			return convertView;
		}

		private class ViewHolder {
			Button tagBtn;
		}
	}
}
