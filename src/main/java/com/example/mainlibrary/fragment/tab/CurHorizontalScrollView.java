/*
 * Horizontally scrolling tab bar whose first child ViewGroup holds one view per tab, created as
 * placeholder TextViews by setSize or taken from a ScrollBarAdapter by setAdapter, each recorded
 * in mItems. scrollToView stores the chosen tab as mTarget and smooth-scrolls it toward the
 * screen's horizontal center. On each draw, when the target is a TextView every item is recolored,
 * the target in the theme color and the rest in black1, and the CursorDrawable draws a line along
 * the bottom edge under the target. Methods taking a position read madapter, so setAdapter must
 * have run before them.
 */
package com.example.mainlibrary.fragment.tab;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.example.mainlibrary.GlobalVar;
import com.example.mainlibrary.R;

/**
 * Horizontal scrolling tab bar that highlights the selected item and draws a cursor line under it.
 */
public class CurHorizontalScrollView extends HorizontalScrollView{

    private Item[] mItems = null;
    private CursorDrawable mDrawable = null;
    private int mCursorStrokeWidth = 0;
    /**
     * Theme color is the default; the attribute constructor may replace it from cursor_color.
     */
    private int cursorColor = getResources().getColor(R.color.theme_color);
    private int defaultCursorColor = 2131427338;
    /**
     * Number of tabs that share the screen width; at -1 or 0 each tab wraps its content instead.
     */
    private int average = -1;
    ScrollBarAdapter madapter;
    Context mContext;
    View mTarget;


    public CurHorizontalScrollView (Context context) {
        super(context);
        mDrawable = new CursorDrawable();
        mContext = context;
    }

    public CurHorizontalScrollView (Context context, AttributeSet attrs) {
        super(context,attrs);
        mContext = context;
        mDrawable = new CursorDrawable();//initiate the CursorDrawable

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CursorHorizontalScrollView);

