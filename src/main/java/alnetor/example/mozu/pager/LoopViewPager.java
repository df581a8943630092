package alnetor.example.mozu.pager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ViewPager that loops: the adapter is shown through a wrapper with LOOPS copies of its pages,
 * starting in the middle copy, so the pages can be swiped both ways and the auto-scroll's
 * ever-increasing index keeps going. Page positions seen by listeners are wrapper positions; take
 * them modulo the real count (CursorPageChangeListener does).
 */
public class LoopViewPager extends ViewPager {
    private static final int LOOPS = 1000;

    private PagerAdapter mRealAdapter;

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        mRealAdapter = adapter;
        super.setAdapter(adapter == null ? null : new LoopAdapter());
        if (realCount() > 1)
            super.setCurrentItem(realCount() * (LOOPS / 2), false);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        int count = realCount();
        if (count > 1 && (item < 0 || item >= count * LOOPS)) {
            // past either end: jump back to the same page in the middle copy
            super.setCurrentItem(count * (LOOPS / 2) + (item % count + count) % count, false);
        } else {
            super.setCurrentItem(item, smoothScroll);
        }
    }

    private int realCount() {
        return mRealAdapter == null ? 0 : mRealAdapter.getCount();
    }

    private class LoopAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            int count = realCount();
            return count > 1 ? count * LOOPS : count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return mRealAdapter.isViewFromObject(view, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return mRealAdapter.instantiateItem(container, position % realCount());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            mRealAdapter.destroyItem(container, position % realCount(), object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            mRealAdapter.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            mRealAdapter.finishUpdate(container);
        }
    }
}
