/*
 * Runs the last registration step, where the user supplies an avatar, a nickname, a sex and a
 * password typed twice, while the phone number and captcha come from the hosting activity's intent
 * extras. Picking an avatar goes through a permission check, then the superclass picker, then
 * doAfterGetBitPath, which starts a crop with request code 200, and onActivityResult shows the
 * cropped image. The fields photoStr and sex are shared between the form callbacks, check() and
 * register(). A successful registration triggers a login with the same password, and that login
 * then signs in to the NIM SDK with the returned member id and yxToken.
 */
package alnetor.example.mozu.fragment.member.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.mainlibrary.fragment.UpLoadingBitmapFragment;
import com.example.mainlibrary.utils.common.CompressImage;
import com.example.mainlibrary.utils.common.SessionUtils;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.example.mainlibrary.utils.net.TransmitData;
import com.netease.nim.uikit.cache.DataCacheManager;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import jiaoshi11.lian.com.dialoglibrary.ActionSheetDialog;

import alnetor.example.mozu.DemoCache;
import alnetor.example.mozu.R;
import alnetor.example.mozu.activity.BaseActivity;
import alnetor.example.mozu.activity.DetailActivity;
import alnetor.example.mozu.config.preference.Preferences;
import alnetor.example.mozu.config.preference.UserPreferences;
import alnetor.example.mozu.view.RoundImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class Register3Fragment extends UpLoadingBitmapFragment {
	RoundImageView icon;
	Button btn;
	
	EditText nameTxt, mmTxt1, mmTxt2;
	TextView sexTxt;
	
	/**
	 * Filled from the intent extras each time the view is created, then sent unchanged as the
	 * captcha (code) and as the account (phone) in the requests.
	 */
	String code;
	String phone;
	public Register3Fragment(){
		super(true);
	}
	
	@Override
	public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		phone = getActivity().getIntent().getStringExtra("phone");
		code = getActivity().getIntent().getStringExtra("code");
		((BaseActivity) getActivity()).SettingTopHide(false);
		View root = inflater.inflate(R.layout.fragment_register3, container, false);

		root.findViewById(R.id.login_back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		root.findViewById(R.id.register_bottom_txt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), DetailActivity.class);
				intent.putExtra("fragment_index", DetailActivity.FRAGMENT_WEB);
				intent.putExtra("title", "陌租用户协议");
				intent.putExtra("url_id", "http://203.0.113.10:8080/mz/h5/protocol");
				startActivity(intent);
			}
		});
		
		icon = (RoundImageView)root.findViewById(R.id.register3_photo);
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 101 is for storage and 100 is for the camera, and both must match
				// onRequestPermissionsResult, which retries the same action once the user grants
				// access.
				new ActionSheetDialog(getActivity()).builder().addSheetItem("相册", 
						ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								if (ContextCompat.checkSelfPermission(getActivity(),
										Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
									requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
											101);
								} else {
									intentPictureSelect();
								}
							}
						}).addSheetItem("相机", 
						ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								if (ContextCompat.checkSelfPermission(getActivity(),
										Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
									requestPermissions(new String[] { Manifest.permission.CAMERA }, 100);
								} else {
									intentPicturesTake();
								}
							}
						}).show();
			}
		});
		btn = (Button)root.findViewById(R.id.register3_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
		
		nameTxt = (EditText)root.findViewById(R.id.register3_name);
		mmTxt1 = (EditText)root.findViewById(R.id.register3_mm1);
		mmTxt2 = (EditText)root.findViewById(R.id.register3_mm2);
		// Each of the three watchers re-runs check() after every edit, so the submit button's
		// state follows the current text.
		nameTxt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable editable) {
				check();
			}
		});
		mmTxt1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable editable) {
				check();
			}
		});
		mmTxt2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable editable) {
				check();
			}
		});
		sexTxt = (TextView)root.findViewById(R.id.register3_sex);
		root.findViewById(R.id.register3_sex_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ActionSheetDialog(getActivity()).builder()
				.setTitle("注册成功后，性别不可修改")
				.addSheetItem("男", 
						ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								sexTxt.setText("男");
								// 1 stands for the first item and 0 for the second, and the
								// initial -1 means no choice yet, which keeps check() from
								// enabling the button.
								sex = 1;
								check();
							}
						}).addSheetItem("女",
						ActionSheetDialog.SheetItemColor.Red,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								sexTxt.setText("女");
								sex = 0;
								check();
							}
						}).show();
			}
		});
		return root;
	}

	
	/**
	 * Enables the submit button only when a photo path exists, a sex is chosen and all three
	 * trimmed texts are non-empty; it does not compare the two passwords, because register() does
	 * that. For example, a nickname of only spaces trims to "" and leaves the button gray.
	 */
	private void check(){
		String name = nameTxt.getText().toString().trim();
		String mm1 = mmTxt1.getText().toString().trim();
		String mm2 = mmTxt2.getText().toString().trim();
		if(photoStr == null || sex <= -1 || name.length() <= 0 || mm1.length() <= 0 || mm2.length() <= 0){
			btn.setClickable(false);
			btn.setBackgroundResource(R.drawable.login_btn_gray);
		}else{
			btn.setClickable(true);
			btn.setBackgroundResource(R.drawable.layout_them_bg);
		}
	}
	

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// an interrupted permission request delivers no results
		if (grantResults.length == 0) {
			return;
		}
		// Each request asks for a single permission, so only the first grant result is read.
		if (requestCode == 100 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			intentPicturesTake();
		} else if (requestCode == 101 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			intentPictureSelect();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 200 is the crop request from doAfterGetBitPath, and on success the cropped image has
		// been written to the file at photoStr, so it is decoded from that path.
		if (200 == requestCode && resultCode == Activity.RESULT_OK) {
			Bitmap bitmap = CompressImage.getBitmapFromPath(photoStr, getActivity());
			icon.setImageBitmap(bitmap);
			check();
		} else if (200 == requestCode && resultCode == Activity.RESULT_CANCELED) {
			// When the crop is cancelled, the copied path is dropped so the next check() treats
			// the photo as missing.
			photoStr = null;
		}
	}
	String photeos;
	/**
	 * Path of the avatar file, which stays null until a picture is picked. It is read by check(),
	 * onActivityResult and register().
	 */
	String photoStr;
	@Override
	public void doAfterGetBitPath(String pathstr) {
		// The crop intent below uses this returned path as both its input and its output.
		photoStr = CompressImage.copy(pathstr);
		Uri uri = Uri.fromFile(new File(photoStr));

		// crop the copied picture to a square and write it back over the copy
		Intent intent = new Intent();
		intent.setAction("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		// Because the output URI is the input URI, the crop overwrites that same file, and
		// onActivityResult reads it back through photoStr.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("return-data", true);
		// Request code 200 must match the check in onActivityResult.
		startActivityForResult(intent, 200);
	}
	
	
	/**
	 * Shared with the sex picker and check(): -1 means unset, 1 and 0 are the two choices, and the
	 * value is sent as an int in the registration JSON.
	 */
	int sex = -1;
	/**
	 * Rejects mismatched passwords locally, then posts the form as multipart data, with the JSON
	 * under the "json" key and the avatar under "file". The server message is toasted whatever the
	 * outcome, and a ret of 0 chains into login() with the password just used.
	 */
	private void register(){
		final String pwd1 = mmTxt1.getText().toString().trim();
		final String pwd2 = mmTxt2.getText().toString().trim();
		// Comparison is after trimming, so "abc" and "abc " count as equal.
		if(!pwd1.equals(pwd2)){
			ToastUtil.toast2_bottom(getActivity(), "输入密码不一致");
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("accreditAccount", phone);
			json.put("password", pwd1);
			json.put("captcha", code);
			json.put("nickName", nameTxt.getText().toString().trim());
			json.put("sex", sex);
			json.put("recommendId", "944943086518272");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> sourceMap = new HashMap<String, String>();
		sourceMap.put("json", json.toString());
		final RequestObject request = new RequestObject(getActivity(), "http://203.0.113.10:8080/mz/member/regMember", sourceMap);
		// Double-brace initialisation builds a one-entry map that holds the avatar file at
		// photoStr.
		HttpUtil.getInstance(getActivity()).doPostFile(new HashMap<String, File>() {
			{
				put("file", new File(photoStr));
			}
		}, request, "正在注册...", true, new HttpUtil.GetTaskCallBack() {

			@Override
			public void onTaskPostExecute(TransmitData datas) {
				JsonBaseBean data = (JsonBaseBean) datas.datas;
				ToastUtil.toast2_bottom(getActivity(), data.getMsg());
				if(data.getRet() == 0){
					login(pwd1);
				}
			}

		});
	}
	/**
	 * Logs in with the new account and saves the session. Device type "0" and an empty push token
	 * are sent.
	 */
	private void login(String mm1){
		JSONObject json = new JSONObject();
		try {
			json.put("accreditAccount", phone);
			json.put("password", mm1);
			// 0 陌租设备类型
			json.put("type", "0");
			// 推送令牌
			json.put("token", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Map<String, String> sourceMap = new HashMap<String, String>();
		sourceMap.put("json", json.toString());

		RequestObject request = new RequestObject(getActivity(), "http://203.0.113.10:8080/mz/login", sourceMap);
		HttpUtil.getInstance(getActivity()).doPost(request, "正在登录", true, new HttpUtil.GetTaskCallBack() {

			@Override
			public void onTaskPostExecute(TransmitData datas) {
				JsonBaseBean data = (JsonBaseBean) datas.datas;
				if (data.getRet() == 0) {
					// On success, the memberId and accreditAccount inside the response's "data"
					// object are stored in the session, and that same object is passed to
					// loginChat(). On failure, only the server message is shown.
					JSONObject json = data.getJsonData().optJSONObject("data");
					SessionUtils.storeMemberId(getActivity(), json.optString("memberId"));
					SessionUtils.storeData(getActivity(), "accreditAccount", json.optString("accreditAccount"));
					loginChat(data.getJsonData().optJSONObject("data"));
				} else {
					ToastUtil.toast2_bottom(getActivity(), data.getMsg());
				}
			}
		});
	}
	
	/**
	 * Signs in to the NIM SDK using the memberId as the account and yxToken as the token, both
	 * read with optString.
	 */
	public void loginChat(JSONObject json) {
		final String account = json.optString("memberId");
		final String token = json.optString("yxToken");
        AbortableFuture<LoginInfo> loginRequest = NIMClient.getService(AuthService.class).login(new LoginInfo(account, token));
        loginRequest.setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
            	// The account is cached and the credentials are saved before the notification
            	// settings are applied.
            	DemoCache.setAccount(account);  
                saveLoginInfo(account, token);

                // 初始化消息提醒配置
                NIMClient.toggleNotification(UserPreferences.getNotificationToggle());
                // A default status-bar config is saved on first use, so the update call below
                // receives a stored config.
                if (UserPreferences.getStatusConfig() == null) {
                    UserPreferences.setStatusConfig(DemoCache.getNotificationConfig());
                }
                NIMClient.updateStatusBarNotificationConfig(UserPreferences.getStatusConfig());
                DataCacheManager.buildDataCacheAsync();

                // RESULT_OK tells the caller that both registration and the chat login succeeded,
                // and only this path finishes the activity.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
            

            @Override
            public void onFailed(int code) {
                // Codes 302 and 404 are reported as bad credentials, and any other code as a
                // generic login failure.
                if (code == 302 || code == 404) {
					Log.e("===", "账号密码错误");
					ToastUtil.toast2_bottom(getActivity(), "云信账号密码错误");
                } else {
					Log.e("===", "登录失败");
					ToastUtil.toast2_bottom(getActivity(), "云信登录失败");
                }
            }

            @Override
            public void onException(Throwable exception) {
				ToastUtil.toast2_bottom(getActivity(), "云信登录失败");
            }
        });

	}
	/**
	 * Persists the NIM account and token through Preferences.
	 */
	private void saveLoginInfo(final String account, final String token) {
        Preferences.saveUserAccount(account);
        Preferences.saveUserToken(token);
    }
}
