package alnetor.example.mozu.pop;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.widget.PopupWindow;

/**
 * Base of the app's popups: focusable (so back closes it), closed by a touch outside, and given a
 * half-transparent background (a PopupWindow needs one for outside touches to reach it).
 */
public class BasePopWindow extends PopupWindow {

    public BasePopWindow(Activity context) {
        super(context);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x80000000));
    }
}
