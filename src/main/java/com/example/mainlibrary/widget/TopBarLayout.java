package com.example.mainlibrary.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.mainlibrary.utils.common.DensityUtil;

/**
 * 描述：顶部栏。左边返回（点了等于按返回键），中间标题，右边两个图标位和一个文字位，
 * 右边的位置设置后才显示。
 */
public class TopBarLayout extends RelativeLayout {
    private TextView mBack;
    private TextView mTitle;
    private ImageView mRight1;
    private ImageView mRight2;
    private TextView mRight3;

    public TopBarLayout(Context context) {
        this(context, null);
    }

    public TopBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = DensityUtil.dip2px(context, 12.0F);
        setMinimumHeight(DensityUtil.dip2px(context, 48.0F));
        setBackgroundColor(Color.WHITE);

        mBack = new TextView(context);
        mBack.setText("返回");
        mBack.setTextColor(Color.DKGRAY);
        mBack.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mBack.setGravity(Gravity.CENTER);
        mBack.setPadding(pad, 0, pad, 0);
        mBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
        LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        backParams.addRule(ALIGN_PARENT_LEFT);
        addView(mBack, backParams);

        mTitle = new TextView(context);
        mTitle.setTextColor(Color.BLACK);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
        mTitle.setSingleLine(true);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(mTitle, titleParams);

        LinearLayout right = new LinearLayout(context);
        right.setGravity(Gravity.CENTER_VERTICAL);
        mRight2 = newIcon(context, pad);
        mRight1 = newIcon(context, pad);
        mRight3 = new TextView(context);
        mRight3.setTextColor(Color.DKGRAY);
        mRight3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mRight3.setPadding(pad, 0, pad, 0);
        mRight3.setVisibility(GONE);
        right.addView(mRight2);
        right.addView(mRight1);
        right.addView(mRight3);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        addView(right, rightParams);
    }

    private static ImageView newIcon(Context context, int pad) {
        ImageView icon = new ImageView(context);
        icon.setPadding(pad / 2, 0, pad / 2, 0);
        icon.setVisibility(GONE);
        return icon;
    }

    public void setTopBarTitle(String title) {
        mTitle.setText(title);
    }

    public void showBack() {
        mBack.setVisibility(VISIBLE);
    }

    public void hideBack() {
        mBack.setVisibility(GONE);
    }

    /**
     * The right icon (left of the text); drawableRes 0 hides it.
     */
    public ImageView getOperationRightView1(int drawableRes, OnClickListener listener) {
        return setIcon(mRight1, drawableRes, listener);
    }

    /**
     * The icon left of view 1; drawableRes 0 hides it.
     */
    public ImageView getOperationRightView2(int drawableRes, OnClickListener listener) {
        return setIcon(mRight2, drawableRes, listener);
    }

    /**
     * The text at the right edge; "" empties it, and a later setText on the returned view shows
     * text there again.
     */
    public TextView getOperationRightView3(String text, OnClickListener listener) {
        mRight3.setText(text);
        mRight3.setOnClickListener(listener);
        mRight3.setVisibility(VISIBLE);
        return mRight3;
    }

    private static ImageView setIcon(ImageView icon, int drawableRes, OnClickListener listener) {
        if (drawableRes != 0) {
            icon.setImageResource(drawableRes);
        }
        icon.setOnClickListener(listener);
        icon.setVisibility(drawableRes == 0 ? GONE : VISIBLE);
        return icon;
    }
}
