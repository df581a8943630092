/*
 * Edits one field of the member's profile and saves the whole profile back to the server.
 * onLoadingCreateView reads the current profile, plus the field key, hint and value, from the host
 * activity's intent. It also sizes the input for that field and hooks the top bar's confirm icon
 * to editData. editData checks the text, rebuilds every profile field from the stored profile with
 * the edited one replaced, and posts it. On ret 0 the activity finishes with RESULT_OK.
 */
package alnetor.example.mozu.fragment.member.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.common.SessionUtils;
import com.example.mainlibrary.utils.common.StringUtil;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.example.mainlibrary.utils.net.TransmitData;

import java.util.HashMap;
import java.util.Map;

import alnetor.example.mozu.R;
import alnetor.example.mozu.activity.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改个人资料
 */
public class EditInfoFragment extends LoadingFragment {
    /**
     * key is the profile field being edited, and editData also uses it as the JSON property to
     * overwrite.
     */
    String key, hint, value;
    EditText editText;
    /**
     * Profile as received in the "data" extra. It is the source of every field the member does not
     * change.
     */
    JSONObject objectData;

    public EditInfoFragment() {
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_edit_info, container, false);
        JsonBaseBean ob = new JsonBaseBean();
        // The "data" extra is a full server reply, and its nested "data" object is the profile.
        ob.analysisJson(getActivity().getIntent().getStringExtra("data"));
        objectData = ob.getJsonData().optJSONObject("data");
        ((BaseActivity) getActivity()).getTopBar().getOperationRightView1(R.mipmap.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editData();
            }
        });
        Intent intent = getActivity().getIntent();
        key = intent.getStringExtra("key");
        hint = intent.getStringExtra("hitn");
        value = intent.getStringExtra("value");
        editText = (EditText) root.findViewById(R.id.info_edit);
        // editType 1 gives number-only input capped at 3 characters, so at most 999. Otherwise the
        // cap depends on key: 40 for sign, 20 for residentialNeighborhood or interest, and 10 for
        // any other key.
        if (intent.getIntExtra("editType",0)==1) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        } else {
            if (key.equals("sign"))
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
            else if (key.equals("residentialNeighborhood") || key.equals("interest"))
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            else
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }
        // Only a non-empty hint replaces the layout's own hint.
        if (!(hint == null || hint.equals("")))
            editText.setHint(hint);
        editText.setText(value);
        return root;
    }

    /**
     * 修改数据
     */
    private void editData() {
        String str = editText.getText().toString();
        if (StringUtil.isEmpty(str)) {
            ToastUtil.toast2_bottom(getActivity(), "修改内容不能为空！");
            return;
        } else if (key.equals("nickName") && str.length() > 6) {
            ToastUtil.toast2_bottom(getActivity(), "昵称长最多只能输入6位！");
            return;
        }
        // Every profile field is copied from objectData, so the request carries the full profile.
        // The edited key is put last so that it overwrites its copied value. Example: key "sign"
        // with text "hi" sends the old values with sign replaced by "hi".
        JSONObject params = new JSONObject();
        try {
            params.put("memberId", SessionUtils.extractMemberId(getActivity()));
            params.put("nickName", objectData.optString("nickName"));
            params.put("sex", objectData.optString("sex"));
            params.put("age", objectData.optString("age"));
            params.put("residentialNeighborhood", objectData.optString("residentialNeighborhood"));
            params.put("height", objectData.optString("height"));
            params.put("weight", objectData.optString("weight"));
            params.put("constellation", objectData.optString("constellation"));
            params.put("constellationDesc", objectData.optString("constellationDesc"));
            params.put("profession", objectData.optString("profession"));
            params.put("interest", objectData.optString("interest"));
            params.put("homeAddress", objectData.optString("homeAddress"));
            params.put("sign", objectData.optString("sign"));
            params.put(key, str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //网络请求
        Map<String, String> param = new HashMap<String, String>();
        param.put("json", params.toString());
        RequestObject object = new RequestObject(getActivity(), "http://203.0.113.1:8080/mz/member/mdyMember", param);
        // The server's message is always shown, and only ret 0 closes the screen with RESULT_OK.
        HttpUtil.getInstance(getActivity()).doPost(object, "正在修改",true, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean data = (JsonBaseBean) datas.datas;
                ToastUtil.toast2_bottom(getActivity(), data.getMsg());
                if (data.getRet() == 0) {//成功
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }
        });
    }
}
