/*
 * Hosts many single-screen fragments in one activity and picks which one to show from an integer
 * type code. The public constants are those codes. installSimpleFragment first runs the base
 * class's version, then maps the code to a new fragment passed to replaceFragment. onCreateView
 * limits the shared top bar to a back control, so every screen hosted here gets the same bar. A
 * code with no matching case installs nothing from this class.
 */
package alnetor.example.mozu.activity;

import com.example.mainlibrary.fragment.WebFragment;
import com.example.mainlibrary.widget.TopBarLayout;

import alnetor.example.mozu.fragment.found.ImpressFragment;
import alnetor.example.mozu.fragment.home.item.AddDynamicsFragment;
import alnetor.example.mozu.fragment.home.item.CityListFragment;
import alnetor.example.mozu.fragment.home.item.DynamicsDetailFragment;
import alnetor.example.mozu.fragment.home.item.DzhListFragment;
import alnetor.example.mozu.fragment.home.item.GMap1Fragment;
import alnetor.example.mozu.fragment.home.item.GMap2Fragment;
import alnetor.example.mozu.fragment.home.item.InfoPeopleFragment;
import alnetor.example.mozu.fragment.home.item.PageHome2Fragment;
import alnetor.example.mozu.fragment.home.item.PdListFragment;
import alnetor.example.mozu.fragment.home.item.PeopleListFragment;
import alnetor.example.mozu.fragment.home.item.SeachFragment;
import alnetor.example.mozu.fragment.home.main.ZuFragment;
import alnetor.example.mozu.fragment.home.main.ZuMainFragment;
import alnetor.example.mozu.fragment.home.main.ZuPayFragment;
import alnetor.example.mozu.fragment.member.Fabu1Fragment;
import alnetor.example.mozu.fragment.member.Fabu2Fragment;
import alnetor.example.mozu.fragment.member.list.AboutFragment;
import alnetor.example.mozu.fragment.member.list.AccountFragment;
import alnetor.example.mozu.fragment.member.list.BillListFragment;
import alnetor.example.mozu.fragment.member.list.ChargeFragment;
import alnetor.example.mozu.fragment.member.list.EditInfoFragment;
import alnetor.example.mozu.fragment.member.list.InfoFragment;
import alnetor.example.mozu.fragment.member.list.InviteFragment;
import alnetor.example.mozu.fragment.member.list.MyGiftRecordFragment;
import alnetor.example.mozu.fragment.member.list.MyLetFragment;
import alnetor.example.mozu.fragment.member.list.MyTopicListFragment;
import alnetor.example.mozu.fragment.member.list.MygiftFragment;
import alnetor.example.mozu.fragment.member.list.SettingFragment;
import alnetor.example.mozu.fragment.member.list.TixFragment;
import alnetor.example.mozu.fragment.member.list.Tx2Fragment;
import alnetor.example.mozu.fragment.member.list.Tx3Fragment;
import alnetor.example.mozu.fragment.member.list.Vip2Fragment;
import alnetor.example.mozu.fragment.member.list.VipFragment;
import alnetor.example.mozu.fragment.member.login.Forget1Fragment;
import alnetor.example.mozu.fragment.member.login.Forget2Fragment;
import alnetor.example.mozu.fragment.member.login.ForgetFragment;
import alnetor.example.mozu.fragment.member.login.LoginAndRegisterFragment;
import alnetor.example.mozu.fragment.member.login.LoginFragment;
import alnetor.example.mozu.fragment.member.login.RePwdFragment;
import alnetor.example.mozu.fragment.member.login.Register1Fragment;
import alnetor.example.mozu.fragment.member.login.Register2Fragment;
import alnetor.example.mozu.fragment.member.login.Register3Fragment;
import alnetor.example.mozu.fragment.member.order.AddImpressFragment;
import alnetor.example.mozu.fragment.member.order.CancelOrderFragment;
import alnetor.example.mozu.fragment.member.order.OrderDetailFragment;
import alnetor.example.mozu.fragment.member.order.OrderFragment;
import alnetor.example.mozu.fragment.member.renz.Renz2Fragment;
import alnetor.example.mozu.fragment.member.renz.Renz3Fragment;
import alnetor.example.mozu.fragment.member.renz.RenzFragment;
import alnetor.example.mozu.fragment.message.AppChatFragment;
import alnetor.example.mozu.fragment.message.HongbaoFragment;

