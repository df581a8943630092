/*
 * Runs a registration form with phone, password and captcha fields. The get-code button needs a
 * non-empty phone, restarts its countdown and posts a captcha request, then toasts the server's
 * message. The register button checks that the three fields are non-empty and posts a registration
 * request, and a reply with ret 0 closes the hosting activity.
 */
package alnetor.example.mozu.fragment.member.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.example.mainlibrary.utils.net.TransmitData;

import java.util.HashMap;
import java.util.Map;

import alnetor.example.mozu.R;
import alnetor.example.mozu.view.TimerButton;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends LoadingFragment {
	
	public RegisterFragment() {
		super(true);
	}
	@Override
	public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_register, container, false);
		// Declared final because the click listeners capture it.
		final TimerButton codeBtn = (TimerButton)root.findViewById(R.id.register_code_get);
		final EditText phone = (EditText)root.findViewById(R.id.register_phone);
		codeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone1 = phone.getText().toString().trim();
				if(phone1.equals("")){
					ToastUtil.toast2_bottom(getActivity(), "请输入手机号");
				}else{
					// The countdown restarts before the request is sent, so it runs whatever the
					// server replies.
					codeBtn.restartCount();
					sendCode(phone1);
				}
			}
		});
		final EditText pwd = (EditText)root.findViewById(R.id.register_pwd);
		final EditText code = (EditText)root.findViewById(R.id.register_code);
		
		root.findViewById(R.id.register_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone1 = phone.getText().toString().trim();
				String pwd1 = pwd.getText().toString().trim();
				String code1 = code.getText().toString().trim();
				// Fields are checked in the order phone, password, captcha, and only the first
				// empty one is reported.
				if(phone1.equals("")){
					ToastUtil.toast2_bottom(getActivity(), "请输入手机号");
				}else if(pwd1.equals("")){
					ToastUtil.toast2_bottom(getActivity(), "请输入密码");
				}else if(code1.equals("")){
					ToastUtil.toast2_bottom(getActivity(), "请输入验证码");
				}else{
					register(phone1, pwd1, code1);
				}
			}
		});
		return root;
	}
	
	private void sendCode(String content) {
		// memberAccount 手机号码
		JSONObject json = new JSONObject();
		try {
			json.put("memberAccount", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> sourceMap = new HashMap<String, String>();
		sourceMap.put("json", json.toString());

		RequestObject request = new RequestObject(getActivity(), "http://203.0.113.10:8080/mz/member/sendCaptcha", sourceMap);
		HttpUtil.getInstance(getActivity()).doPost(request, "正在发送短信...", true, new HttpUtil.GetTaskCallBack() {

			@Override
			public void onTaskPostExecute(TransmitData datas) {
				JsonBaseBean data = (JsonBaseBean) datas.datas;
				ToastUtil.toast2_bottom(getActivity(), data.getMsg());
			}

		});
	}
	
	/**
	 * Sends the credentials together with fixed type, app and recommend fields. Here sex is an
	 * empty string, whereas Register3Fragment sends an int.
	 */
	private void register(String phone, String pwd, String code) {
		JSONObject json = new JSONObject();
		try {
			json.put("accreditAccount", phone);
			json.put("password", pwd);
			json.put("captcha", code);
			json.put("type", "0");
			json.put("appId", "0");
			json.put("appName", "tcyy");
			json.put("downType", "0");
			json.put("recommendId", "0");
			json.put("sex", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Unlike sendCode, this request starts from the common parameter map returned by
		// RequestObject.getParamsMap and then adds the JSON under "json".
		Map<String, String> sourceMap = RequestObject.getParamsMap(getActivity());
		sourceMap.put("json", json.toString());
		RequestObject request = new RequestObject(getActivity(), "http://203.0.113.10:8080/mz/member/regMember", sourceMap);
		HttpUtil.getInstance(getActivity()).doPost(request, "正在注册", true, new HttpUtil.GetTaskCallBack() {

			@Override
			public void onTaskPostExecute(TransmitData datas) {
				JsonBaseBean data = (JsonBaseBean) datas.datas;
				// A ret of 0 means success and finishes the hosting activity, and the server
				// message is toasted in both branches.
				if(data.getRet() == 0){
					getActivity().finish();
					ToastUtil.toast2_bottom(getActivity(), data.getMsg());
				}else{
					ToastUtil.toast2_bottom(getActivity(), data.getMsg());
				}
			}

		});
	}

}
