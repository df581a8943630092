/*
 * Scroll view that fades a top bar and a title in or out when the scroll offset crosses 155 dp.
 * Callers hand over both views through setTopBarBG and setmTitle; onScrollChanged does nothing
 * until the bar is set. The goShow and goHide flags decide which fade may run next and flip inside
 * the animation start callbacks, so each crossing starts one fade.
 */
package alnetor.example.mozu.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.mainlibrary.utils.common.DensityUtil;

public class ObservableScrollView extends ScrollView{

    Context mContext;

    /**
     * Bar background while a fade runs and after fading in.
     */
    private int colorFrom = Color.parseColor("#e7e7e7");
    /**
     * Transparent background the bar keeps after fading out, so it stays hidden once the alpha
     * animation ends.
     */
    private int colorTo = Color.parseColor("#00000000");
    public int colorDefault = Color.parseColor("#00000000"); //init
    private View topBarBG;
    
    public ObservableScrollView(Context context) {
        super(context);
        this.mContext = context;
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public void setTopBarBG(View topBarBG) {
        this.topBarBG = topBarBG;
    }

    public void setmTitle(TextView mTitle) {
        this.mTitle = mTitle;
    }

    private TextView mTitle;




    /**
     * Threshold in pixels, recomputed from 155 dp on every scroll event.
     */
    private int showTop;

    /**
     * True only after a fade-in has started; only then can a scroll above the threshold fade out.
     */
    protected boolean goHide = false;

    /**
     * Starts true, so the first scroll past the threshold fades in.
     */
    protected boolean goShow = true;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        showTop = DensityUtil.dip2px(mContext, 155);

        // Without a bar nothing is animated; the title is not checked and must be set whenever the
        // bar is.
        if (topBarBG == null) return;
        // Example: with showTop at 310 px, t = 200 takes the fade-out branch and t = 400 the
        // fade-in branch; t equal to showTop counts as past it.
        if (t < showTop) {
            // Scrolled back above the threshold: fade the top bar and title out
            if (goHide) {
                // Bar fades from opaque to transparent over 300 ms; its start flips the flags so
                // later scroll events above the threshold skip this block, and its end sets
                // colorTo.
                Animation mHiddenAction = new AlphaAnimation(1.0F, 0.0F);
                mHiddenAction.setDuration(300);
                mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        topBarBG.setBackgroundColor(colorFrom);
                        goShow = true;
                        goHide = false;
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        topBarBG.setBackgroundColor(colorTo);
                    }
                });
                topBarBG.startAnimation(mHiddenAction);
                // The title fades out with the bar and becomes GONE when its animation ends, so it
                // no longer takes layout space.
                Animation mHiddenAction1 = new AlphaAnimation(1.0F, 0.0F);
                mHiddenAction1.setDuration(300);
                mHiddenAction1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        mTitle.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mTitle.setVisibility(View.GONE);
                    }
                });
                mTitle.startAnimation(mHiddenAction1);
            }
        } else {
            // Scrolled past the threshold: fade the top bar and title in
            if (goShow) {
                // Bar fades in over 300 ms on colorFrom; its start clears goShow and sets goHide,
                // so the next fade can only be a fade-out.
                Animation mHiddenAction = new AlphaAnimation(0.0F, 1.0F);
                mHiddenAction.setDuration(300);
                mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        topBarBG.setBackgroundColor(colorFrom);
                        goShow = false;
                        goHide = true;
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        topBarBG.setBackgroundColor(colorFrom);
                    }
                });
                topBarBG.startAnimation(mHiddenAction);
                // The title fades in with the bar and stays VISIBLE afterwards.
                Animation mHiddenAction1 = new AlphaAnimation(0.0F, 1.0F);
                mHiddenAction1.setDuration(300);
                mHiddenAction1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        mTitle.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mTitle.setVisibility(View.VISIBLE);
                    }
                });
                mTitle.startAnimation(mHiddenAction1);
            }
        }

    }


}
