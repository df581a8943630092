/*
 * Shows SortModel rows, each built in code as a letter header above the name. The header is
 * visible only on the first row of its letter, which getPositionForSection finds by scanning from
 * the top. For that reason the list has to be sorted so equal letters sit together.
 * CityListFragment uses the same scan for its side letter index.
 */
package alnetor.example.mozu.city;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import alnetor.example.mozu.R;

/**
 * 城市列表：每个字母的第一行上方显示该字母。The list must already be sorted by PinyinComparator.
 */
public class SortAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The constructor stores the caller's list as it is, so later changes to that list show up
     * here.
     */
    private List<SortModel> list;

    public SortAdapter(Context context, List<SortModel> list) {
        mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Rows are built from plain views rather than inflated; the holder is stored as the
            // tag so recycled rows reuse both text views directly.
            LinearLayout layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.VERTICAL);
            holder = new ViewHolder();
            holder.letter = new TextView(mContext);
            holder.letter.setPadding(10, 5, 10, 5);
            holder.letter.setBackgroundResource(R.color.bg);
            holder.letter.setTextColor(mContext.getResources().getColor(R.color.gray4));
            holder.name = new TextView(mContext);
            holder.name.setPadding(10, 10, 10, 10);
            holder.name.setBackgroundResource(R.color.white);
            layout.addView(holder.letter);
            layout.addView(holder.name);
            layout.setTag(holder);
            convertView = layout;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SortModel model = list.get(position);
        String letters = model.getSortLetters();
        // 该字母的第一行显示字母标题
        if (position == getPositionForSection(letters.charAt(0))) {
            holder.letter.setVisibility(View.VISIBLE);
            holder.letter.setText(letters);
        } else {
            holder.letter.setVisibility(View.GONE);
        }
        holder.name.setText(model.getName());
        return convertView;
    }

    /**
     * 第一个首字母为 section 的位置，没有则 -1。
     */
    public int getPositionForSection(int section) {
        // Each call scans from the top and compares only the first character of sortLetters with
        // section as a char code; getView runs this scan for every row it binds.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getSortLetters().charAt(0) == section)
                return i;
        }
        // Returns -1 when no entry has that letter, and callers have to check for it.
        return -1;
    }

    private static class ViewHolder {
        TextView letter;
        TextView name;
    }
}
