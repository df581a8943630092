package com.example.mainlibrary.widget.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mainlibrary.utils.common.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：底部菜单。每项一个图标和标题，选中项显示 hold 图标和 holdTitleColor，
 * 图标右上角可显示未读数。
 */
public class SimpleMenuLayout extends LinearLayout {
    private static final int UNHOLD_TITLE_COLOR = Color.GRAY;
    private List<MenuDataItem> mItems = new ArrayList<MenuDataItem>();
    private List<ImageView> mIcons = new ArrayList<ImageView>();
    private List<TextView> mTitles = new ArrayList<TextView>();
    private List<TextView> mBadges = new ArrayList<TextView>();
    private int mHoldIndex = -1;
    private OnMenuClickListener mListener;

    public static class MenuDataItem {
        public int holdImagerRID;
        public int unHoldImagerRID;
        public String titleName;
        public int holdTitleColor;
        public boolean isDefaultHold;
    }

    public interface OnMenuClickListener {
        /**
         * @return true to make the clicked item the held one
         */
        boolean onMenuClick(View view, int index);
    }

    public SimpleMenuLayout(Context context) {
        this(context, null);
    }

    public SimpleMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Builds the items. The isDefaultHold item (else the first) is held and reported to the
     * listener as if clicked, so set the listener first.
     */
    public void setItemDataSets(List<MenuDataItem> items) {
        removeAllViews();
        mItems = items;
        mIcons.clear();
        mTitles.clear();
        mBadges.clear();
        mHoldIndex = -1;
        Context context = getContext();
        int pad = DensityUtil.dip2px(context, 4.0F);
        int hold = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isDefaultHold) {
                hold = i;
            }
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(VERTICAL);
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, pad, 0, pad);

            FrameLayout iconFrame = new FrameLayout(context);
            ImageView icon = new ImageView(context);
            int iconSize = DensityUtil.dip2px(context, 26.0F);
            FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER);
            iconParams.setMargins(pad * 2, pad, pad * 2, 0);
            iconFrame.addView(icon, iconParams);
            TextView badge = newBadge(context);
            iconFrame.addView(badge, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
            item.addView(iconFrame);

            TextView title = new TextView(context);
            title.setText(items.get(i).titleName);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            item.addView(title);

            final int index = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    click(v, index);
                }
            });
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            mIcons.add(icon);
            mTitles.add(title);
            mBadges.add(badge);
        }
        for (int i = 0; i < items.size(); i++) {
            paint(i, false);
        }
        if (!items.isEmpty()) {
            click(getChildAt(hold), hold);
        }
    }

    /**
     * Shows num on item index's badge ("99+" above 99); 0 hides it.
     */
    public void setItemMsgNum(int index, int num) {
        TextView badge = mBadges.get(index);
        badge.setText(num > 99 ? "99+" : String.valueOf(num));
        badge.setVisibility(num > 0 ? VISIBLE : GONE);
    }

    private void click(View view, int index) {
        if (mListener != null && !mListener.onMenuClick(view, index)) {
            return;
        }
        if (mHoldIndex >= 0) {
            paint(mHoldIndex, false);
        }
        mHoldIndex = index;
        paint(index, true);
    }

    private void paint(int index, boolean hold) {
        MenuDataItem item = mItems.get(index);
        mIcons.get(index).setImageResource(hold ? item.holdImagerRID : item.unHoldImagerRID);
        mTitles.get(index).setTextColor(hold ? item.holdTitleColor : UNHOLD_TITLE_COLOR);
    }

    private static TextView newBadge(Context context) {
        TextView badge = new TextView(context);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.RED);
        bg.setCornerRadius(DensityUtil.dip2px(context, 8.0F));
        badge.setBackground(bg);
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badge.setGravity(Gravity.CENTER);
        badge.setMinWidth(DensityUtil.dip2px(context, 16.0F));
        int pad = DensityUtil.dip2px(context, 3.0F);
        badge.setPadding(pad, 0, pad, 0);
        badge.setVisibility(GONE);
        return badge;
    }
}
