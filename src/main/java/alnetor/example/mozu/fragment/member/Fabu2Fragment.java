/*
 * Shows the server's tag categories, one row per category with an icon, a title and a tag cloud of
 * buttons. The "type" extra of the launching intent picks the behavior. With 0, the user toggles
 * up to three tags in total and a top-bar "完成" button returns them under the "tag" key that
 * Fabu1Fragment reads. With 1, one tap returns that tag as "letType"; with 2, one tap opens the
 * people list for that tag. In every mode the screen then closes.
 */
package alnetor.example.mozu.fragment.member;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.imageloader.ImageLoader;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.example.mainlibrary.utils.net.TransmitData;

import java.util.ArrayList;

import alnetor.example.mozu.R;
import alnetor.example.mozu.activity.BaseActivity;
import alnetor.example.mozu.activity.DetailActivity;
import alnetor.example.mozu.view.tag.TagCloudLayout;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * data holds the selected tag names and is shared by every category's adapter, so the three-tag
 * limit counts across all categories. canAddTag is recomputed by checkData before each add.
 */
public class Fabu2Fragment extends LoadingFragment {

    LinearLayout mainLayout;
    ArrayList<String> data;
    JsonBaseBean mData;
    boolean canAddTag = true;//是否能添加
    int type = 0;

