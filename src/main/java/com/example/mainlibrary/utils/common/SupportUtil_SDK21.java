package com.example.mainlibrary.utils.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 点击反馈：水波纹（5.0 以上，即本应用的最低版本）
 */
public class SupportUtil_SDK21 {

    /**
     * @param effectView the view that takes the touch (an overlay filling root) and shows the ripple
     * @param borderless true for a ripple not clipped to effectView's bounds
     * @param root       the frame holding effectView (the ripple needs nothing from it)
     * @param colorRes   colour resource of the ripple
     * @param listener   click listener of effectView, may be null
     */
    public static void supportTouchFeedback(Context context, View effectView, boolean borderless,
                                           FrameLayout root, int colorRes, View.OnClickListener listener) {
        int color = context.getResources().getColor(colorRes);
        effectView.setBackground(new RippleDrawable(ColorStateList.valueOf(color), null,
                borderless ? null : new ColorDrawable(Color.WHITE)));
        effectView.setClickable(true);
        effectView.setOnClickListener(listener);
    }
}
