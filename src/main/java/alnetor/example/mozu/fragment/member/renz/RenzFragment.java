/*
 * Collects a real-name certification request: a name, an 18-character ID number and two photos.
 * Tapping either image slot records that slot in pos and starts the base class's picture
 * selection. The chosen file path comes back through doAfterGetBitPath, which sends it to a square
 * crop, and onActivityResult saves the cropped bitmap to a file and shows it in that slot. submit
 * checks the inputs and uploads both files with the form JSON; on success it opens the completion
 * screen and closes this one with RESULT_OK.
 */
package alnetor.example.mozu.fragment.member.renz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mainlibrary.fragment.UpLoadingBitmapFragment;
import com.example.mainlibrary.utils.common.CompressImage;
import com.example.mainlibrary.utils.common.DensityUtil;
import com.example.mainlibrary.utils.common.StringUtil;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.example.mainlibrary.utils.net.TransmitData;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import alnetor.example.mozu.R;
import alnetor.example.mozu.activity.DetailActivity;
import alnetor.example.mozu.global.MyGlobal;

import org.json.JSONException;
import org.json.JSONObject;

public class RenzFragment extends UpLoadingBitmapFragment {
    public RenzFragment() {
        super(true);
    }
    /**
     * Saved file paths of the cropped photos for slot 1 and slot 2; submit requires both.
     */
    String path1,path2;
    ImageView imageView1,imageView2;
    /**
     * Slot whose picture is being picked; it stays -1 until one is tapped, and a crop result with
     * any value other than 1 or 2 is discarded.
     */
    int pos=-1;
    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_renz, container, false);

        final TextView name=(TextView)root.findViewById(R.id.renz_name);
        final TextView code=(TextView)root.findViewById(R.id.renz_acode);
        imageView1=(ImageView)root.findViewById(R.id.ren_icon1);
        imageView2=(ImageView)root.findViewById(R.id.ren_icon2);
        // The two square slots share the screen width minus 30dp: a 1080px screen at density 3
        // gives (1080-90)/2 = 495px each.
        int wi=(MyGlobal.screenWidth-DensityUtil.dip2px(getActivity(),30))/2;
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(wi,wi);
        imageView1.setLayoutParams(params);
        params=new LinearLayout.LayoutParams(wi,wi);
        // The gap is in raw pixels, not dp.
        params.leftMargin=10;
        imageView2.setLayoutParams(params);
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pos=1;
                intentPictureSelect();
            }
        });
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pos=2;
                intentPictureSelect();
            }
        });
        root.findViewById(R.id.renz_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(name.getText().toString().trim(),code.getText().toString().trim());
            }
        });
        return root;
    }

    /**
     * Asks a crop activity for a 1:1 crop scaled to 200x200, returned as bitmap data in the result
     * intent under request code 200.
     */
    @Override
    public void doAfterGetBitPath(String pathstr) {
        Intent intent = new Intent();
        intent.setAction("com.android.camera.action.CROP");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX",200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        intent.setDataAndType(Uri.fromFile(new File(pathstr)), "image/*");
        startActivityForResult(intent, 200);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All results go to the base class first; only code 200 is handled here.
        super.onActivityResult(requestCode,resultCode,data);
        if (200 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // The cropped bitmap arrives as the "data" extra because return-data was
                // requested.
                Bitmap bmp = data.getParcelableExtra("data");
                // Uses the pos set by the last tapped slot, so the result lands in the slot the
                // user picked.
                if(pos==1){
                    path1=CompressImage.saveToFile(bmp);
                    imageView1.setImageBitmap(bmp);
                }else if(pos==2){
                    path2=CompressImage.saveToFile(bmp);
                    imageView2.setImageBitmap(bmp);
                }
            }
        }
    }

    /**
     * 提交
     */
    private void submit(String sname,String scode){
        // Checks run in order and only the first failing one is shown as a toast; an ID of 17 or
        // 19 characters is rejected.
        if(StringUtil.isEmpty(sname)){
            ToastUtil.toast2_bottom(getActivity(),"请输入真实姓名");
        }else if(StringUtil.isEmpty(scode) || scode.length()!=18){
            ToastUtil.toast2_bottom(getActivity(),"请输入正确的身份证");
        }else if(StringUtil.isEmpty(path1) || StringUtil.isEmpty(path2)){
            ToastUtil.toast2_bottom(getActivity(),"请上传身份证正面与手持身份证照片");
        }else{
            JSONObject jsonObject= RequestObject.getJsonMapMemberId(getActivity());
            try {
                jsonObject.put("realName",sname);
                jsonObject.put("idCard",scode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Map<String,String> data =new HashMap<>();
            data.put("json",jsonObject.toString());
            // Upload order is slot 1, then slot 2.
            File[] files=new File[]{
                    new File(path1),
                    new File(path2)
            };
            RequestObject requestObject =new RequestObject(getActivity(),"http://203.0.113.10:8080/mz/certification/reqCertification",data);
            // Shows a progress message while uploading; the server message is shown as a toast on
            // both success and failure.
            HttpUtil.getInstance(getActivity()).doPostFileString(files,requestObject, "正在提交...", true, new HttpUtil.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(TransmitData datas) {
                    JsonBaseBean data = (JsonBaseBean) datas.datas;
                    ToastUtil.toast2_bottom(getActivity(), data.getMsg());
                    if (data.getRet() == 0) {
                        Intent intent = new Intent(getActivity(), DetailActivity.class);
                        intent.putExtra("fragment_index", DetailActivity.FRAGMENT_RENZ2);
                        intent.putExtra("title", "完成");
                        startActivity(intent);
                        // Tells the caller the certification was submitted before this screen
                        // closes.
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                }
            });
        }
    }
}
