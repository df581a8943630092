/*
 * Builds a publishing form in which the member picks a pricing unit, picks tags on a separate
 * screen, can attach a cropped picture, enters an integer price, and submits it all in one
 * multipart POST. On first load, and again when returning from the login or profile screens, it
 * fetches the member profile and shows four profile fields. Request codes link the steps: 1
 * returns tags, 2 follows login, 3 follows profile editing, and 200 returns the cropped picture.
 * Picture flow: action sheet, then a permission check, then the superclass picker, then
 * doAfterGetBitPath, then the crop activity, then onActivityResult, which stores pathstr for
 * submit.
 */
package alnetor.example.mozu.fragment.member;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mainlibrary.fragment.UpLoadingBitmapFragment;
import com.example.mainlibrary.utils.common.CompressImage;
import com.example.mainlibrary.utils.common.StringUtil;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.example.mainlibrary.utils.net.TransmitData;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jiaoshi11.lian.com.dialoglibrary.ActionSheetDialog;

import alnetor.example.mozu.R;
import alnetor.example.mozu.activity.DetailActivity;
import alnetor.example.mozu.global.MyGlobal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are shared across callbacks. root is kept so setTag and paddingData can find views after
 * a response arrives, and pathstr stays empty until a crop result is saved.
 */
public class Fabu1Fragment extends UpLoadingBitmapFragment {

    ImageView imageView;
    String pathstr;
    View root;

