/*
 * Chat panel action for sending a gift to the current chat partner. The first click fetches the
 * gift list and caches the raw response, and later clicks reuse it for the popup. Picking a gift
 * asks for confirmation and posts a send request. On success it closes the popup and sends a
 * custom gift message into the session.
 */
package alnetor.example.mozu.session.action;

import android.view.Gravity;
import android.view.View;

import com.example.mainlibrary.utils.common.SessionUtils;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.example.mainlibrary.utils.net.TransmitData;
import com.netease.nim.uikit.session.actions.BaseAction;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

import jiaoshi11.lian.com.dialoglibrary.AlertDialog;

import alnetor.example.mozu.R;
import alnetor.example.mozu.pop.GiftPop1;
import alnetor.example.mozu.session.extension.GiftAttachment;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftAction extends BaseAction {
	/**
	 * Built on first display and then reused, so it keeps the gift list it was created with.
	 */
	GiftPop1 pop;
	/**
	 * Null until a list request succeeds, and while it is null show() fetches the list instead of
	 * displaying the popup.
	 */
	String mGiftData;
	public GiftAction() {
		super(R.drawable.message_plus_gift_selector, R.string.gift);
	}

	@Override
	public void onClick() {
		show();

	}

	public void show(){
		if(mGiftData == null){
			getGiftList();
		}else
			showPop();
	}
	private void getGiftList(){
		RequestObject request = new RequestObject(getActivity(), "http://203.0.113.1:8080/mz/gift/listGift", null);
		HttpUtil.getInstance(getActivity()).doPostRaw(request, "正在获取礼物列表...", false, new HttpUtil.RawGetTaskCallBack() {
			@Override
			public void onTaskPostExecute(String datas) {
				JsonBaseBean baseBean = new JsonBaseBean();
				baseBean.analysisJson(datas);
				// Any ret other than 0 leaves mGiftData null and toasts the server message, so the
				// next click tries again.
				if(baseBean.getRet() == 0){
					mGiftData = datas;
					showPop();
				}else
					ToastUtil.toast2_bottom(getActivity(),baseBean.getMsg());
			}
		});
	}

	private void showPop(){
		if(pop == null){
			pop = new GiftPop1(getActivity(), mGiftData, new GiftPop1.PopGiftListener() {
				@Override
				public void onItemClick(int pos,final String id,final String money) {
					new AlertDialog(getActivity()).builder()
							.setMsg("你确认花费" + money + "币？")
							.setPositiveButton("确定", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									sendGift(id);
								}
							}).show();
				}
			});
		}
		// The toolbar only supplies the window. Gravity.BOTTOM with zero offsets puts the popup at
		// the bottom of that window.
		pop.showAtLocation((View) getActivity().findViewById(R.id.toolbar), Gravity.BOTTOM,0,0);
	}

	private void sendGift(String id){
		// If a put throws, the error is only logged and the request is still sent with whatever
		// fields were filled.
		JSONObject json = RequestObject.getJsonMapNoMemberId(getActivity());
		try {
			json.put("giftId",id);
			json.put("fromMemberId",SessionUtils.extractMemberId(getActivity()));
			json.put("toMemberId",getAccount());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Map<String,String> param = new HashMap<String,String>();
		param.put("json",json.toString());
		RequestObject request = new RequestObject(getActivity(), "http://203.0.113.1:8080/mz/gift/sendGift", param);
		HttpUtil.getInstance(getActivity()).doPost(request, "正在提交数据...", true, new HttpUtil.GetTaskCallBack() {
			@Override
			public void onTaskPostExecute(TransmitData datas) {
				JsonBaseBean data = (JsonBaseBean) datas.datas;
				ToastUtil.toast2_bottom(getActivity(), data.getMsg());
				// The toast appears on every response. Only ret 0 closes the popup and turns the
				// returned data object into the gift attachment sent to this chat.
				if (data.getRet() == 0){
					pop.dismiss();
					//赠送成功，发送礼物消息
					JSONObject obj = data.getJsonData().optJSONObject("data");
					GiftAttachment attachment = new GiftAttachment();
					attachment.setId(obj.optString("id"));
					attachment.setGiftName(obj.optString("giftName"));
					attachment.setGiftId(obj.optString("giftId"));
					attachment.setGiftImg(obj.optString("giftImg"));
					attachment.setGiftValue(obj.optString("giftValue"));
					IMMessage message = MessageBuilder.createCustomMessage(getAccount(),
							getSessionType(), attachment);
					sendMessage(message);
				}
			}
		});
	}

}
