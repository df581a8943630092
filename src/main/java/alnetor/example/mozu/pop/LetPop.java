/*
 * Shows a two-level chooser popup over a JsonBaseBean. The left list shows the "key" of each entry
 * in the "data" array; the right list shows the "letTypeName" values of the entry picked on the
 * left. The shared field pos links the two: a left tap sets pos and refreshes both adapters, and
 * MyAdapter2 reads its rows from data[pos]. A right tap dismisses the popup and reports the type
 * name; the reset area clears pos and reports an empty string; the outer area only dismisses.
 */
package alnetor.example.mozu.pop;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mainlibrary.utils.json.JsonBaseBean;

import alnetor.example.mozu.R;

public class LetPop extends BasePopWindow{
    LetPopListener listener;
    Context mContext;
    JsonBaseBean mData;
    /**
     * Index of the chosen left-hand entry, or -1 for none; -1 gives the right list zero rows. It
     * survives dismissals and is cleared only by the reset area.
     */
    int pos = -1;
    /**
     * Kept as a field because MyAdapter1's click handler refreshes it after changing pos.
     */
    MyAdapter2 adapter2;


    public LetPop(Activity context, JsonBaseBean baseBean, LetPopListener listener) {
        super(context);
        mContext = context;
        mData = baseBean;
        this.listener = listener;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.pop_let, null);

        ListView listView1 = (ListView) v.findViewById(R.id.pop_let_list1);
        ListView listView2 = (ListView) v.findViewById(R.id.pop_let_list2);

        final MyAdapter1 adapter1 = new MyAdapter1();
        listView1.setAdapter(adapter1);

        adapter2 = new MyAdapter2();
        listView2.setAdapter(adapter2);

        v.findViewById(R.id.pop_let).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LetPop.this.dismiss();
            }
        });
        v.findViewById(R.id.pop_let_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing pos before the refresh empties the right list and removes the left
                // highlight, so a later show starts with no category chosen.
                pos = -1;
                adapter1.notifyDataSetChanged();
                adapter2.notifyDataSetChanged();
                if (listener != null) {
                    listener.letListener("");
                }
                LetPop.this.dismiss();
            }
        });

        setContentView(v);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);


    }

    /**
     * Adapter
     */
    private class MyAdapter1 extends BaseAdapter {
        @Override
        public int getCount() {
            // A null bean gives an empty left list, so getView is not called in that case.
            return mData == null ? 0 : mData.getJsonData().optJSONArray("data").length();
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
            MyHolder holder;
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_txt, null);
                holder = new MyHolder();
                holder.txt = (TextView) view.findViewById(R.id.item_txt);
                view.setTag(holder);
            } else {
                holder = (MyHolder) view.getTag();
            }


            holder.txt.setText(mData.getJsonData().optJSONArray("data").optJSONObject(i).optString("key"));
            // Only the selected row gets the white background; every other row, including recycled
            // ones, is reset to R.color.bg.
            if (pos == i){
                holder.txt.setBackgroundResource(R.color.white);
            }else{
                holder.txt.setBackgroundResource(R.color.bg);
            }

            holder.txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both lists are refreshed because the right list's count and rows depend on
                    // the new pos.
                    pos = i;
                    MyAdapter1.this.notifyDataSetChanged();
                    adapter2.notifyDataSetChanged();
                }
            });

            return view;
        }
    }


    /**
     * Adapter
     */
    private class MyAdapter2 extends BaseAdapter {
        @Override
        public int getCount() {
            // pos is set only by a tap on the left list, which needs a non-null bean, so mData is
            // not read here while pos is -1.
            return pos < 0 ? 0 : mData.getJsonData().optJSONArray("data").optJSONObject(pos).optJSONArray("list").length();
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            MyHolder holder;
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_txt, null);
                holder = new MyHolder();
                holder.txt = (TextView) view.findViewById(R.id.item_txt);
                view.setTag(holder);
            } else {
                holder = (MyHolder) view.getTag();
            }

            // Example: with pos = 1 and i = 2, this reads data[1].list[2].letTypeName.
            final String str = mData.getJsonData().optJSONArray("data").optJSONObject(pos).optJSONArray("list").
                    optJSONObject(i).optString("letTypeName");

            holder.txt.setText(str);
            holder.txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LetPop.this.dismiss();
                    if (listener != null) {
                        listener.letListener(str);
                    }
                }
            });

            return view;
        }
    }

    /**
     * Shared by both adapters, because both inflate R.layout.item_txt and use only its single
     * TextView.
     */
    public class MyHolder {
        TextView txt;
    }

    public interface LetPopListener {
        public void letListener(String typeName);
    }
}
