/*
 * Indicator view that paints a theme-coloured rectangle over the left or right half of its width;
 * moveLeft and moveRight pick the half and request a redraw.
 */
package alnetor.example.mozu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import alnetor.example.mozu.R;

public class SlidingView extends View{

    public SlidingView(Context context) {
        super(context);
        this.context = context;
        onCreate();
    }

    public SlidingView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        onCreate();
    }

    Context context;
    Paint paint = new Paint();

    private void onCreate(){
        paint.setColor(getResources().getColor(R.color.theme_color));
    }

    /**
     * X offset where the rectangle starts: 0 for the left half, half the width for the right.
     */
    int left = 0;
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Example: with width 400 and left 200, the rectangle spans x 200 to 400.
        canvas.drawRect(left,0,getWidth()/2+left,getBottom(),paint);
    }

    public void moveLeft(){
        // The offset is set on a new thread, so the redraw goes through postInvalidate, which may
        // be called off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                left = 0;
                postInvalidate();
            }
        }).start();
    }

    public void moveRight(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                left = getWidth()/2;
                postInvalidate();
            }
        }).start();
    }

}
