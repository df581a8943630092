package alnetor.example.mozu.pager;

import android.support.v4.view.ViewPager;

/**
 * Moves the pager's dot indicator to the selected page (wrapped to the dot count).
 */
public class CursorPageChangeListener implements ViewPager.OnPageChangeListener {
    private CursorViewPager mPager;

    public CursorPageChangeListener(CursorViewPager pager) {
        mPager = pager;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        int count = mPager.getCursorCount();
        mPager.setCursorIndicator(count > 0 ? position % count : 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
