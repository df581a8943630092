/*
 * Shows a member's certified real name and the realId value from the same certification record
 * that Renz2Fragment reads. The record is requested once the view exists, and the two text views
 * are filled only if the reply succeeds and carries a data object.
 */
package alnetor.example.mozu.fragment.member.renz;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import org.json.JSONObject;

public class Renz3Fragment extends LoadingFragment {
    public Renz3Fragment() {
        super(false);
    }
    View root;

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the inflated view so initViews can look up its text views when the reply arrives
        // later.
        root = inflater.inflate(R.layout.fragment_renz3, container, false);

        return root;
    }


    private void initViews(JsonBaseBean data){
        // A reply without a "data" object leaves the inflated layout unchanged.
        JSONObject jsonObject=data.getJsonData().optJSONObject("data");
        if(jsonObject!=null){
            TextView name=(TextView)root.findViewById(R.id.rz_name);
            name.setText(jsonObject.optString("realName"));
            TextView num=(TextView)root.findViewById(R.id.rz_num);
            num.setText(jsonObject.optString("realId"));

        }
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        getDatas();
    }
    /**
     * Posts the member-id JSON under the form key "json" with no progress message. A ret of 0
     * fills the views when loadingContent() returns true; any other ret shows the server message.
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
                        initViews(data);
                    }
                } else {
                    ToastUtil.toast2_bottom(getActivity(),data.getMsg());
                }
            }
        });
    }
}
