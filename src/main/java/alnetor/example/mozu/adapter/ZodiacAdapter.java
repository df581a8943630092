/*
 * Lists MyGlobal.CONSTELLATIONS one entry per row: the row count and each row's text come straight
 * from that array, so position p always means element p.
 */
package alnetor.example.mozu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import alnetor.example.mozu.R;
import alnetor.example.mozu.global.MyGlobal;

/**
 * 十二星座，顺序与 MyGlobal.getConstellation 相同。
 */
public class ZodiacAdapter extends BaseAdapter {
    private Context mContext;

    public ZodiacAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return MyGlobal.CONSTELLATIONS.length;
    }

    @Override
    public Object getItem(int position) {
        return MyGlobal.CONSTELLATIONS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is passed in; otherwise only its text is
        // replaced.
        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(R.layout.dialo_list_item, parent, false);
        ((TextView) convertView.findViewById(R.id.list_item_txt)).setText(MyGlobal.CONSTELLATIONS[position]);
        return convertView;
    }
}
