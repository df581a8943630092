/*
 * Shows and edits the signed-in member's profile, and manages a fixed grid of their photos in a
 * fragment. When the view is requested, the photo list is fetched first and the member profile is
 * fetched after it, whatever the photo result; a successful profile fills the text rows. Tapping a
 * row opens an edit screen, or a constellation picker, and a successful edit triggers a fresh
 * profile fetch. The last grid cell starts a pick-or-shoot flow: permission check, picture, square
 * crop, upload, then a reload of the photo list. A long press on a filled cell deletes that photo
 * after confirmation.
 */
package alnetor.example.mozu.fragment.member.list;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mainlibrary.adapter.JsonBeanAdapter;
import com.example.mainlibrary.adapter.JsonListAdapter;
import com.example.mainlibrary.fragment.UpLoadingBitmapFragment;
import com.example.mainlibrary.utils.common.CompressImage;
import com.example.mainlibrary.utils.common.DensityUtil;
import com.example.mainlibrary.utils.common.SessionUtils;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.imageloader.ImageLoader;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.example.mainlibrary.utils.net.TransmitData;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import jiaoshi11.lian.com.dialoglibrary.ActionSheetDialog;
import jiaoshi11.lian.com.dialoglibrary.AlertDialog;

import alnetor.example.mozu.R;
import alnetor.example.mozu.activity.DetailActivity;
import alnetor.example.mozu.global.MyGlobal;
import alnetor.example.mozu.pop.ZodiacPop;
import alnetor.example.mozu.view.ScrollGridView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoFragment extends UpLoadingBitmapFragment implements JsonListAdapter.AdapterListener, View.OnClickListener {
    /**
     * Inflated fragment layout; paddingData looks up the text views in it and the constellation
     * popup is anchored to it.
     */
    View root;
    ScrollGridView gridView;
    JsonListAdapter adapter;
    /**
     * Latest successful photo-list response. OnPaddingItemData reads this field on every bind, so
     * assigning a new response and calling notifyDataSetChanged refreshes the grid, even though
     * the adapter was built with the earlier value.
     */
    JsonBaseBean photoData;

    public InfoFragment() {
        super(false);
    }


    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.root = inflater.inflate(R.layout.fragment_info, container, false);
        gridView = (ScrollGridView) root.findViewById(R.id.info_list);
        // The adapter calls back into this fragment for the item layout, the holder, the cell
        // count and per-cell binding.
        adapter = new JsonListAdapter(getActivity(), photoData, this);
        gridView.setAdapter(adapter);
        root.findViewById(R.id.info_layout1).setOnClickListener(this);
        root.findViewById(R.id.info_layout2).setOnClickListener(this);
        root.findViewById(R.id.info_layout4).setOnClickListener(this);
        root.findViewById(R.id.info_layout5).setOnClickListener(this);
        root.findViewById(R.id.info_layout6).setOnClickListener(this);
        root.findViewById(R.id.info_layout7).setOnClickListener(this);
        root.findViewById(R.id.info_layout8).setOnClickListener(this);
        root.findViewById(R.id.info_layout9).setOnClickListener(this);
        root.findViewById(R.id.info_layout10).setOnClickListener(this);
        root.findViewById(R.id.info_layout_x).setOnClickListener(this);
        return root;
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        // The profile load is chained inside the photo callback, so the two requests run one after
        // the other rather than in parallel.
        listPhoto(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean data = (JsonBaseBean) datas.datas;
                // A ret of 0 means success, a ret of 1 opens the login screen with request code 2,
                // and any other ret shows the server message.
                if (data.getRet() == 0) {
                    photoData = data;
                } else if (data.getRet() == 1) {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_LOGIN_AND_R);
                    intent.putExtra("title", "登录");
                    InfoFragment.this.startActivityForResult(intent, 2);
                } else ToastUtil.toast2_bottom(getActivity(), data.getMsg());
                // Runs after every branch, so a failed or login-redirected photo request still
                // leads to a profile fetch.
                getMember();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is used by every text-edit screen launched from onClick, so any confirmed
        // edit reloads the profile from the server.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            // 处理修改结果
            getMember();
        } else if (200 == requestCode && resultCode == Activity.RESULT_OK) {
            // Request code 200 is the crop launched in doAfterGetBitPath; only a confirmed crop
            // uploads the file at pathStr.
            addPhoto();
        }

    }

    /**
     * Path of the working image copy. doAfterGetBitPath sets it, the crop overwrites that file,
     * addPhoto uploads it, and a successful upload resets it to an empty string.
     */
    String pathStr;

    /**
     * 回调方法，复制图片路径并启动剪切
     */
    @Override
    public void doAfterGetBitPath(String pathstr) {
        // The crop works on a copy, and the output URI below is the same file, so the cropped
        // result replaces this copy in place.
        pathStr = CompressImage.copy(pathstr);

        Uri uri = Uri.fromFile(new File(pathStr));
        Intent intent = new Intent();
        intent.setAction("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // A 1:1 ratio with a 480 by 480 output gives square photos that match the square grid
        // cells.
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 480);// 输出图片大小
        intent.putExtra("outputY", 480);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        // Because the output URI equals the input, the file at pathStr holds the cropped image by
        // the time request 200 returns.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 200);
    }

    /**
     * Last successful member-center response. paddingData, onClick and editConstellation all read
     * its "data" object, so they depend on getMember having succeeded at least once.
     */
    JsonBaseBean data;

    private void paddingData() {
        // The profile fields sit under the "data" object of the response; each text view gets the
        // matching key through optString.
        JSONObject object = data.getJsonData().optJSONObject("data");
        ((TextView) root.findViewById(R.id.info_txt1)).setText(object.optString("nickName"));
        ((TextView) root.findViewById(R.id.info_txt2)).setText(object.optString("age"));
        int sex = object.optInt("sex");
        // optInt returns 0 for a missing or non-numeric value, so a profile without "sex" shows
        // the same label as sex 0; every other number shows the second label.
        if (sex == 0)
            ((TextView) root.findViewById(R.id.info_txt10)).setText("女");
        else
            ((TextView) root.findViewById(R.id.info_txt10)).setText("男");

        ((TextView) root.findViewById(R.id.info_txt3)).setText(object.optString("residentialNeighborhood"));
        ((TextView) root.findViewById(R.id.info_txt4)).setText(object.optString("height"));
        ((TextView) root.findViewById(R.id.info_txt5)).setText(object.optString("weight"));
        ((TextView) root.findViewById(R.id.info_txt6)).setText(object.optString("profession"));
        ((TextView) root.findViewById(R.id.info_txt7)).setText(object.optString("interest"));
        ((TextView) root.findViewById(R.id.info_txt8)).setText(object.optString("homeAddress"));
        ((TextView) root.findViewById(R.id.info_txt9)).setText(object.optString("sign"));
        ((TextView) root.findViewById(R.id.info_txt_x)).setText(MyGlobal.getConstellation(object.optInt("constellation")));
    }


    private void getMember() {
        // Each request sends its parameters as one JSON string under the form field "json".
        JSONObject params = RequestObject.getJsonMapMemberId(getActivity());
        Map<String, String> param = new HashMap<String, String>();
        param.put("json", params.toString());

        RequestObject object = new RequestObject(getActivity(), "http://203.0.113.10:8080/mz/member/memberCenter", param);
        HttpUtil.getInstance(getActivity()).doPost(object, "", false, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean data = (JsonBaseBean) datas.datas;
                if (data.getRet() == 0) {
                    InfoFragment.this.data = data;
                    // The response is kept in any case, but the text views are filled only when
                    // loadingContent() returns true.
                    if (loadingContent())
                        paddingData();
                } else if (data.getRet() == 1) {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_LOGIN_AND_R);
                    intent.putExtra("title", "登录");
                    InfoFragment.this.startActivityForResult(intent, 2);
                } else ToastUtil.toast2_bottom(getActivity(), data.getMsg());
            }
        });
    }


    /**
     * Shared by the initial load and rePhoto. Only the callback differs: the first one also chains
     * getMember, and rePhoto only refreshes the grid.
     */
    private void listPhoto(HttpUtil.GetTaskCallBack back) {
        JSONObject params = RequestObject.getJsonMapMemberId(getActivity());
        Map<String, String> param = new HashMap<String, String>();
        param.put("json", params.toString());

        RequestObject object = new RequestObject(getActivity(), "http://203.0.113.10:8080/mz/photo/listPhoto", param);
        HttpUtil.getInstance(getActivity()).doPost(object, "", false, back);
    }

    /**
     * 查询照片并更新界面
     */
    private void rePhoto() {
        // Any non-zero ret is ignored here, so the grid keeps showing the previous list.
        listPhoto(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean data = (JsonBaseBean) datas.datas;
                if (data.getRet() == 0) {
                    photoData = data;
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void addPhoto() {
        JSONObject params = new JSONObject();
        try {
            // The member id is written into a new JSON object; if put throws, the stack trace is
            // printed and the request still goes out with whatever params holds.
            params.put("memberId", SessionUtils.extractMemberId(getActivity()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> param = new HashMap<String, String>();
        param.put("json", params.toString());

        Map<String, File> files = new HashMap<>();
        // The cropped file travels as a multipart part named "files", next to the "json" field.
        files.put("files", new File(pathStr));

        RequestObject object = new RequestObject(getActivity(), "http://203.0.113.10:8080/mz/photo/addPhoto", param);
        HttpUtil.getInstance(getActivity()).doPostFile(files, object, "正在上传", true, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean data = (JsonBaseBean) datas.datas;
                ToastUtil.toast2_bottom(getActivity(), data.getMsg());
                if (data.getRet() == 0) {
                    // pathStr is cleared only on success, so after a failed upload it still points
                    // at the cropped file.
                    pathStr = "";
                    rePhoto();
                }
            }
        });
    }

    /**
     * Called from the long-press confirmation with the "photoId" of the pressed cell; on success
     * the whole list is fetched again, not just the removed entry.
     */
    private void delPhoto(String photoId) {
        JSONObject params = new JSONObject();
        try {
            params.put("photoId", photoId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> param = new HashMap<String, String>();
        param.put("json", params.toString());

        RequestObject object = new RequestObject(getActivity(), "http://203.0.113.10:8080/mz/photo/removePhoto", param);
        HttpUtil.getInstance(getActivity()).doPost(object, "正在删除...", true, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean data = (JsonBaseBean) datas.datas;
                ToastUtil.toast2_bottom(getActivity(), data.getMsg());
                if (data.getRet() == 0) {
                    rePhoto();
                }
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 请求被中断时 grantResults 为空
        if (grantResults.length == 0) {
            return;
        }
        // Request 100 asks for camera and storage together, so both indexes exist and both must be
        // granted before the camera opens; request 101 asks for storage alone before the gallery
        // opens.
        if (requestCode == 100 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            intentPicturesTake();
        } else if (requestCode == 101 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            intentPictureSelect();
        }
    }

    /**
     * Binds one of the 8 cells. Index pos selects the entry in the photo list; cells past the end
     * of the list, or cells bound while no list is loaded, show the placeholder image.
     */
    public void OnPaddingItemData(final JsonBeanAdapter.ViewHolder holder, JsonBaseBean jsonBean, final int pos, View root, boolean isInitRoot) {
        // Four equal square cells share the screen width minus 40dp. For example, with a 1080 px
        // screen where 40dp converts to 120 px, w = (1080 - 120) / 4 = 240 px for both the width
        // and the height.
        int w = (MyGlobal.screenWidth - DensityUtil.dip2px(getActivity(), 40.0F)) / 4;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, w);
        holder.icon.setLayoutParams(params);
        if (photoData != null) {
            JSONArray data = photoData.getJsonData().optJSONArray("data");
            if (data != null) {
                int size = data.length();
                // pos is checked against the array length, so a list with 3 photos fills cells 0
                // to 2 and leaves cells 3 to 6 with the placeholder.
                if (pos < size) {
                    ImageLoader.createImageLoader(getActivity()).displayImage("" + data.optJSONObject(pos).optString("photoImg"), holder.icon, false, true, new ImageLoader.onloadListener() {
                        @Override
                        public boolean onloaded(ImageView imageView, Bitmap loadedImage) {
                            imageView.setImageBitmap(loadedImage);
                            return true;
                        }
                    });
                } else {
                    holder.icon.setImageResource(R.mipmap.info_load);
                }
            }
        } else holder.icon.setImageResource(R.mipmap.info_load);

        // Cell 7 is the last of the 8 from getCount, so it always becomes the add tile; the add
        // image is set after the branches above and replaces any image they set on this pass.
        if (pos == 7) {
            holder.icon.setImageResource(R.mipmap.info_add);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new ActionSheetDialog(getActivity()).builder().
                            addSheetItem("相册", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    // Gallery pick needs only storage; if storage is missing, the
                                    // permission is requested with code 101 and
                                    // onRequestPermissionsResult opens the gallery once it is
                                    // granted.
                                    if (ContextCompat.checkSelfPermission(getActivity(),
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            != PackageManager.PERMISSION_GRANTED) {
                                        requestPermissions(
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                                    } else {
                                        intentPictureSelect();
                                    }
                                }
                            }).addSheetItem("相机", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            // The camera needs both camera and storage. If either is missing, both
                            // are requested under code 100.
                            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                                    == PackageManager.PERMISSION_GRANTED
                                    && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    == PackageManager.PERMISSION_GRANTED) {
                                intentPicturesTake();
                            } else {
                                requestPermissions(
                                        new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                            }
                        }
                    }).show();

                }
            });
        } else {
            // Every cell except the add tile gets a long-press delete; the length check below
            // skips cells that show the placeholder.
            root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (photoData != null) {
                        final JSONArray data = photoData.getJsonData().optJSONArray("data");
                        // The size is taken from photoData at the moment of the press, and a
                        // missing array counts as 0, so no dialog opens before a list has loaded.
                        int size = data != null ? data.length() : 0;
                        if (pos < size) {
                            new AlertDialog(getActivity()).builder().setTitle("提示").setMsg("确认删除？")
                                    .setPositiveButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // data and pos are captured when the dialog opens, so
                                            // the confirmed delete uses that list even if
                                            // photoData is replaced while the dialog is showing.
                                            delPhoto(data.optJSONObject(pos).optString("photoId"));
                                        }
                                    }).show();
                        }
                    }
                    return false;
                }
            });
        }
    }


    public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View root) {
        // The holder keeps only the image view; all other binding happens in OnPaddingItemData.
        holder.icon = (ImageView) root.findViewById(R.id.info_image);
    }

    public JsonBeanAdapter.ViewHolder obtainViewHolder() {
        return new JsonBeanAdapter.ViewHolder();
    }

    public int obtainLayoutID() {
        return R.layout.info_item_grid;
    }

    /**
     * The grid always has 8 cells, seven photo slots plus the add tile at index 7, no matter how
     * many photos the server returns.
     */
    public int getCount() {
        return 8;
    }

    @Override
    public void onClick(View view) {
        // data must already hold a member response. The shared intent carries the edit-screen
        // index and the full response JSON; each case adds a title, the field key, the current
        // value and a hint.
        JSONObject object = data.getJsonData().optJSONObject("data");
        Intent intent = new Intent(getActivity(), DetailActivity.class);
        intent.putExtra("fragment_index", DetailActivity.FRAGMENT_EDIT_INFO);
        intent.putExtra("data", data.getJsonData().toString());
        switch (view.getId()) {
            case R.id.info_layout1: {
                //昵称
                intent.putExtra("title", "修改用户名");
                intent.putExtra("key", "nickName");
                intent.putExtra("value", object.optString("nickName"));
                intent.putExtra("hitn", "请输入用户名");
                // The result comes back through onActivityResult with request code 1, which
                // triggers getMember.
                startActivityForResult(intent, 1);
            }
            break;
            case R.id.info_layout2:
                //年龄
                intent.putExtra("title", "修改年龄");
                intent.putExtra("key", "age");
                intent.putExtra("value", object.optString("age"));
                intent.putExtra("hitn", "请输入年龄");
                // editType 1 is added only for age, height and weight; the other text fields leave
                // it unset.
                intent.putExtra("editType", 1);
                startActivityForResult(intent, 1);
                break;
            case R.id.info_layout3:
                //性别
                intent.putExtra("title", "修改性别");
                intent.putExtra("key", "sex");
                intent.putExtra("hitn", object.optString("sex"));
                intent.putExtra("value", object.optString("sex"));
                startActivityForResult(intent, 1);
                break;
            case R.id.info_layout4:
                //现居
                intent.putExtra("title", "修改现居地");
                intent.putExtra("key", "residentialNeighborhood");
                intent.putExtra("hitn", "请输入现居地");
                intent.putExtra("value", object.optString("residentialNeighborhood"));
                startActivityForResult(intent, 1);
                break;
            case R.id.info_layout5:
                intent.putExtra("title", "修改身高");
                intent.putExtra("key", "height");
                intent.putExtra("hitn", "cm");
                intent.putExtra("editType", 1);
                intent.putExtra("value", object.optString("height"));
                startActivityForResult(intent, 1);
                break;
            case R.id.info_layout6:
                //体重
                intent.putExtra("title", "修改体重");
                intent.putExtra("key", "weight");
                intent.putExtra("hitn", "kg");
                intent.putExtra("editType", 1);
                intent.putExtra("value", object.optString("weight"));
                startActivityForResult(intent, 1);
                break;
            case R.id.info_layout_x:
                //星座
                ZodiacPop pop = new ZodiacPop(getActivity(), new ZodiacPop.PopSelectListener() {
                    @Override
                    public void onItemClick(int position, String value) {
                        // The popup's position index is sent as the constellation code, together
                        // with its display text.
                        editConstellation(position, value);
                    }
                });
                // The constellation is changed directly through editConstellation instead of the
                // edit screen, so request code 1 is not involved.
                pop.showAtLocation(root, Gravity.CENTER, 0, 0);
                break;
            case R.id.info_layout7:
                //修改职业
                intent.putExtra("title", "修改职业");
                intent.putExtra("key", "profession");
                intent.putExtra("hitn", "请输入职业");
                intent.putExtra("value", object.optString("profession"));
                startActivityForResult(intent, 1);
                break;
            case R.id.info_layout8:
                //修改兴趣爱好
                intent.putExtra("title", "修改兴趣爱好");
                intent.putExtra("key", "interest");
                intent.putExtra("hitn", "请输入兴趣爱好");
                intent.putExtra("value", object.optString("interest"));
                startActivityForResult(intent, 1);
                break;
            case R.id.info_layout9:
                //修改家乡
                intent.putExtra("title", "修改家乡");
                intent.putExtra("key", "homeAddress");
                intent.putExtra("hitn", "请输入家乡");
                intent.putExtra("value", object.optString("homeAddress"));
                startActivityForResult(intent, 1);
                break;
            case R.id.info_layout10:
                //修改签名
                intent.putExtra("title", "修改签名");
                intent.putExtra("key", "sign");
                intent.putExtra("hitn", "请输入签名");
                intent.putExtra("value", object.optString("sign"));
                startActivityForResult(intent, 1);
                break;
        }
    }

    /**
     * 修改星座
     */
    private void editConstellation(int constellation, final String desc) {
        // Reads the current profile from data, so it needs a prior successful getMember, just like
        // onClick.
        JSONObject objectData = data.getJsonData().optJSONObject("data");
        JSONObject params = RequestObject.getJsonMapMemberId(getActivity());
        try {
            // Every current field is copied back from the stored profile, so the update carries
            // the unchanged values next to the new constellation and its text.
            params.put("nickName", objectData.optString("nickName"));
            params.put("sex", objectData.optString("sex"));
            params.put("age", objectData.optString("age"));
            params.put("residentialNeighborhood", objectData.optString("residentialNeighborhood"));
            params.put("height", objectData.optString("height"));
            params.put("weight", objectData.optString("weight"));
            params.put("constellation", constellation);
            params.put("constellationDesc", desc);
            params.put("profession", objectData.optString("profession"));
            params.put("interest", objectData.optString("interest"));
            params.put("homeAddress", objectData.optString("homeAddress"));
            params.put("sign", objectData.optString("sign"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> param = new HashMap<String, String>();
        param.put("json", params.toString());

        RequestObject object = new RequestObject(getActivity(), "http://203.0.113.10:8080/mz/member/mdyMember", param);
        // Unlike the background photo and profile fetches, this request passes a status text and
        // true, as upload and delete do.
        HttpUtil.getInstance(getActivity()).doPost(object, "正在修改", true, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean data = (JsonBaseBean) datas.datas;
                ToastUtil.toast2_bottom(getActivity(), data.getMsg());
                if (data.getRet() == 0) {
                    // On success the profile is fetched again, so the constellation row shows the
                    // value the server now holds.
                    getMember();
                }
            }
        });
    }

}
