/*
 * Shows an about screen: the first text field gets the app's version name from the package
 * manager, and three more text fields are filled after a POST request carrying the member-id JSON
 * returns. The loading base class sets the order: onLoadingCreateView builds the views and keeps
 * the three fields, then onCreateViewRequestData starts the request whose callback writes them.
 */
package alnetor.example.mozu.fragment.member.list;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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

public class AboutFragment extends LoadingFragment{
    public AboutFragment() {
        super(false);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        ((TextView) view.findViewById(R.id.about_txt1)).setText(getVersion());
        // Kept as fields because the network callback fills them later, after this method has
        // returned.
        txt2 = (TextView) view.findViewById(R.id.about_txt2);
        txt3 = (TextView) view.findViewById(R.id.about_txt3);
        txt4 = (TextView) view.findViewById(R.id.about_txt4);
        return view;
    }

    TextView txt2,txt3,txt4;
    @Override
    protected void onCreateViewRequestData() {
        // Runs the base class's behaviour first, then starts the request.
        super.onCreateViewRequestData();
        getData();
    }

    private void getData(){
        JSONObject json = RequestObject.getJsonMapMemberId(getActivity());

        Map<String, String> params = new HashMap<>();
        params.put("json", json.toString());

        RequestObject req = new RequestObject(getActivity(), "http://203.0.113.10:8080/mz/about/getAbout", params);

        HttpUtil.getInstance(getActivity()).doPost(req, "", false, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean data = (JsonBaseBean) datas.datas;

                // Ret 0 means success; any other code shows the server's message as a toast and
                // leaves the three fields as they are.
                if (data.getRet() == 0) {
                    if(loadingContent()){

                    }

                    // The texts set here are fixed strings; nothing from the response body is
                    // read.
                    txt2.setText("tel");
                    txt3.setText("wx");
                    txt4.setText("qq");

                } else {
                   ToastUtil.toast2_bottom(getActivity(), data.getMsg());
                }

            }
        });
    }


    public String getVersion() {
        String version;
        // Any exception from the package lookup is printed and turned into an empty version
        // string, so the label is left blank instead of the view failing.
        try {
            PackageManager manager = getActivity().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            version = "";
        }

        return version;
    }
}