/**
 * The type codes are plain ints, not an enum, so any int can reach installSimpleFragment. The used
 * values run from 0 to 54 with 2 and 3 left out, and no value appears twice.
 */
public class DetailActivity extends BaseActivity {
    /**
     * Opens LoginFragment. A new screen needs both a unique value here and a matching case in
     * installSimpleFragment, or its code shows nothing from this class.
     */
    public static final int FRAGMENT_LOGIN = 0;
    /**
     * Opens Register1Fragment, the first of three register codes: 1, 44 and 45.
     */
    public static final int FRAGMENT_REGISTER = 1;
    public static final int FRAGMENT_MYTOPIC = 4;
    public static final int FRAGMENT_ORDER = 5;
    public static final int FRAGMENT_ACCOUNT = 6;
    public static final int FRAGMENT_MYGIFT = 7;
    public static final int FRAGMENT_BILL_LIST = 8;
    public static final int FRAGMENT_VIP = 9;
    public static final int FRAGMENT_DZH = 10;
    /**
     * Opens PdListFragment.
     */
    public static final int FRAGMENT_DQ = 11;
    public static final int FRAGMENT_SEACH = 12;
    public static final int FRAGMENT_CITY_LIST = 13;
    public static final int FRAGMENT_DYNAMICS_DETAIL = 14;
    public static final int FRAGMENT_APP_CHAT = 15;
    public static final int FRAGMENT_ADD_DYNAMICS = 16;
    /**
     * Opens PageHome2Fragment.
     */
    public static final int FRAGMENT_HOMEPAGE = 17;
    /**
     * Opens GMap1Fragment. Code 38 opens the separate GMap2Fragment.
     */
    public static final int FRAGMENT_LOCATION = 18;
    public static final int FRAGMENT_ORDER_DETAIL = 19;
    public static final int FRAGMENT_SETTING = 20;
    public static final int FRAGMENT_REPWD = 21;
    /**
     * Opens WebFragment from the shared library package rather than from this app's fragment
     * packages.
     */
    public static final int FRAGMENT_WEB = 22;
    public static final int FRAGMENT_INFO = 23;
    /**
     * Codes 24, 25 and 36 open RenzFragment, Renz2Fragment and Renz3Fragment. The third step's
     * constant is the shorter FRAGMENT_RZ3.
     */
    public static final int FRAGMENT_RENZ1 = 24;
    public static final int FRAGMENT_RENZ2 = 25;
    public static final int FRAGMENT_FB1 = 26;
    public static final int FRAGMENT_FB2 = 27;
    public static final int FRAGMENT_EDIT_INFO = 28;
    public static final int FRAGMENT_MYLET = 29;
    public static final int FRAGMENT_ABOUT = 30;
    public static final int FRAGMENT_CHARGE = 31;
    /**
     * Codes 32, 39 and 40 open TixFragment, Tx2Fragment and Tx3Fragment.
     */
    public static final int FRAGMENT_TIX = 32;
    public static final int FRAGMENT_ZU = 33;
    public static final int FRAGMENT_ZU_MAIN = 34;
    public static final int FRAGMENT_ZU_PAY = 35;
    public static final int FRAGMENT_RZ3 = 36;
    public static final int FRAGMENT_CANCEL = 37;
    public static final int FRAGMENT_LOCATION2 = 38;
    public static final int FRAGMENT_TX2 = 39;
    public static final int FRAGMENT_TX3 = 40;
    public static final int FRAGMENT_VIP2 = 41;
    public static final int FRAGMENT_MYGIFTRECORD = 42;
    /**
     * Opens LoginAndRegisterFragment. Codes 0 and 1 still open LoginFragment and Register1Fragment
     * on their own.
     */
    public static final int FRAGMENT_LOGIN_AND_R = 43;//登录和注册整合
    public static final int FRAGMENT_REGISTER2 = 44;//填写验证码
    public static final int FRAGMENT_REGISTER3 = 45;//设置密码
    public static final int FRAGMENT_FORGET1 = 46;//忘记密码找回页1
    public static final int FRAGMENT_FORGET2 = 47;//忘记密码找回页2
    /**
     * Unlike codes 46 and 47, which open Forget1Fragment and Forget2Fragment, this code opens
     * ForgetFragment, whose name has no digit.
     */
    public static final int FRAGMENT_FORGET3 = 48;//忘记密码找回页3
    public static final int FRAGMENT_IMPRESS = 49;//印象列表
    public static final int FRAGMENT_ADD_IMPRESS = 50;//添加印象
    public static final int FRAGMENT_INVITE = 51;//邀请好友
    public static final int FRAGMENT_PEOPLE = 52;//动态点赞人列表
    public static final int FRAGMENT_INFO_PEOPLE = 53;//用户信息页
    /**
     * Highest code in use, so 55 is the next free value.
     */
    public static final int FRAGMENT_HONGBAO = 54;//我的红包记录

