/*
 * Builds an invite screen with three tappable rows, each of which starts a share through the Umeng
 * ShareAction builder. All three use the same title, text, logo image and invite link, and differ
 * only in the target platform. The link carries the member id read from the session when the row
 * is tapped, not when the view was built.
 */
package alnetor.example.mozu.fragment.member.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.common.SessionUtils;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import alnetor.example.mozu.R;

public class InviteFragment extends LoadingFragment {

    public InviteFragment() {
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view for its host to attach;
        // inflating straight into container would add it a second time.
        View rootView = inflater.inflate(R.layout.fragment_invite, container, false);
        // The first row shares to the WEIXIN target.
        rootView.findViewById(R.id.invite_layout1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The invite URL goes through HttpUtil.url before it is handed to the share, and
                // the member id is read fresh on every click.
                new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN)
                        .withTitle("陌租-火爆的租人平台")
                        .withText("陌租，百万帅哥美女网红主播等你来约！~")
                        .withMedia(new UMImage(getActivity(), R.mipmap.logo))
                        .withTargetUrl(HttpUtil.url("http://203.0.113.1:8080/mz/h5/inviteFriends?memberId="+SessionUtils.extractMemberId(getActivity())))
                        .share();
            }
        });
        // The second row targets WEIXIN_CIRCLE. Only the platform differs from the other rows, so
        // any change to the title, text or link has to be made in all three listeners.
        rootView.findViewById(R.id.invite_layout2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withTitle("陌租-火爆的租人平台")
                        .withText("陌租，百万帅哥美女网红主播等你来约！~")
                        .withMedia(new UMImage(getActivity(), R.mipmap.logo))
                        .withTargetUrl(HttpUtil.url("http://203.0.113.1:8080/mz/h5/inviteFriends?memberId="+SessionUtils.extractMemberId(getActivity())))
                        .share();
            }
        });
        // The third row targets QQ with the same payload.
        rootView.findViewById(R.id.invite_layout3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.QQ)
                        .withTitle("陌租-火爆的租人平台")
                        .withText("陌租，百万帅哥美女网红主播等你来约！~")
                        .withMedia(new UMImage(getActivity(), R.mipmap.logo))
                        .withTargetUrl(HttpUtil.url("http://203.0.113.1:8080/mz/h5/inviteFriends?memberId="+SessionUtils.extractMemberId(getActivity())))
                        .share();
            }
        });
        return rootView;
    }
}