    public Fabu1Fragment(){
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // root must be assigned before any network callback runs, because paddingData and setTag
        // look up views through it.
        root = inflater.inflate(R.layout.fragment_fabu1, container, false);
        final TextView txt1 = (TextView) root.findViewById(R.id.fabu1_txt1);
        final TextView txt2 = (TextView) root.findViewById(R.id.fabu1_txt2);

        // The two toggles are mutually exclusive: each click sets unit, which submit sends, and
        // restyles both views so only the tapped one looks selected. If neither is tapped, unit
        // keeps its default "小时".
        txt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unit = "小时";
                txt1.setBackgroundResource(R.drawable.layout_them_bg);
                txt1.setTextColor(Color.WHITE);
                txt2.setBackgroundResource(R.drawable.login_btn_gray);
                txt2.setTextColor(getResources().getColor(R.color.gray3));
            }
        });
        txt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unit = "次";
                txt2.setBackgroundResource(R.drawable.layout_them_bg);
                txt2.setTextColor(Color.WHITE);
                txt1.setBackgroundResource(R.drawable.login_btn_gray);
                txt1.setTextColor(getResources().getColor(R.color.gray3));
            }
        });



        // Opens the tag picker with request code 1; onActivityResult reads the chosen names from
        // the "tag" string-list extra.
        root.findViewById(R.id.fabu_tag_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("title","标签");
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_FB2);
                startActivityForResult(intent, 1);
            }
        });

        EditText text = (EditText) root.findViewById(R.id.fb_edit);
        root.findViewById(R.id.fb_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked here. submit also requires the text to parse as an
                // Integer, so "12.5" or "abc" gets the same toast there and no request is sent.
                String content = text.getText().toString().trim();
                if (content.equals("")){
                    ToastUtil.toast2_bottom(getActivity(), "请输入时薪");
                }else {
                    submit(content);
                }
            }
        });

        imageView = (ImageView) root.findViewById(R.id.fabu_add_pic);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each sheet item checks its runtime permission first. If the permission is
                // missing, it requests it with code 101 (gallery, storage) or 100 (camera), and
                // onRequestPermissionsResult resumes the same action once it is granted.
                new ActionSheetDialog(getActivity())
                        .builder()
                        .addSheetItem("相册",
                                ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        if (ContextCompat.checkSelfPermission(getActivity(),
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                != PackageManager.PERMISSION_GRANTED) {

                                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101); //自定义的code
                                        } else {
                                            intentPictureSelect();
                                        }
                                    }
                                })
                        .addSheetItem("相机", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        if (ContextCompat.checkSelfPermission(getActivity(),
                                                Manifest.permission.CAMERA)
                                                != PackageManager.PERMISSION_GRANTED) {

                                            requestPermissions(new String[]{Manifest.permission.CAMERA}, 100); //自定义的code
                                        } else {
                                            intentPicturesTake();
                                        }
                                    }
                                }).show();
            }
        });

        return root;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // an interrupted permission request delivers no results
        if (grantResults.length == 0) {
            return;
        }
        if (requestCode == 100 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            intentPicturesTake();
        } else if (requestCode == 101 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            intentPictureSelect();
        }
    }

    /**
     * Set by getMember: true only when age, height, weight and neighborhood are all non-empty in
     * the profile response.
     */
    boolean isAction = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK
                && requestCode == 1) {
            tagList = data.getStringArrayListExtra("tag");
            setTag();
        }else if (resultCode == Activity.RESULT_OK
                && requestCode == 2) {
            getMember();
        }else if(requestCode == 3){
            getMember();
        }

        // The crop intent set "return-data", so the cropped bitmap arrives inline under "data". It
        // is shown at once and saved to a file whose path submit later attaches.
        if (200 == requestCode && resultCode == Activity.RESULT_OK) {
            Bitmap bitmap = data.getParcelableExtra("data");
            imageView.setImageBitmap(bitmap);
            pathstr =  CompressImage.saveToFile(bitmap);
        }

    }

    @Override
    public void doAfterGetBitPath(String path) {
        path = CompressImage.copy(path);
        Intent intent =new Intent();
        intent.setAction("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 5);
        intent.putExtra("aspectY", 4);
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);

        startActivityForResult(intent, 200);
    }

    /**
     * tagList stays null until the tag screen returns; setTag and submit both check for null
     * before use.
     */
    List<String> tagList;
    /**
     * Sent as the "unit" field; it changes only through the two toggle views.
     */
    String unit = "小时";

    /**
     * Shows at most three tag labels and hides the unused ones. For example, size 2 makes txt1 and
     * txt2 visible and txt3 gone. A null list leaves the views unchanged.
     */
    private void setTag(){
        if (tagList != null){

            int size = tagList.size();
            TextView txt1 = (TextView) root.findViewById(R.id.fb_tag_txt1);
            TextView txt2 = (TextView) root.findViewById(R.id.fb_tag_txt2);
            TextView txt3 = (TextView) root.findViewById(R.id.fb_tag_txt3);

            if (size > 0){
                txt1.setVisibility(View.VISIBLE);
                txt1.setText(tagList.get(0));

                if (size > 1){
                    txt2.setVisibility(View.VISIBLE);
                    txt2.setText(tagList.get(1));

                    if (size > 2){
                        txt3.setVisibility(View.VISIBLE);
                        txt3.setText(tagList.get(2));
                    }else {
                        txt3.setVisibility(View.GONE);
                    }
                }else {
                    txt2.setVisibility(View.GONE);
                    txt3.setVisibility(View.GONE);
                }
            }else {
                txt1.setVisibility(View.GONE);
                txt2.setVisibility(View.GONE);
                txt3.setVisibility(View.GONE);
            }
        }
    }


    // 提交
    private void submit(String content){

        // At least one tag is required; otherwise the method only shows a toast and sends nothing.
        if (tagList != null && tagList.size() > 0) {

            String tagStr = "";

            // Joins the names with commas and no trailing comma. For example, ["A","B","C"]
            // becomes "A,B,C" because the separator is skipped after the last index.
            for (int i = 0; i < tagList.size(); i++){

                tagStr = tagStr + tagList.get(i);
                if (i < tagList.size() - 1){
                    tagStr = tagStr + ",";
                }
            }
            // Starts from the member-id object that RequestObject builds, then adds the offer
            // fields to it.
            JSONObject params = RequestObject.getJsonMapMemberId(getActivity());
            try {
                params.put("letType", tagStr);
                params.put("isPic", "1");
                params.put("unit", unit);
                params.put("letTime", "");
                // Integer.valueOf throws NumberFormatException for non-integers or values beyond
                // int range; the catch below shows a toast and returns before any request is
                // built.
                params.put("letPrice",Integer.valueOf(content));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                ToastUtil.toast2_bottom(getActivity(), "请输入时薪");
                return;
            }
            // The whole JSON object travels as the single form field "json".
            Map<String,String> param = new HashMap<>();
            param.put("json",params.toString());

            // files has zero entries when no picture has been cropped, and one entry pointing at
            // pathstr when one has.
            File[] files = new File[0];
            if (!StringUtil.isEmpty(pathstr)){
                files = new File[1];
                files[0] = new File(pathstr);
            }

            RequestObject object = new RequestObject(getActivity(), "http://203.0.113.10:8080/mz/let/reqLetTimeNew", param);

            // On ret 0 it shows the server message, sets RESULT_OK on the host activity and closes
            // it. Any other ret shows the message and keeps the form open for another try.
            HttpUtil.getInstance(getActivity()).doPostFileString(files, object, "正在提交...", true, new HttpUtil.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(TransmitData datas) {
                    JsonBaseBean data = (JsonBaseBean) datas.datas;

                    if (data.getRet() == 0){
                        ToastUtil.toast2_bottom(getActivity(), data.getMsg());
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }else {
                        ToastUtil.toast2_bottom(getActivity(), data.getMsg());
                    }
                }
            });
        }else {
            ToastUtil.toast2_bottom(getActivity(), "请至少选择一个标签");
        }
    }



    /**
     * Fills the four profile rows. Height and weight get "cm" and "kg" appended, and age uses
     * optInt, so a missing age shows "0". Each row opens profile editing with request code 3, and
     * returning from it triggers a fresh getMember.
     */
    private void paddingData(JsonBaseBean baseBean){
        JSONObject object = baseBean.getJsonData().optJSONObject("data");

        int age = object.optInt("age");
        String he = object.optString("height") + "cm";
        String w = object.optString("weight") + "kg";
        String re = object.optString("residentialNeighborhood");

        ((TextView) root.findViewById(R.id.fb_txt1)).setText(age + "");
        ((TextView) root.findViewById(R.id.fb_txt2)).setText(he);
        ((TextView) root.findViewById(R.id.fb_txt3)).setText(w);
        ((TextView) root.findViewById(R.id.fb_txt4)).setText(re);

        root.findViewById(R.id.fabu1_layout1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_INFO);
                intent.putExtra("title", "我");

                startActivityForResult(intent,3);
            }
        });
        root.findViewById(R.id.fabu1_layout2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_INFO);
                intent.putExtra("title", "我");

                startActivityForResult(intent,3);
            }
        });

        root.findViewById(R.id.fabu1_layout3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_INFO);
                intent.putExtra("title", "我");

                startActivityForResult(intent,3);
            }
        });

        root.findViewById(R.id.fabu1_layout4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_INFO);
                intent.putExtra("title", "我");

                startActivityForResult(intent,3);
            }
        });
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        getMember();
    }

    /**
     * Posts the member id to the profile endpoint. ret 0 records completeness and fills the rows;
     * ret 1 opens the login screen with request code 2, and a successful return fetches again; any
     * other ret only shows the message.
     */
    private void getMember(){
        JSONObject params = RequestObject.getJsonMapMemberId(getActivity());
        Map<String,String> param = new HashMap<>();
        param.put("json",params.toString());
        RequestObject object = new RequestObject(getActivity(), "http://203.0.113.10:8080/mz/member/memberCenter", param);
        HttpUtil.getInstance(getActivity()).doPost(object, "", false, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean data = (JsonBaseBean) datas.datas;
                if (data.getRet() == 0){
                    JSONObject info = data.getJsonData().optJSONObject("data");
                    String age = info.optString("age");
                    String h = info.optString("height");
                    String w = info.optString("weight");
                    String city = info.optString("residentialNeighborhood");
                    // If any one of the four fields is empty, the profile counts as incomplete;
                    // both MyGlobal.isPerfect and isAction hold the same result.
                    if (StringUtil.isEmpty(age)
                            || StringUtil.isEmpty(h)
                            || StringUtil.isEmpty(w)
                            || StringUtil.isEmpty(city)){
                        MyGlobal.isPerfect = false;
                        isAction = false;
                    }else {
                        MyGlobal.isPerfect = true;
                        isAction = true;
                    }
                    paddingData(data);
                }else if(data.getRet() == 1){
                    Intent intent = new Intent(getActivity(),DetailActivity.class);
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_LOGIN_AND_R);
                    intent.putExtra("title", "登录");

                    startActivityForResult(intent,2);
                }else {
                    ToastUtil.toast2_bottom(getActivity(), data.getMsg());
                }
            }
        });

    }

}
