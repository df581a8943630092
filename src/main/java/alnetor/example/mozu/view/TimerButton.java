/*
 * Button that runs a 60-second countdown after restartCount: a Timer ticks every second on a
 * background thread and a Handler on the view's thread shows the remaining seconds, then restores
 * the unClickText label and theme background and releases the timer. While counting, onTouchEvent
 * consumes touches so the button cannot be clicked.
 */
package alnetor.example.mozu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;

import alnetor.example.mozu.R;

public class TimerButton extends Button {
	private long count;
	private Timer timer;
	private TimerTask task;
	boolean isTouch = true;
	String defaultText;
	String unClickText;

	public TimerButton(Context context) {
		super(context);
	}

	public TimerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// unClickText gives the text shown after the countdown; it is null if unset.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.timerButton);
		unClickText = typedArray.getString(R.styleable.timerButton_unClickText);
		typedArray.recycle();
	}

	public void restartCount(){
		count = 60;
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				// Starting at 60 with no initial delay, ticks show 59 down to 2; the tick reaching
				// 1 re-enables touches and sends message 2.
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

	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1){
				// count is read when the message is handled, not when it was sent.
				setText(count+"秒");
				setBackgroundResource(R.drawable.layout_bg);
			}
			else if(msg.what == 2){
				setText(unClickText);
				setBackgroundResource(R.drawable.layout_them_bg);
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
			// Returning true consumes the event without passing it to Button, so no click fires.
			return true;
		}
	}
}
