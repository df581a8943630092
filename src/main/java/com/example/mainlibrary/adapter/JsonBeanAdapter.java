/*
 * Abstract list adapter that builds rows from one JsonBaseBean. getView inflates a row layout, has
 * the subclass bind child views into a ViewHolder, keeps that holder as the view's tag, then has
 * the subclass fill the row for the position. With caching on, a recycled convertView reuses its
 * tagged holder and only the fill step runs, with isNewView false; with caching off every call
 * inflates anew. Subclasses supply getCount and may change the layout or holder type through
 * obtainLayoutID and obtainViewHolder. A static helper appends one JSONArray onto another for
 * growing the data.
 */
package com.example.mainlibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.view.RoundImageView;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 自定义Json的Adapter
 */
public abstract class JsonBeanAdapter extends BaseAdapter {
    protected Context mContext;
    /**
     * One data object is passed whole to every fill call; the adapter never indexes into it, so
     * subclasses pick the row for a position from it.
     */
    protected JsonBaseBean mDatas;//TODO 可以使用泛型
    private int mLayID;
    /**
     * True by default; when false, convertView is ignored and each row is inflated and bound
     * again.
     */
    protected boolean isCache = true;

    public JsonBeanAdapter(Context context, JsonBaseBean datas, int itemlayout) {
        this.mContext = context;
        this.mDatas = datas;
        this.mLayID = itemlayout;
    }

    /**
     * Appends each element of addJSONArray to the end of tagJSONArray and returns that same, now
     * mutated, tagJSONArray. Elements are added as they are: objects, arrays and plain values.
     * The loop stops at the first JSONException and keeps what was already added.
     */
    public static JSONArray addListJSONArray(JSONArray tagJSONArray, JSONArray addJSONArray) {
        // Indexing from the target's starting length makes each put an append, e.g. a target of 3
        // and a source of 2 fill indices 3 and 4.
        int tagSize = tagJSONArray.length();
        int addSize = addJSONArray.length();
        for(int i = 0; i < addSize; i++) {
            try {
                tagJSONArray.put(tagSize + i, addJSONArray.opt(i));
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }
        return tagJSONArray;
    }

    public void setCache(boolean cache) {
        this.isCache = cache;
    }
    public void setData(JsonBaseBean datas) {
        // Only swaps the reference; notifyDataSetChanged is not called here.
        this.mDatas = datas;
    }
    public JsonBaseBean getData() {
        return mDatas;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position and id 0 below; row data is read from mDatas inside
        // OnPaddingItemData instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if(this.isCache) {
            if(convertView == null) {
                convertView = LayoutInflater.from(this.mContext).inflate(obtainLayoutID(), null);
                viewHolder = obtainViewHolder(); //TODO 可以改为使用抽象类在定义，这样更好的规范
                OnInitViewHolder(viewHolder, convertView);
                convertView.setTag(viewHolder);
                OnPaddingItemData(viewHolder, mDatas, position, convertView, true);
            } else {
                // A recycled view must have been built by this adapter so its tag is a ViewHolder,
                // or this cast fails.
                viewHolder = (ViewHolder)convertView.getTag();
                OnPaddingItemData(viewHolder, mDatas, position, convertView, false);
            }
        } else {
            //没有缓存的情况下，每次都要执行inflate解析xml,费时
            convertView = LayoutInflater.from(this.mContext).inflate(obtainLayoutID(), null);
            viewHolder = obtainViewHolder(); //TODO 可以改为使用抽象类在定义，这样更好的规范
            OnInitViewHolder(viewHolder, convertView);
            convertView.setTag(viewHolder);
            OnPaddingItemData(viewHolder, mDatas, position, convertView, true);
        }

        return convertView;
    }

    public abstract void OnInitViewHolder(ViewHolder viewHolder, View convertView);
    /**
     * isNewView is true right after OnInitViewHolder ran on a fresh view and false for a recycled
     * one, so subclasses can skip one-time setup.
     */
    public abstract void OnPaddingItemData(ViewHolder viewHolder, JsonBaseBean datas, int position, View convertView, boolean isNewView);

    /**
     * 子类可以重写该方法修改layout
     */
    protected int obtainLayoutID() {
        return mLayID;
    }

    protected ViewHolder obtainViewHolder() {
        return new ViewHolder();
    }

    /**
     * One holder type with many optional slots; a subclass's OnInitViewHolder fills only those its
     * layout has, and the rest stay null.
     */
    public static class ViewHolder {
        public View layout;//页面layout
        public View isa;//特殊布局特殊使用
        public View sexLayout;//sex明细里提出来
        public ImageView icon;//图标
        public RoundImageView ricon;//圆角图标
        public ImageView sivp;
        public ImageView imageView1;
        public ImageView imageView2;
        public ImageView imageView3;
        public LinearLayout picLayout;//图片布局
        public TextView txt1;//布局1
        public TextView txt2;//布局2
        public TextView txt3;//布局3
        public TextView txt4;//布局4
        public TextView txt5;//布局5
        public RoundImageView roundImageView;
        public TextView age;//年龄
        public ImageView sex;
        public TextView name;//名称
        public TextView tag;//标签
        public TextView time;//时间
        public TextView address;//地址
        public Button btn;//btn
        public Button cancelbtn;// 取消btn
        public TextView title;
        public TextView content;
        public TextView dis;//距离
    }
}
