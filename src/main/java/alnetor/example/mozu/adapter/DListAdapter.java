/*
 * Backs a fixed 12-row pick list of counts: row p reads p+1 followed by the unit text, so with
 * unit "小时" row 0 is "1小时" and row 11 is "12小时".
 */
package alnetor.example.mozu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import alnetor.example.mozu.R;

/**
 * 时长列表："1小时"、"2小时"……，位置 p 表示 p+1 个单位。unit 为 null 时只显示数字。
 */
public class DListAdapter extends BaseAdapter {
    private static final int COUNT = 12;
    private Context mContext;
    private String mUnit;

    public DListAdapter(Context context, String unit) {
        mContext = context;
        // A null unit becomes "" so getItem never appends the word null; with no unit, row 2 reads
        // just "3".
        mUnit = unit == null ? "" : unit;
    }

    @Override
    public int getCount() {
        return COUNT;
    }

    @Override
    public Object getItem(int position) {
        return (position + 1) + mUnit;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is passed in; a recycled row keeps its view
        // and only gets new text.
        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(R.layout.dialo_list_item, parent, false);
        ((TextView) convertView.findViewById(R.id.list_item_txt)).setText(getItem(position).toString());
        return convertView;
    }
}
