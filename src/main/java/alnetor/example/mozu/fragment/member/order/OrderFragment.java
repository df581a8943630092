/*
 * Shows a two-tab pager of order lists. When data is requested it sets up two equally wide tabs
 * and pages. Each page is an OrderListFragment built with its tab index; tab 0 is labelled
 * in-progress and tab 1 finished.
 */
package alnetor.example.mozu.fragment.member.order;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.example.mainlibrary.fragment.tab.TabsRollFragment;

import alnetor.example.mozu.R;

public class OrderFragment extends TabsRollFragment {
	public OrderFragment() {
		super(false);
	}

	@Override
	protected void onCreateViewRequestData() {
		super.onCreateViewRequestData();
		if (loadingContent()) {
			paddingData();
		}
	}

	private void paddingData() {
		hideLineView();
		setTopRollBarAverage(2);
		paddingViewPagerAndTabs(2);
		// With only two pages, a limit of 1 keeps the other page alive while either is shown.
		setOffscreenPageLimit(1);
		setCursorHorizontalBackgroundColor(getResources().getColor(R.color.white));
	}

	@Override
	public Fragment onViewPagerItem(int pos) {
		return new OrderListFragment(pos);
	}

	@Override
	public void onTabViewItem(int pos, TextView t) {
		switch (pos) {
			case 0:
				t.setText("进行中");
				break;
			case 1:
				t.setText("已结束");
				break;
		}
	}
}
