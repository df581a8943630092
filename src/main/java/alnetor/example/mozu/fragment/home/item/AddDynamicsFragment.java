/*
 * Lets the user compose a post with a title, body text, a picked location and images, then uploads
 * it all in one request. When the view is built, the post type is read from the hosting activity's
 * intent, a top-bar action is bound to submit, and the image and location pickers are wired up.
 * Picked images arrive through doAfterGetBitPath and are kept in bitmapLayout. The chosen location
 * comes back through onActivityResult. submit checks the fields, builds the JSON and file list,
 * posts them, and closes the screen when the server reports success.
 */
package alnetor.example.mozu.fragment.home.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mainlibrary.fragment.UpLoadingBitmapFragment;
import com.example.mainlibrary.utils.common.CompressImage;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.example.mainlibrary.utils.net.TransmitData;
import com.example.mainlibrary.view.LoadBitmapLayout;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import jiaoshi11.lian.com.dialoglibrary.ActionSheetDialog;

import alnetor.example.mozu.R;
import alnetor.example.mozu.activity.BaseActivity;
import alnetor.example.mozu.activity.DetailActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDynamicsFragment extends UpLoadingBitmapFragment {
    /**
     * id is sent as typeId. location starts empty, so submit refuses to post until the location
     * picker returns a value.
     */
    String id, location = "";
    EditText contentEdit, titleEdit;
    TextView locationTxt;

    public AddDynamicsFragment() {
        super(true);
    }

    /**
     * Shows the thumbnails and holds the ordered list of image paths that submit turns into upload
     * files.
     */
    LoadBitmapLayout bitmapLayout;

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read each time the view is created, with no null check, and passed into the JSON
        // unchanged.
        id = getActivity().getIntent().getStringExtra("id");

        ((BaseActivity)getActivity()).getTopBar().getOperationRightView3("发布", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        View view = inflater.inflate(R.layout.fragment_add_dynamics, container, false);
        LinearLayout add_layout = (LinearLayout) view.findViewById(R.id.upload_image_layout);
        ImageView add_img = (ImageView) view.findViewById(R.id.upload_image_add);
        bitmapLayout = new LoadBitmapLayout(getActivity(), add_layout, add_img);
        bitmapLayout.setAddBitmapOnClickListener(new LoadBitmapLayout.AddBitmapOnClickListener() {
            @Override
            public void add(Context ct) {
                // Both sheet items call inherited picker helpers; the chosen path comes back later
                // through doAfterGetBitPath rather than here.
                new ActionSheetDialog(getActivity())
                        .builder()
                        .addSheetItem("相册",
                                ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        intentPictureSelect();
                                    }
                                })
                        .addSheetItem("相机",
                                ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        intentPicturesTake();
                                    }
                                })
                        .show();
            }
        });
        contentEdit = (EditText) view.findViewById(R.id.add_d_edit);
        titleEdit = (EditText) view.findViewById(R.id.add_d_edit_title);
        locationTxt = (TextView) view.findViewById(R.id.add_location_txt);
        locationTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent( getActivity(),DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_LOCATION);
                intent.putExtra("title", "位置");
                // Request code 1 must match the check in onActivityResult, or the picked location
                // is ignored.
                startActivityForResult(intent,1);
            }
        });
        return view;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another request code leaves the previous location and label
        // unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            location = data.getStringExtra("data");
            locationTxt.setText(location);
        }
    }

    @Override
    public void doAfterGetBitPath(String pathstr) {
        // The path returned by copy is the one that is compressed and stored, so that file, not
        // the picked path, is uploaded.
        String temp = CompressImage.copy(pathstr);
        CompressImage.compressImageFromFile(temp);
        bitmapLayout.addImageView(temp);
    }

    /**
     * 提交服务器
     */
    private void submit() {

        // The checks run in order: title, content, location. The first failure shows a toast and
        // returns before any request is built. Because of trim, text made only of spaces counts as
        // empty.
        String title=titleEdit.getText().toString().trim();
        if (title.equals("")) {
            ToastUtil.toast2_bottom(getActivity(), "请输入标题");
            return;
        }
        String content = contentEdit.getText().toString().trim();
        if (content.equals("")) {
            ToastUtil.toast2_bottom(getActivity(), "请输入内容");
            return;
        }
        if (location ==null||location.equals("")) {
            ToastUtil.toast2_bottom(getActivity(), "请选择位置");
            return;
        }
        // Starts from the member-identifying object that RequestObject supplies, then adds the
        // post fields to it.
        JSONObject jsonObject = RequestObject.getJsonMapMemberId(getActivity());
        try {
            jsonObject.put("typeId", id);//发布类型
            jsonObject.put("subject", title);//标题
            jsonObject.put("content", content);//内容
            jsonObject.put("address", location);//位置
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> map = new HashMap<>();
        // The whole JSON goes as a single form field named json, alongside the image files.
        map.put("json", jsonObject.toString());
        // Files keep the layout's order. For example, three added images give files[0..2] from
        // paths 0 to 2. With no images the array is empty and the post still goes out.
        int size = bitmapLayout.getBitpath().size();
        File[] files = new File[size];
        for (int i = 0; i < size; i++) {
            files[i] = new File(bitmapLayout.getBitpath().get(i));
        }
        RequestObject ro = new RequestObject(
                getActivity(), "http://203.0.113.10:8080/mz/dynamic/addDynamic", map);
        HttpUtil.getInstance(getActivity()).doPostFileString(files, ro, "正在上传", true, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                // The response is cast to JsonBaseBean, and its message is shown whether the post
                // succeeded or not.
                JsonBaseBean jsonBaseBean = (JsonBaseBean) datas.datas;
                ToastUtil.toast2_bottom(getActivity(), jsonBaseBean.getMsg());

                // Only ret 0 counts as success. The activity then finishes with RESULT_OK so the
                // caller can react. Any other value leaves the form filled so the user can retry.
                if (jsonBaseBean.getRet() == 0) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }
        });
    }
}
