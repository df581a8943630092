package alnetor.example.mozu.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.example.mainlibrary.utils.common.DensityUtil;
import com.example.mainlibrary.widget.TopBarLayout;
import com.example.mainlibrary.widget.menu.SimpleMenuLayout;

import alnetor.example.mozu.R;

/**
 * Base of MainActivity and DetailActivity. The layout is built in code: the top bar, a content
 * container and (MainActivity only, after installBottomMenu) the bottom menu.
 * DetailActivity: the "fragment_index" extra picks the fragment (installSimpleFragment), the
 * "title" extra is the top bar title.
 * MainActivity: each menu item's fragment comes from obtainMenuFragment the first time the item
 * is chosen and is then only hidden and shown, so the fragments see onHiddenChanged.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private static final String MENU_TAG = "menu_fragment_";
    private static final int MSG_MENU_INDEX = 3;

    private LinearLayout mRootLayout;
    private TopBarLayout mTopBar;
    private SimpleMenuLayout mMenuLayout;
    private int mMenuIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRootLayout = new LinearLayout(this);
        mRootLayout.setOrientation(LinearLayout.VERTICAL);
        mTopBar = new TopBarLayout(this);
        mRootLayout.addView(mTopBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(this, 48)));
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.base_content);
        mRootLayout.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(mRootLayout);

        onCreateView(mTopBar);
        if (getIntent().hasExtra("fragment_index"))
            installSimpleFragment(getIntent().getIntExtra("fragment_index", -1));
    }

    /**
     * Called once the layout and the top bar exist.
     */
    protected void onCreateView(TopBarLayout topBar) {
    }

    /**
     * Base setup for a single-fragment screen: the title from the "title" extra. Subclasses then
     * install the fragment with replaceFragment.
     */
    protected void installSimpleFragment(int fragmentType) {
        String title = getIntent().getStringExtra("title");
        if (title != null)
            setTopBarTitle(title);
    }

    public void replaceFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.base_content, fragment).commit();
    }

    public TopBarLayout getTopBar() {
        return mTopBar;
    }

    public void setTopBarTitle(String title) {
        mTopBar.setTopBarTitle(title);
    }

    /**
     * The top bar with the back button (it acts as the back key) and the title.
     */
    public void showTopBarOnlyBack() {
        mTopBar.showBack();
    }

    /**
     * Hides the top bar (the screen draws its own header). Both values hide it; MainActivity
     * passes true for its member tab, the fragments pass false.
     */
    public void SettingTopHide(boolean hide) {
        mTopBar.setVisibility(View.GONE);
    }

    public void SettingTopShow() {
        mTopBar.setVisibility(View.VISIBLE);
    }

    /**
     * 状态栏颜色 (a colour resource id).
     */
    public void setBarTintColor(int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(getResources().getColor(colorRes));
    }

    /**
     * Adds the bottom menu; its items come from onInstallMenuLayout. The menu reports its default
     * item (item 0) as a click, which shows that item's fragment first.
     */
    public void installBottomMenu() {
        mMenuLayout = new SimpleMenuLayout(this);
        mRootLayout.addView(mMenuLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mMenuLayout.setOnMenuClickListener(new SimpleMenuLayout.OnMenuClickListener() {
            @Override
            public boolean onMenuClick(View view, int index) {
                return BaseActivity.this.onMenuClick(view, index);
            }
        });
        onInstallMenuLayout(mMenuLayout);
    }

    public void onInstallMenuLayout(SimpleMenuLayout simpleMenuLayout) {
    }

    /**
     * The fragment of menu item index, asked for each time the item is held.
     */
    protected Fragment obtainMenuFragment(int index) {
        return null;
    }

    /**
     * Shows the fragment of the chosen item. Subclasses adjust the top bar first, then call super.
     */
    public boolean onMenuClick(View view, int index) {
        showMenuFragment(index);
        return true;
    }

    private void showMenuFragment(int index) {
        if (index == mMenuIndex)
            return;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = fm.findFragmentByTag(MENU_TAG + index);
        // hide the others (after a re-creation the restored ones too)
        for (Fragment f : fm.getFragments()) {
            if (f != fragment && f.getTag() != null && f.getTag().startsWith(MENU_TAG) && !f.isHidden())
                ft.hide(f);
        }
        // the item obtains its fragment each time it is held, which also sets its title and buttons;
        // the first fragment stays
        Fragment obtained = obtainMenuFragment(index);
        if (fragment == null) {
            fragment = obtained;
            if (fragment != null)
                ft.add(R.id.base_content, fragment, MENU_TAG + index);
        } else {
            ft.show(fragment);
        }
        ft.commit();
        mMenuIndex = index;
    }

    /**
     * 未读消息数，显示在底部菜单 "消息" 项（第 4 项）的角标上。
     */
    public void setMsgNum(int num) {
        mMenuLayout.setItemMsgNum(MSG_MENU_INDEX, num);
    }
}
