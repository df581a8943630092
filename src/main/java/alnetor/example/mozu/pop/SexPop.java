/*
 * Full-screen gender filter popup. Each of its three options closes the window and passes a
 * numeric code and a label to the listener. A tap on the outer layout only closes it.
 */
package alnetor.example.mozu.pop;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import alnetor.example.mozu.R;

/**
 * 性别筛选
 */

public class SexPop extends BasePopWindow {

    SexPopListener listener;

    public SexPop(Activity context,SexPopListener listener) {
        super(context);

        this.listener = listener;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // 引入窗口配置文件
        View view = inflater.inflate(R.layout.pop_sex, null);
        // Option codes are 2 for no restriction, 1 for male only and 0 for female only. dismiss()
        // runs before the listener is told.
        view.findViewById(R.id.pop_sex_item1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(listener !=null)
                    listener.sexListener(2,"不限");
            }
        });

        view.findViewById(R.id.pop_sex_item2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(listener !=null)
                    listener.sexListener(1,"只看男");
            }
        });
        view.findViewById(R.id.pop_sex_item3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(listener !=null)
                    listener.sexListener(0,"只看女");
            }
        });
        // This handler is the cancel path: the window closes and the listener is not called.
        view.findViewById(R.id.pop_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // 设置窗口的界面
        this.setContentView(view);
        // Both dimensions match the parent, so the root layout spans the whole screen.
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);

    }

    public interface SexPopListener{
        /**
         * Here sex is only ever 2, 1 or 0, and text is the label shown for that choice.
         */
        void sexListener(int sex,String text);
    }
}
