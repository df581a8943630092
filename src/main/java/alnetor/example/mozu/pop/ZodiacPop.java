/*
 * Zodiac filter popup. It shows a grid filled by ZodiacAdapter and reports the tapped cell's
 * position and item text to a PopSelectListener. Picking a cell closes the window before the
 * listener is called.
 */
package alnetor.example.mozu.pop;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import alnetor.example.mozu.R;
import alnetor.example.mozu.adapter.ZodiacAdapter;

/**
 * 星座筛选
 */
public class ZodiacPop extends BasePopWindow {

    public ZodiacPop(Activity context, PopSelectListener listener) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // 引入窗口配置文件
        View view = inflater.inflate(R.layout.pop_zodiac, null);
        // 设置窗口的界面
        GridView grid = (GridView) view.findViewById(R.id.pop_zodiac_grid);
        // It is final so the anonymous click handler can read it, and the reported name comes from
        // its getItem(position).toString().
        final ZodiacAdapter adapter = new ZodiacAdapter(context);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                dismiss();
                if(listener != null)
                    listener.onItemClick(position,adapter.getItem(position).toString());
            }
        });
        this.setContentView(view);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // Unlike the gender popup, the height wraps the grid content rather than filling the
        // screen.
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

    }

    public interface PopSelectListener{
        /**
         * pos is the zero-based grid position, so the third cell gives 2, and name is that item's
         * string form.
         */
        void onItemClick(int pos,String name);
    }
}
