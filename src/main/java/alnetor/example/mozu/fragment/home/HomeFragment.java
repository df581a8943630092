/*
 * Hosts a two-page pager, PeopleListFragment then DynamicsFragment, with a sliding indicator and
 * two tab labels kept in step. A page swipe and a label tap both go through toleft or toright,
 * which move the SlidingView and swap the label colors, and a tap also selects the page.
 * Permission results are passed on to every child fragment, and getMember sets the same MyGlobal
 * login, VIP and completeness flags as the home page.
 */
package alnetor.example.mozu.fragment.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.common.StringUtil;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.example.mainlibrary.utils.net.TransmitData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import alnetor.example.mozu.R;
import alnetor.example.mozu.fragment.home.item.DynamicsFragment;
import alnetor.example.mozu.fragment.home.item.PeopleListFragment;
import alnetor.example.mozu.global.MyGlobal;
import alnetor.example.mozu.view.SlidingView;

import org.json.JSONObject;

public class HomeFragment extends LoadingFragment {

	/**
	 * Indicator and labels are set in onLoadingCreateView; toleft and toright need them non-null.
	 */
	SlidingView slidingView;

	TextView leftText;
	TextView rightText;

	public HomeFragment() {
		super(true);
	}

	@Override
	public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_home, container, false);

		slidingView = (SlidingView) v.findViewById(R.id.msg_sliding);
		leftText = (TextView) v.findViewById(R.id.msg_left);
		rightText = (TextView) v.findViewById(R.id.msg_right);

		final ViewPager pager = (ViewPager) v.findViewById(R.id.home_page);
		// The child fragment manager is used so the two pages are owned by this fragment rather
		// than the activity.
		pager.setAdapter(new HomeAdapter(getChildFragmentManager()));
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int i) {
				// Keeps the indicator and label colors in step when the user swipes; positions
				// other than 0 and 1 are ignored.
				if(i == 0) toleft();
				else if(i == 1) toright();
			}
			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});
		
		leftText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toleft();
				// Tapping a label updates the indicator at once, then selecting the page fires
				// onPageSelected, which applies the same state again.
				pager.setCurrentItem(0);
			}
		});
		
		rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toright();
				pager.setCurrentItem(1);
			}
		});
		

		return v;
	}
	
	@Override
	protected void onCreateViewRequestData() {
		super.onCreateViewRequestData();
		getMember();

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				if (fragment != null) {
					fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
				}
			}
		}
	}
	
	private void toleft(){					
		slidingView.moveLeft();
		// The selected label takes theme_color and the other black2.
		leftText.setTextColor(getResources().getColor(R.color.theme_color));
		rightText.setTextColor(getResources().getColor(R.color.black2));
	}
	private void toright(){					
		slidingView.moveRight();
		leftText.setTextColor(getResources().getColor(R.color.black2));
		rightText.setTextColor(getResources().getColor(R.color.theme_color));
	}
	
	private class HomeAdapter extends FragmentStatePagerAdapter {

		public HomeAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			// A new page fragment is created each time the adapter needs one; position 0 is the
			// people list and any other position is the dynamics page.
			return (i==0)?new PeopleListFragment():new DynamicsFragment();
		}

		@Override
		public int getCount() {
			return 2;
		}
	}
	/**
	 * Same member request as on the home page: on ret 0 it marks the user logged in, sets isVIP
	 * only to true, and sets isPerfect from whether the four profile fields are all non-empty.
	 */
	private void getMember(){
		
		JSONObject param =  RequestObject.getJsonMapMemberId(getActivity());
		Map<String, String> params = new HashMap<String, String>();
		params.put("json", param.toString());
		RequestObject ob = new RequestObject(getActivity(), "http://203.0.113.10:8080/mz/member/memberCenter", params);
		HttpUtil.getInstance(getActivity()).doPost(ob,"", false, new HttpUtil.GetTaskCallBack() {
			@Override
			public void onTaskPostExecute(TransmitData datas) {
				JsonBaseBean data =  (JsonBaseBean) datas.datas;
				if(data.getRet() == 0){
					
					MyGlobal.isLogin = true;
					JSONObject jsonObject = data.getJsonData().optJSONObject("data");
					int isvip = jsonObject.optInt("isMember");
					if(isvip == 1){
						MyGlobal.isVIP = true;
					}
					String age =  jsonObject.optString("age");
					String h =  jsonObject.optString("height");
					String w =  jsonObject.optString("weight");
					String city =  jsonObject.optString("residentialNeighborhood");
										
					if(StringUtil.isEmpty(age)||StringUtil.isEmpty(h)||StringUtil.isEmpty(w)||StringUtil.isEmpty(city)){
						MyGlobal.isPerfect = false;//不完善
					
					}else{
						MyGlobal.isPerfect = true;
					}	
				}
			}
		});
	}
}
