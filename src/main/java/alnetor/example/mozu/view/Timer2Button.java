/*
 * Text view that runs a 60-second resend countdown after restartCount: a Timer ticks each second
 * on a background thread, and a Handler on the view's thread updates the text and finally releases
 * the timer. While counting, isTouch is false and onTouchEvent swallows touches, so the view
 * cannot be clicked.
 */
package alnetor.example.mozu.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import alnetor.example.mozu.R;

public class Timer2Button extends TextView {
	private long count;
	private Timer timer;
	private TimerTask task;
	boolean isTouch = true;

	public Timer2Button(Context context) {
		super(context);
	}

	public Timer2Button(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void restartCount(){
		count = 60;
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				// Starting at 60 with no initial delay, ticks show 59 down to 2; the tick that
				// reaches 1 re-enables touches and sends message 2 instead.
				count--;
				Message message = new Message();
				if (count>1){
					isTouch = false;
					message.what = 1;
					handler.sendMessage(message);
				}
				else {
					isTouch = true;
					message.what = 2;
					handler.sendMessage(message);
					// the last tick: no second message 2 while the first waits for the handler
					cancel();
				}
			}
		};
		timer.schedule(task,0,1000);
	}

	/**
	 * Bound to the thread that builds the view, so these updates run there rather than on the
	 * timer thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1){
				setText("重新发送（"+count+"秒）");
				setTextColor(Color.parseColor("#b7b6bb"));
			}
			else if(msg.what == 2){
				setText("重新发送");
				setTextColor(getResources().getColor(R.color.theme_color));
				task.cancel();
				task = null;
				timer.cancel();
				timer = null;
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isTouch){
			return super.onTouchEvent(event);
		}
		else {
			return true;
		}
	}
}
