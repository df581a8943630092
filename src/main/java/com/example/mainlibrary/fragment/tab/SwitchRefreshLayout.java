/*
 * SwipeRefreshLayout whose touch handling can be switched off: while the switch is closed each
 * touch event is consumed before reaching the parent class, so a pull cannot start a refresh.
 */
package com.example.mainlibrary.fragment.tab;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Refresh layout whose pull-to-refresh can be switched off.
 */
public class SwitchRefreshLayout extends SwipeRefreshLayout {
    // can refresh status
    private boolean isOpen = true;

    public SwitchRefreshLayout(Context context) {
        super(context);

        // The spinner moves from 0 to 100 pixels below the top; false keeps its size unscaled.
        this.setProgressViewOffset(false, 0, 100);
    }

    public SwitchRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setProgressViewOffset(false, 0, 100);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(isOpen) {
            return super.onTouchEvent(ev);
        } else {
            // Returning true claims the event, so it is not passed on elsewhere.
            return true;
        }
    }

    /**
     * Set whether refreshing is enabled
     */
    public void setSwitch(boolean open) {
        this.isOpen = open;
    }

    /**
     * Get refresh state
     */
    public boolean getSwitchState() {
        return isOpen;
    }
}
