/*
 * Lays out tag views in flowing rows. bindViews fills the children from a BaseAdapter, onMeasure
 * runs the wrapping rule to size the layout, and onLayout repeats the same rule to place each
 * child. Measure and layout must wrap identically, or children land outside the measured height.
 * mSpacing separates tags both within a row and between rows.
 */
package alnetor.example.mozu.view.tag;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Lays the adapter's views out left to right, wrapping to a new line when a row is full. It
 * watches the adapter and rebinds its children on every change (old children are handed back as
 * convertView).
 */
public class TagCloudLayout extends ViewGroup {
    private static final int SPACING_DP = 8;

    private BaseAdapter mAdapter;
    private int mSpacing;
    private DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            bindViews();
        }

        @Override
        public void onInvalidated() {
            bindViews();
        }
    };

    public TagCloudLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 8 dp to device pixels, e.g. 24 px at density 3.0.
        mSpacing = (int) (SPACING_DP * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(BaseAdapter adapter) {
        // The old adapter is unhooked first, so its later changes no longer rebind this layout.
        if (mAdapter != null)
            mAdapter.unregisterDataSetObserver(mObserver);
        mAdapter = adapter;
        // Clearing the children here means the new adapter is never handed a convertView made by
        // the previous adapter.
        removeAllViews();
        if (mAdapter != null)
            mAdapter.registerDataSetObserver(mObserver);
        bindViews();
    }

    private void bindViews() {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = i < getChildCount() ? getChildAt(i) : null;
            // The child at the same index is offered as convertView. If the adapter returns a
            // different view, that view replaces the child at the same index, so child order keeps
            // matching adapter positions.
            View child = mAdapter.getView(i, old, this);
            if (child != old) {
                if (old != null)
                    removeViewAt(i);
                addView(child, i, generateDefaultLayoutParams());
            }
        }
        // Children past the adapter's count are dropped: with 5 children and 3 items, indexes 3
        // and 4 are removed. An empty or null adapter removes every child.
        if (getChildCount() > count)
            removeViews(count, getChildCount() - count);
        requestLayout();
        invalidate();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        boolean unbounded = widthMode == MeasureSpec.UNSPECIFIED;
        int x = 0, lineHeight = 0, height = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // A row wraps only when it already holds a child, so a single child that is too wide
            // still gets a row of its own; with no width limit everything stays on one row.
            // Example with width 300, spacing 16 and child widths 100, 120, 90: x goes to 116,
            // then 252; 252+90 exceeds 300, so the third child wraps, x becomes 106, and widest
            // stays 236.
            if (!unbounded && x > 0 && x + w > maxWidth) {
                // 换行
                height += lineHeight + mSpacing;
                x = 0;
                lineHeight = 0;
            }
            x += w + mSpacing;
            lineHeight = Math.max(lineHeight, h);
            widest = Math.max(widest, x - mSpacing);
        }
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + mSpacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + mSpacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