    public Fabu2Fragment(){
        super(false);

    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only mode 0 gets the done button; it returns the current selection list with RESULT_OK
        // and closes the activity.
        if (type == 0) {
            ((BaseActivity) getActivity()).getTopBar().getOperationRightView3("完成", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("tag", data);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            });
        }
        View root = inflater.inflate(R.layout.fragment_fabu2, container, false);
        mainLayout = (LinearLayout) root.findViewById(R.id.fb_layout);
        return root;
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        // A missing "type" extra falls back to 0, the multi-select mode.
        type = getActivity().getIntent().getIntExtra("type",0);
        getData();
    }

    /**
     * data is replaced with a new empty list here, so every load starts with nothing selected.
     * Each category's "list" array gets its own adapter, and all of them add to the same data
     * list.
     */
    private void initView(){

        JSONArray array = mData.getJsonData().optJSONArray("data");

        int size = array.length();
        data = new ArrayList<>();
        for (int i = 0; i < size ; i++){
            final JSONObject object = array.optJSONObject(i);
            View itemLayout = LayoutInflater.from(getActivity()).inflate(R.layout.item_fb, null);

            ImageView imageView =  (ImageView) itemLayout.findViewById(R.id.item_icon);
            ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("img"), imageView, R.mipmap.loading);

            TextView itemtitle  = (TextView) itemLayout.findViewById(R.id.item_fb_title);
            itemtitle.setText(object.optString("key"));

            final TagCloudLayout tagCloudLayout = (TagCloudLayout) itemLayout.findViewById(R.id.item_fb_tag);
            FTagBaseAdapter adapter = new FTagBaseAdapter(getActivity(), object.optJSONArray("list"));
            tagCloudLayout.setAdapter(adapter);

            mainLayout.addView(itemLayout);
        }
    }

    private void getData(){
        RequestObject object = new RequestObject(getActivity(), "http://203.0.113.10:8080/mz/type/listType", null);
        HttpUtil.getInstance(getActivity()).doPost(object, "", false, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean data = (JsonBaseBean) datas.datas;
                if (data.getRet() == 0){
                    mData = data;

                    // The rows are built only when loadingContent() returns true for the stored
                    // response.
                    if (loadingContent()){
                        initView();
                    }
                }else {
                    ToastUtil.toast2_bottom(getActivity(), data.getMsg());
                }
            }
        });
    }

    /**
     * Caps the selection at three. With three names already in data, canAddTag becomes false and
     * the next tap only shows a toast.
     */
    private void checkData(){
        if (data.size() >= 3) {
            canAddTag = false;
        }else {
            canAddTag = true;
        }
    }

    /**
     * mcheck runs parallel to the category's tag array: 1 marks a selected position and 0 an
     * unselected one. It is sized once from mList's length when the adapter is built.
     */
    public class FTagBaseAdapter extends BaseAdapter {
        private JSONArray mList;
        private Context mContext;
        int[] mcheck;

        public FTagBaseAdapter(Context context, JSONArray list) {
            mContext = context;
            mList = list;

            init();
        }

        private void init(){
            mcheck = new int[mList.length()];
        }


        @Override
        public int getCount() {
            return mList.length();
        }

        @Override
        public Object getItem(int i) {return mList.optJSONObject(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
             // Recycled views keep their holder in the view tag, so the button is looked up only
             // when a view is first inflated.
             ViewHolder holder = null;

            if (null == convertView) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.tagview,  null);
                holder = new ViewHolder();
                holder.tagBtn = (Button) convertView.findViewById(R.id.tag_btn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final JSONObject object = mList.optJSONObject(position);
            String tag = object.optString("letTypeName");
            holder.tagBtn.setText(tag);

            // Styling comes from mcheck on every bind, so a recycled view shows the right state
            // after notifyDataSetChanged.
            if (mcheck[position] == 1){
                holder.tagBtn.setBackgroundResource(R.drawable.layout_them_bg);
                holder.tagBtn.setTextColor(getResources().getColor(R.color.white));
            }else {
                holder.tagBtn.setTextColor(getResources().getColor(R.color.gray4));
                holder.tagBtn.setBackgroundResource(R.drawable.login_btn_gray);
            }

            // Returning false leaves every touch unconsumed, so the touch passes on to the other
            // handlers.
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return false;
                }
            });
            final ViewHolder finalHolder = holder;

            if(type != 1 && type != 2){
                holder.tagBtn.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Acts only on ACTION_DOWN, so one press toggles once; returning false
                        // lets the event continue to the button's normal handling.
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                            String value = object.optString("letTypeName");
                            int isCheck = mcheck[position];

                            if (isCheck == 0) {
                                //未选中，则要去添加
                                checkData();
                                if (canAddTag) {
                                    // The name is added only after checkData allows it, and the
                                    // position is marked so the next bind draws it as selected.
                                    data.add(value);
                                    mcheck[position] = 1;
                                } else {
                                    ToastUtil.toast2_bottom(getActivity(), "最多只能选择3项哦");
                                }
                            } else {
                                // Deselecting clears the flag and removes the name from data by
                                // value; notifyDataSetChanged then redraws this category's buttons
                                // from mcheck.
                                mcheck[position] = 0;
                                data.remove(value);
                            }
                            notifyDataSetChanged();
                        }
                        return false;
                    }
                });
            }else if(type == 1){
                // Single choice: the tapped button is highlighted, its name returns under
                // "letType" with RESULT_OK, and the picker closes.
                holder.tagBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finalHolder.tagBtn.setBackgroundResource(R.drawable.layout_them_bg);
                        finalHolder.tagBtn.setTextColor(getResources().getColor(R.color.white));
                        String value = object.optString("letTypeName");
                        Intent intent = new Intent();
                        intent.putExtra("letType", value);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                });
            }else if(type == 2){
                // Browse mode: opens the people screen with the tag name as both its title and its
                // "id", then closes the picker so Back skips it.
                holder.tagBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finalHolder.tagBtn.setBackgroundResource(R.drawable.layout_them_bg);
                        finalHolder.tagBtn.setTextColor(getResources().getColor(R.color.white));
                        String value = object.optString("letTypeName");

                        Intent intent = new Intent(getActivity(),DetailActivity.class);
                        intent.putExtra("fragment_index", DetailActivity.FRAGMENT_PEOPLE);
                        intent.putExtra("title", value);
                        intent.putExtra("id",value);
                        startActivity(intent);

                        getActivity().finish();
                    }
                });
            }


            return convertView;
        }

        private class ViewHolder {
            Button tagBtn;
        }

    }
}