        // Stroke width defaults to 10 pixels from XML; the one-argument constructor leaves it 0,
        // which Paint draws as a hairline.
        mCursorStrokeWidth = attributes.getInt(R.styleable.CursorHorizontalScrollView_cursor_stroke_width, 10);
        cursorColor = attributes.getColor(R.styleable.CursorHorizontalScrollView_cursor_color, cursorColor);
        attributes.recycle();//return the TypedArrays resources
    }

    public void setAverage(int size) {
        this.average = size;
    }
    public void setSize(int size) {
        mItems = new Item[size];
        // Only the first child is used; if it is not a ViewGroup the loop is skipped and mItems
        // stays an array of nulls.
        View v = getChildAt(0);

        // Fill the child container with placeholder title TextViews
        if (v instanceof ViewGroup) {
            for (int i = 0; i < size; i++) {
                mItems[i] = new Item();
                final TextView textView = new TextView(mContext);
                textView.setText("标题" + i);
                textView.setPadding(10,10,10,10);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        scrollToView(textView);
                    }
                });
                // Width is the screen width from GlobalVar split evenly, e.g. 1080 / 4 = 270
                // pixels per tab.
                if(average > 0) {
                    ((ViewGroup) v).addView(textView, new FrameLayout.LayoutParams(GlobalVar.screenWidth / average, FrameLayout.LayoutParams.WRAP_CONTENT));
                } else {
                    ((ViewGroup) v).addView(textView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                }
                mItems[i].view = textView;
            }
        }
    }

    /**
     * Puts every adapter view in the first child, in place of the views it held, then centers
     * item 0, so the adapter needs at least one item or scrollToView(0) throws.
     */
    public void setAdapter(final ScrollBarAdapter adapter) {
        if(adapter != null) {
            View v = getChildAt(0);

            // Views left by setSize or an earlier adapter are removed first, so mItems and the
            // children stay in the same order.
            if (v instanceof ViewGroup && adapter != null) {
                ((ViewGroup) v).removeAllViews();
                int size = adapter.getCount();
                mItems = new Item[size];
                for (int i = 0; i < size; i++) {
                    mItems[i] = new Item();
                    // Adapter views get no click listener here, so selecting one is up to the
                    // caller through scrollToView.
                    View ch = adapter.getItemView(i);
                    if(average > 0) {
                        ((ViewGroup) v).addView(ch, new FrameLayout.LayoutParams(GlobalVar.screenWidth / average, FrameLayout.LayoutParams.WRAP_CONTENT));
                    } else {
                        ((ViewGroup) v).addView(ch, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                    }
                    mItems[i].view = ch;
                }
            }

            madapter = adapter;
            scrollToView(0);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Colors and cursor follow mTarget only, so nothing is highlighted before the first
        // scrollToView.
        View tag = mTarget;
        int y = getHeight();

        if(tag instanceof TextView && tag != null) {
            // Every entry's view is cast to TextView here, so all items must be TextViews whenever
            // the target is one.
            for(int i = 0; i < mItems.length; i++) {
                final View v = mItems[i].view;
                if (v.equals(tag)) {
                    ((TextView)v).setTextColor(getResources().getColor(R.color.theme_color));
                } else {
                    ((TextView)v).setTextColor(getResources().getColor(R.color.black1));
                }
            }
        }

        if (null != mDrawable && tag != null) {
            // y is this view's full height, so the line is centred on the bottom edge and spans
            // the target from its left to its right edge.
            mDrawable.draw(canvas, tag,tag.getLeft(), y, tag.getRight(), y);
        }
    }

    public void scrollToView(View view) {
        mTarget = view;
        View child = getChildAt(0);
        // Offset that places the view's center at the screen center, e.g. 1080-pixel screen,
        // 200-pixel tab, no padding: 540 - 100 = 440, so a tab at left 1000 scrolls to x 560; it
        // uses the display width, not this view's.
        int scrollOffset = child.getPaddingLeft() * (-1) + (getContext().getResources().getDisplayMetrics().widthPixels >> 1) - (view.getMeasuredWidth() >> 1);
        int desX = view.getLeft() - scrollOffset;
        smoothScrollTo(desX, 0);
    }

    public void scrollToView(int position) {
        // Bounds come from the adapter count, not mItems, so madapter must be set even when items
        // came from setSize.
        if(position < 0 || position >= madapter.getCount()) {
            throw new ArrayIndexOutOfBoundsException();
        }
        scrollToView(mItems[position].view);
    }

    public int getCurrentPosFromView(View v) {
        int size = madapter.getCount();
        int i = 0;
        for (; i < size; i++) {
            final View ch = mItems[i].view;
            if (ch.equals(v)) {
                return i;
            }
        }
        // Returns 0 both for the first item and for a view that is not found.
        return 0;
    }

    /**
     * Sets the drawable that paints the line under the selected item.
     * @param paramDrawable the cursor drawable
     */
    public void setCursorDrawable(CursorDrawable paramDrawable) {
        mDrawable = paramDrawable;
    }

    /**
     * Draws the cursor line under the selected item.
     */
    public class CursorDrawable {
        public void draw(Canvas canvas, View v, float startX, float startY, float stopX, float stopY) {
            // A new Paint is built on each draw from the current stroke width and cursor color.
            Paint p = new Paint();
            p.setStrokeWidth(mCursorStrokeWidth);
            p.setAntiAlias(true);
            p.setColor(cursorColor);
            canvas.save();
            canvas.drawLine(startX, startY, stopX, stopY, p);
            canvas.restore();
        }
    }

    /**
     * Supplies the item views shown in the bar.
     */
    public interface ScrollBarAdapter {
        /**
         * @return the view for the item at index
         */
        View getItemView(int index);
        int getCount();
    }

    /**
     * Holds one tab's view; the index in mItems matches the order the views were added to the
     * child.
     */
    private class Item {
        View view;
    }
}
