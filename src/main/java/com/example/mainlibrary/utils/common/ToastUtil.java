package com.example.mainlibrary.utils.common;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 提示
 */
public class ToastUtil {

    /**
     * 底部短提示。Callers pass getActivity() from network callbacks, which is null once the
     * fragment has left its activity: then nothing is shown.
     */
    public static void toast2_bottom(Context context, String msg) {
        if (context == null) {
            return;
        }
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, DensityUtil.dip2px(context, 64.0F));
        toast.show();
    }
}