    @Override
    protected void onCreateView(TopBarLayout topBarLayout) {
        // Runs during view creation. The TopBarLayout argument is not read here.
        showTopBarOnlyBack();
    }

    /**
     * Called with one of the codes above and shows the matching screen. The case labels are not in
     * value order (15, 14, 4, 5 and so on), which is harmless because a switch matches by value,
     * not by position.
     */
    @Override
    protected void installSimpleFragment(int fragmentType) {
        // Runs before any replaceFragment call in this method, so base setup for the code always
        // comes before the fragment swap.
        super.installSimpleFragment(fragmentType);
        // There is no default branch: an unused code such as 2, 3 or 99 falls through the switch
        // and replaces no fragment here.
        switch (fragmentType) {
            case FRAGMENT_LOGIN:
                // Every case builds a new instance on each call, so no fragment object is reused
                // between calls, even for the same code.
                replaceFragment(new LoginFragment());
                break;
            case FRAGMENT_REGISTER:
                replaceFragment(new Register1Fragment ());
                break;
            case FRAGMENT_APP_CHAT:
                // Code 15 opens AppChatFragment from the message package.
                replaceFragment(new AppChatFragment ());
                break;
            case FRAGMENT_DYNAMICS_DETAIL:
                replaceFragment(new DynamicsDetailFragment());
                break;
            case FRAGMENT_MYTOPIC:
                replaceFragment(new MyTopicListFragment());
                break;
            case FRAGMENT_ORDER:
                replaceFragment(new OrderFragment());
                break;
            case FRAGMENT_ACCOUNT:
                replaceFragment(new AccountFragment());
                break;
            case FRAGMENT_MYGIFT:
                replaceFragment(new MygiftFragment());
                break;
            case FRAGMENT_BILL_LIST:
                replaceFragment(new BillListFragment());
                break;
            case FRAGMENT_VIP:
                replaceFragment(new VipFragment());
                break;
            case FRAGMENT_DZH:
                replaceFragment(new DzhListFragment());
                break;
            case FRAGMENT_DQ:
                replaceFragment(new PdListFragment());
                break;
            case FRAGMENT_SEACH:
                replaceFragment(new SeachFragment());
                break;
            case FRAGMENT_CITY_LIST:
                replaceFragment(new CityListFragment());
                break;
            case FRAGMENT_ADD_DYNAMICS:
                replaceFragment(new AddDynamicsFragment());
                break;
            case FRAGMENT_HOMEPAGE:
                replaceFragment(new PageHome2Fragment());
                break;
            case FRAGMENT_LOCATION:
                replaceFragment(new GMap1Fragment());
                break;
            case FRAGMENT_ORDER_DETAIL:
                replaceFragment(new OrderDetailFragment());
                break;
            case FRAGMENT_SETTING:
                replaceFragment(new SettingFragment());
                break;
            case FRAGMENT_WEB:
                // The only case whose fragment comes from the library package.
                replaceFragment(new WebFragment());
                break;
            case FRAGMENT_REPWD:
                replaceFragment(new RePwdFragment());
                break;
            case FRAGMENT_INFO:
                replaceFragment(new InfoFragment());
                break;
            case FRAGMENT_RENZ1:
                replaceFragment(new RenzFragment());
                break;
            case FRAGMENT_RENZ2:
                replaceFragment(new Renz2Fragment());
                break;
            case FRAGMENT_FB1:
                // Codes 26 and 27 open Fabu1Fragment and Fabu2Fragment.
                replaceFragment(new Fabu1Fragment());
                break;
            case FRAGMENT_FB2:
                replaceFragment(new Fabu2Fragment());
                break;
            case FRAGMENT_EDIT_INFO:
                replaceFragment(new EditInfoFragment());
                break;
            case FRAGMENT_MYLET:
                replaceFragment(new MyLetFragment());
                break;
            case FRAGMENT_ABOUT:
                replaceFragment(new AboutFragment());
                break;
            case FRAGMENT_CHARGE:
                replaceFragment(new ChargeFragment());
                break;
            case FRAGMENT_TIX:
                replaceFragment(new TixFragment());
                break;
            case FRAGMENT_ZU:
                // Codes 33, 34 and 35 open ZuFragment, ZuMainFragment and ZuPayFragment, all from
                // the home.main package.
                replaceFragment(new ZuFragment());
                break;
            case FRAGMENT_ZU_MAIN:
                replaceFragment(new ZuMainFragment());
                break;
            case FRAGMENT_ZU_PAY:
                replaceFragment(new ZuPayFragment());
                break;
            case FRAGMENT_RZ3:
                replaceFragment(new Renz3Fragment());
                break;
            case FRAGMENT_CANCEL:
                replaceFragment(new CancelOrderFragment());
                break;
            case FRAGMENT_LOCATION2:
                replaceFragment(new GMap2Fragment());
                break;
            case FRAGMENT_TX2:
                replaceFragment(new Tx2Fragment());
                break;
            case FRAGMENT_TX3:
                replaceFragment(new Tx3Fragment());
                break;
            case FRAGMENT_VIP2:
                replaceFragment(new Vip2Fragment());
                break;
            case FRAGMENT_MYGIFTRECORD:
                replaceFragment(new MyGiftRecordFragment());
                break;
            case FRAGMENT_LOGIN_AND_R:
                replaceFragment(new LoginAndRegisterFragment());
                break;
            case FRAGMENT_REGISTER2:
                replaceFragment(new Register2Fragment());
                break;
            case FRAGMENT_FORGET1:
                replaceFragment(new Forget1Fragment());
                break;
            case FRAGMENT_FORGET2:
                replaceFragment(new Forget2Fragment());
                break;
            case FRAGMENT_FORGET3:
                // Code 48 opens ForgetFragment.
                replaceFragment(new ForgetFragment());
                break;
            case FRAGMENT_REGISTER3:
                // Code 45 sits after the forget cases in this switch even though its value comes
                // before them, which matching by value allows.
                replaceFragment(new Register3Fragment());
                break;
            case FRAGMENT_IMPRESS:
                // Code 49 opens ImpressFragment from the found package, while code 50 opens
                // AddImpressFragment from member.order.
                replaceFragment(new ImpressFragment());
                break;
            case FRAGMENT_ADD_IMPRESS:
                replaceFragment(new AddImpressFragment());
                break;
            case FRAGMENT_INVITE:
                replaceFragment(new InviteFragment());
                break;
            case FRAGMENT_PEOPLE:
                replaceFragment(new PeopleListFragment());
                break;
            case FRAGMENT_INFO_PEOPLE:
                replaceFragment(new InfoPeopleFragment());
                break;
            case FRAGMENT_HONGBAO:
                // Last case. Each matched case ends in break, so a call swaps the fragment at most
                // once in this method.
                replaceFragment(new HongbaoFragment());
                break;
        }
    }
}
