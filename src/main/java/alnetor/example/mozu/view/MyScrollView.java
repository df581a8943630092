/*
 * Forwards each scroll change of a ScrollView to an optional listener, passing the new and the old
 * horizontal and vertical offsets.
 */
package alnetor.example.mozu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scroll changes to a listener.
 */
public class MyScrollView extends ScrollView {
    private ScrollViewChangedListener listener;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(ScrollViewChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // super runs first, so the view's own scroll handling is done before the listener is told;
        // with no listener set, the change is simply not reported.
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null)
            listener.onScrollChanged(l, t, oldl, oldt);
    }

    public interface ScrollViewChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
