/*
 * Shows a popup grid of gifts taken from the "data" array of a JSON response bean, with two gifts
 * stacked per column in a single row whose width grows with the gift count. The constructor reads
 * the data and sizes the GridView. GiftAdapter then maps column i to gifts 2i and 2i+1, and hides
 * the second slot when the gift count is odd. Tapping a gift image calls PopGiftListener with the
 * column index, the gift id and its value; a charge button opens DetailActivity on its charge
 * fragment.
 */
package alnetor.example.mozu.pop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mainlibrary.utils.imageloader.ImageLoader;
import com.example.mainlibrary.utils.json.JsonBaseBean;

import java.io.Serializable;

import alnetor.example.mozu.R;
import alnetor.example.mozu.activity.DetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 礼物
 */

public class GiftPop extends BasePopWindow implements Serializable {
    PopGiftListener listener;
    Activity mContext;
    /**
     * Read-only after init; the adapter reads gifts from it by index every time a column is bound.
     */
    JSONArray mData;
    /**
     * Column count: the number of gifts divided by two and rounded up. It serves both as the
     * adapter count and as the grid's column count.
     */
    int size;

    public interface PopGiftListener {
        /**
         * pos is the column index, so both gifts in one column report the same pos; giftId and
         * value tell them apart.
         */
        public void onItemClick(int pos, String giftId, String value);
    }

    public GiftPop(Activity context, JsonBaseBean baseBean, PopGiftListener listener) {
        super(context);
        init(context, baseBean, listener);
    }

    private void init(final Activity context, JsonBaseBean baseBean, PopGiftListener listener) {
        mContext = context;
        this.listener = listener;
        // The bean must hold a "data" array: optJSONArray returns null when it is missing, and the
        // size computation below then throws on mData.length().
        mData = baseBean.getJsonData().optJSONArray("data");

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.pop_gift, null);

        GridView list = (GridView) v.findViewById(R.id.pop_grid);
        GiftAdapter adapter = new GiftAdapter();
        list.setAdapter(adapter);

        v.findViewById(R.id.pop_gift_charge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_CHARGE);
                intent.putExtra("title", "充值");
                context.startActivity(intent);
            }
        });


        // Rounds up so that an odd last gift still gets its own column: 5 gifts give size 3, 6
        // gifts also give 3, and 0 gifts give 0.
        if (mData.length() % 2 == 0) {
            size = mData.length() / 2;
        } else {
            size = mData.length() / 2 + 1;
        }

        int length = 180;
        // Each column is 180 px plus 4 px, so 3 columns make the grid 552 px wide. This explicit
        // width, together with numColumns = size, lays every gift column out in one horizontal
        // row.
        int gridviewWidth = size * (length + 4);
        int itemWidth = length;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth,
                LinearLayout.LayoutParams.MATCH_PARENT);
        list.setLayoutParams(params); // 设置GirdView布局参数,横向布局的关键
        list.setColumnWidth(itemWidth); // 设置列表项宽
        list.setHorizontalSpacing(5); // 设置列表项水平间距
        // NO_STRETCH keeps every column at exactly itemWidth rather than spreading the columns to
        // fill the computed width.
        list.setStretchMode(GridView.NO_STRETCH);
        list.setNumColumns(size); // 设置列数量=列表集合数


        setContentView(v);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);


    }

    /**
     * 适配器
     */
    private class GiftAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The adapter serves one item view per column, each carrying two gifts, so its count
            // is size rather than mData.length().
            return size;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            Holder holder;

            // Recycled views keep their Holder in the tag, so findViewById runs only when a view
            // is first inflated.
            if (view == null) {
                holder = new Holder();
                view = LayoutInflater.from(mContext).inflate(R.layout.pop_gift_item, null);
                holder.imageView1 = (ImageView) view.findViewById(R.id.pop_gift_image1);
                holder.textView1 = (TextView) view.findViewById(R.id.pop_gift_txt1);
                holder.mView1 = (TextView) view.findViewById(R.id.pop_gift_txt_m1);
                holder.mView2 = (TextView) view.findViewById(R.id.pop_gift_txt_m2);
                holder.imageView2 = (ImageView) view.findViewById(R.id.pop_gift_image2);
                holder.textView2 = (TextView) view.findViewById(R.id.pop_gift_txt2);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }


            // The top slot always exists: for any column i < size, index 2i is below the gift
            // count. For example, 5 gifts and i = 2 read index 4.
            final JSONObject object1 = mData.optJSONObject(i * 2);
            holder.textView1.setText(object1.optString("giftName"));
            holder.mView1.setText(object1.optInt("giftValue") + "陌租币");
            ImageLoader.createImageLoader(mContext).displayImage(
                    object1.optString("giftImg"),
                    holder.imageView1, R.mipmap.loading, true);
            // Click handlers are attached only when a listener was passed.
            if (listener != null) {
                holder.imageView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(i, object1.optString("giftId"), object1.optString("giftValue"));
                    }
                });
            }

            // Only the last column can lack its bottom gift. With 5 gifts, size is 3, so column 2
            // checks index 5 against length 5 and hides the bottom slot; with 6 gifts, index 5
            // exists and is shown.
            if (size == i + 1) {
                int length = mData.length();
                int a = i * 2 + 1;
                if (a < length) {
                    final JSONObject object2 = mData.optJSONObject(i * 2 + 1);
                    holder.textView2.setText(object2.optString("giftName"));
                    holder.mView2.setText(object2.optInt("giftValue") + "陌租币");
                    ImageLoader.createImageLoader(mContext).displayImage(
                            object2.optString("giftImg"),
                            holder.imageView2, R.mipmap.loading);
                    if (listener != null) {
                        holder.imageView2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                listener.onItemClick(i, object2.optString("giftId"), object2.optString("giftValue"));
                            }
                        });
                    }
                } else {
                    holder.imageView2.setVisibility(View.INVISIBLE);
                    holder.textView2.setVisibility(View.INVISIBLE);
                    holder.mView2.setVisibility(View.INVISIBLE);
                }


            } else {
                // Every column before the last holds a full pair, since 2i + 1 stays below the
                // gift count for i < size - 1.
                final JSONObject object2 = mData.optJSONObject(i * 2 + 1);
                holder.textView2.setText(object2.optString("giftName"));
                holder.mView2.setText(object2.optInt("giftValue") + "陌租币");
                ImageLoader.createImageLoader(mContext).displayImage(
                        object2.optString("giftImg"),
                        holder.imageView2, R.mipmap.loading);
                if (listener != null) {
                    holder.imageView2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onItemClick(i, object2.optString("giftId"), object2.optString("giftValue"));
                        }
                    });
                }
            }

            return view;
        }

        class Holder {
            public ImageView imageView1;
            public TextView textView1, mView1;
            public ImageView imageView2;
            public TextView textView2, mView2;
        }

    }


}
