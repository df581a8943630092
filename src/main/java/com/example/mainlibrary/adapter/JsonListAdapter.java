/*
 * Adapts JsonBeanAdapter to a callback object. The row count, layout id, holder creation, holder
 * setup and row filling are each taken from AdapterListener, so the listener, not the data bean,
 * decides how many rows there are and what they show.
 */
package com.example.mainlibrary.adapter;

import android.content.Context;
import android.view.View;

import com.example.mainlibrary.utils.json.JsonBaseBean;

/**
 * 把 JsonBeanAdapter 的每一步（行数、布局、ViewHolder、初始化、填充）交给 AdapterListener
 */
public class JsonListAdapter extends JsonBeanAdapter {
    /**
     * Every override below calls into this listener, so it must be non-null.
     */
    private AdapterListener mListener;

    public static interface AdapterListener {
        public void OnPaddingItemData(JsonBeanAdapter.ViewHolder viewHolder, JsonBaseBean datas, int position,
                                      View convertView, boolean isNewView);

        public void OnInitViewHolder(JsonBeanAdapter.ViewHolder viewHolder, View convertView);

        /**
         * May return null: a plain ViewHolder is used then.
         */
        public JsonBeanAdapter.ViewHolder obtainViewHolder();

        public int obtainLayoutID();

        public int getCount();
    }

    /**
     * @param datas may be null; listeners usually read their own data
     */
    public JsonListAdapter(Context context, JsonBaseBean datas, AdapterListener listener) {
        // The layout argument is 0 because obtainLayoutID is overridden to ask the listener
        // instead.
        super(context, datas, 0);
        this.mListener = listener;
    }

    @Override
    public int getCount() {
        // The count ignores datas, which is why datas may be null.
        return mListener.getCount();
    }

    @Override
    protected int obtainLayoutID() {
        return mListener.obtainLayoutID();
    }

    @Override
    protected ViewHolder obtainViewHolder() {
        ViewHolder holder = mListener.obtainViewHolder();
        return holder != null ? holder : new ViewHolder();
    }

    @Override
    public void OnInitViewHolder(ViewHolder viewHolder, View convertView) {
        mListener.OnInitViewHolder(viewHolder, convertView);
    }

    @Override
    public void OnPaddingItemData(ViewHolder viewHolder, JsonBaseBean datas, int position, View convertView,
                                  boolean isNewView) {
        mListener.OnPaddingItemData(viewHolder, datas, position, convertView, isNewView);
    }
}
