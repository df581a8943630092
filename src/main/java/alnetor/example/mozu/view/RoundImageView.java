package alnetor.example.mozu.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's round image view (used in layouts by this name); the drawing is the library's.
 */
public class RoundImageView extends com.example.mainlibrary.view.RoundImageView {

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
