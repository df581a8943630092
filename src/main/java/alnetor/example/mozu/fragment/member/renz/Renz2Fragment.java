/*
 * Shows the result of the member's real-name certification. Once the view exists it fetches the
 * stored certification record and fills in the head image, name and ID card number. The action
 * button closes the screen by default. When the record's realStatus is 2 it instead shows the
 * server's memo, relabels the button to resubmit and reopens the certification form.
 */
package alnetor.example.mozu.fragment.member.renz;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.common.SessionUtils;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.imageloader.ImageLoader;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.example.mainlibrary.utils.net.TransmitData;

import java.util.HashMap;
import java.util.Map;

import alnetor.example.mozu.R;
import alnetor.example.mozu.activity.DetailActivity;
import alnetor.example.mozu.view.RoundImageView;

import org.json.JSONObject;

public class Renz2Fragment extends LoadingFragment {
	public Renz2Fragment() {
		super(false);
	}

	View root;
	@Override
	public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		root = inflater.inflate(R.layout.fragment_renz2, container, false);
		// Default action for the button, kept for any realStatus other than 2 and for a reply
		// without a data object.
		root.findViewById(R.id.renz_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		return root;
	}

	/**
	 * Does nothing when the reply has no "data" object, leaving the layout as inflated.
	 */
	private void initData(JsonBaseBean jsonBaseBean){
		JSONObject jsonObject=jsonBaseBean.getJsonData().optJSONObject("data");
		if(jsonObject!=null){
			int status=jsonObject.optInt("realStatus");
			RoundImageView icon=(RoundImageView)root.findViewById(R.id.renz_icon);
			// The head image comes from session data, not from the reply; the "" prefix turns
			// whatever extractData returns into a String.
			ImageLoader.createImageLoader(getActivity()).displayImage("" + SessionUtils.extractData(getActivity(), "headImg"), icon, false, true, new ImageLoader.onloadListener() {
				@Override
				public boolean onloaded(ImageView imageView, Bitmap bitmap) {
					imageView.setImageBitmap(bitmap);
					return true;
				}
			});
			TextView tname=(TextView)root.findViewById(R.id.rz_name);
			tname.setText("姓名："+jsonObject.optString("realName"));
			TextView tnum=(TextView)root.findViewById(R.id.rz_card);
			tnum.setText("身份证："+jsonObject.optString("idCard"));

			Button btn=(Button)root.findViewById(R.id.renz_btn);
			// Status 0 keeps the close behaviour.
			if(status==0){
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity().finish();
					}
				});
			}else if(status==2){
				// For status 2 the server's memo is shown and the button leads back to the first
				// certification step.
				TextView tmsg=(TextView)root.findViewById(R.id.renz_msg);
				tmsg.setText(jsonObject.optString("realMemo"));
				btn.setText("重新提交");
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// finish() only schedules the close, so getActivity() still works for
						// building and starting the next screen.
						getActivity().finish();
						Intent intent=new Intent(getActivity(),DetailActivity.class);
						intent.putExtra("fragment_index",DetailActivity.FRAGMENT_RENZ1);
						intent.putExtra("title","实名认证");
						startActivity(intent);
					}
				});
			}
		}

	}

	@Override
	protected void onCreateViewRequestData() {
		super.onCreateViewRequestData();
		getDatas();
	}

	/**
	 * Posts the member-id JSON under the form key "json" with no progress message. The view is
	 * filled only on ret 0 and when loadingContent() returns true; any other ret shows the server
	 * message as a toast.
	 */
	private void getDatas(){
		JSONObject jsonObject= RequestObject.getJsonMapMemberId(getActivity());
		Map<String,String> dataMap=new HashMap<String, String>();
		dataMap.put("json",jsonObject.toString());
		RequestObject requestObject =new RequestObject(getActivity(), "http://203.0.113.10:8080/mz/certification/getCertification",dataMap);
		HttpUtil.getInstance(getActivity()).doPost(requestObject, "", false, new HttpUtil.GetTaskCallBack() {
			@Override
			public void onTaskPostExecute(TransmitData datas) {
				JsonBaseBean data = (JsonBaseBean) datas.datas;
				if (data.getRet() == 0) {
					if(loadingContent()){
						initData(data);
					}
				} else {
                    ToastUtil.toast2_bottom(getActivity(),data.getMsg());
				}
			}
		});
	}
}
