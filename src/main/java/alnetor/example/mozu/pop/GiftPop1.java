/*
 * Parses a raw JSON response string into a JsonBaseBean and shows its "data" gifts in a popup grid
 * laid out as one horizontal row of columns, each column stacking two gifts. init computes the
 * column count and pixel width before calling setContentView. GiftAdapter binds column i to gifts
 * 2i and 2i+1, and hides the bottom slot of a final column that holds only one gift. Image taps go
 * to PopGiftListener with the column index, id and value; the charge button starts DetailActivity
 * on its charge fragment.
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

public class GiftPop1 extends BasePopWindow implements Serializable {
    /**
     * Each GiftPop1 keeps its own listener, data and column count.
     */
    private PopGiftListener listener;
    private Activity mContext;
    private JSONArray mData;
    /**
     * Number of columns needed for the gift count, rounded up; the adapter reads it as its item
     * count.
     */
    private int size;

    public interface PopGiftListener {
        /**
         * pos carries the column index, which the top and bottom gifts of that column share.
         */
        public void onItemClick(int pos, String giftId, String value);
    }

    public GiftPop1(Activity context, String result, PopGiftListener listener1) {
        super(context);
        init(context, result, listener1);
    }

    private void init(final Activity context, String result, PopGiftListener listener1) {
        mContext = context;
        listener = listener1;
        // The parsed JSON needs a "data" array; if it is missing, optJSONArray returns null and
        // mData.length() below throws.
        JsonBaseBean baseBean = new JsonBaseBean();
        baseBean.analysisJson(result);
        mData = baseBean.getJsonData().optJSONArray("data");

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.pop_gift, null);

        GridView list = (GridView) v.findViewById(R.id.pop_grid);
        GiftAdapter adapter = new GiftAdapter();
        list.setAdapter(adapter);

        // The charge button works even when there are no gifts, and it leaves the popup open while
        // DetailActivity starts.
        v.findViewById(R.id.pop_gift_charge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_CHARGE);
                intent.putExtra("title", "充值");
                context.startActivity(intent);
            }
        });


        // Takes half the gift count, rounded up: 7 gifts give 4 columns, and the last column holds
        // a single gift.
        if (mData.length() % 2 == 0) {
            size = mData.length() / 2;
        } else {
            size = mData.length() / 2 + 1;
        }

        int length = 180;
        // With 4 columns the grid is 4 × (180 + 4) = 736 px wide. The fixed width, together with a
        // column count equal to size, forces a single row.
        int gridviewWidth = size * (length + 4);
        int itemWidth = length;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth,
                LinearLayout.LayoutParams.MATCH_PARENT);
        list.setLayoutParams(params); // 设置GirdView布局参数,横向布局的关键
        list.setColumnWidth(itemWidth); // 设置列表项宽
        list.setHorizontalSpacing(5); // 设置列表项水平间距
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
            // Counts columns rather than gifts, since each item view shows two gifts.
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

            // Holder caches the six child views, so a recycled view skips the lookups.
            if (view == null) {
                holder = new Holder();
                view = LayoutInflater.from(mContext).inflate(R.layout.pop_gift_item, null);
                holder.imageView1 = (ImageView) view.findViewById(R.id.pop_gift_image1);
                holder.textView1 = (TextView) view.findViewById(R.id.pop_gift_txt1);
                holder.imageView2 = (ImageView) view.findViewById(R.id.pop_gift_image2);
                holder.textView2 = (TextView) view.findViewById(R.id.pop_gift_txt2);
                holder.mView1 = (TextView) view.findViewById(R.id.pop_gift_txt_m1);
                holder.mView2 = (TextView) view.findViewById(R.id.pop_gift_txt_m2);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }


            // For any i < size, index 2i is below the gift count, so the top slot is always
            // filled. With 7 gifts, the last column (i = 3) reads index 6.
            final JSONObject object1 = mData.optJSONObject(i * 2);
            holder.textView1.setText(object1.optString("giftName"));
            holder.mView1.setText(object1.optInt("giftValue") + "陌租币");
            ImageLoader.createImageLoader(mContext).displayImage(
                    object1.optString("giftImg"),
                    holder.imageView1, R.mipmap.loading);
            if (listener != null) {
                holder.imageView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(i, object1.optString("giftId"), object1.optString("giftValue"));
                    }
                });
            }

            // For the last column with 7 gifts, a = 7 is not below length 7, so the bottom image
            // and both of its texts are hidden. With 8 gifts, a = 7 is in range and is shown.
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
                // Columns before the last always have a bottom gift, because 2i + 1 stays below
                // the count for i < size - 1.
                final JSONObject object2 = mData.optJSONObject(i * 2 + 1);
                holder.textView2.setText(object2.optString("giftName"));
                holder.mView2.setText(object2.optInt("giftValue") + "陌租币");
                ImageLoader.createImageLoader(mContext).displayImage(
                        object2.optString("giftImg"),
                        holder.imageView2, R.mipmap.loading);
                // Both click handlers capture i and their own JSONObject, so a recycled view
                // reports whichever gift was bound to it most recently.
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
