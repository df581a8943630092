/*
 * Shows a member's name, avatar and a cloud of appraisal tags. The name, avatar URL and member id
 * come from the host activity's intent. onCreateViewRequestData calls getData, which posts the id
 * and keeps a successful response in mData. onLoadingCreateView then hands mData's "data" array to
 * a TagImpressBaseAdapter, so mData must be set before that method runs.
 */
package alnetor.example.mozu.fragment.found;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.imageloader.ImageLoader;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.example.mainlibrary.utils.net.TransmitData;

import java.util.HashMap;
import java.util.Map;

import alnetor.example.mozu.R;
import alnetor.example.mozu.view.tag.TagCloudLayout;
import alnetor.example.mozu.view.tag.TagImpressBaseAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class ImpressFragment extends LoadingFragment {
    /**
     * Appraisal response. It is null until getData's request succeeds.
     */
    JsonBaseBean mData;

    public ImpressFragment() {
        super(false);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_impress, container, false);
        TextView txt = (TextView) root.findViewById(R.id.impress_name);
        txt.setText(getActivity().getIntent().getStringExtra("nickName"));
        ImageView icon = (ImageView) root.findViewById(R.id.icon_image);
        String imagestr = getActivity().getIntent().getStringExtra("headImg");
        // Concatenation turns a missing extra into the text "null" rather than a null reference.
        // The listener sets the bitmap itself and returns true.
        ImageLoader.createImageLoader(getActivity()).displayImage("" + imagestr, icon, R.mipmap.loading, new ImageLoader.onloadListener() {
            @Override
            public boolean onloaded(ImageView imageView, Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
                return true;
            }
        });

        TagCloudLayout layout = (TagCloudLayout) root.findViewById(R.id.impress_tag_layout);
        // Dereferences mData, so this view must only be created after a successful response.
        layout.setAdapter(new TagImpressBaseAdapter(getActivity(), mData.getJsonData().optJSONArray("data")));
        return root;
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        getData();
    }

    private void getData() {
        JSONObject params = RequestObject.getJsonMapNoMemberId(getActivity());
        try {
            // The member id comes from the intent's "id" extra. A missing extra makes put remove
            // the key rather than store null.
            params.put("memberId", getActivity().getIntent().getStringExtra("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> param = new HashMap<String, String>();
        param.put("json", params.toString());
        RequestObject object = new RequestObject(getActivity(), "http://203.0.113.1:8080/mz/member/getAppraise", param);
        HttpUtil.getInstance(getActivity()).doPost(object, "", false, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean baseBean = (JsonBaseBean) datas.datas;
                // Only ret 0 stores the data. Any other value shows the server message, and mData
                // stays null.
                if (baseBean.getRet() == 0) {
                    mData = baseBean;
                    if (loadingContent()) {
                    }
                } else {
                    ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
                }
            }
        });
    }
}
