/*
 * Draws a row of dot indicators over a looping pager and can advance pages on a timer. The
 * two-argument constructor reads margins, dot size, colours, dot count, placement and stay time
 * from XML attributes. The first onLayout turns those values into one Cursor rect per dot, so the
 * setters marked for use before layout only count if called first. Each dispatchDraw clips and
 * translates the canvas to every dot rect and has CursorDrawable paint it, using the shared
 * isSelect flag to colour the dot at mCursorIndex. A Handler chain of GO messages moves to the
 * next item, and touch handling asks the parent not to intercept once a drag is claimed.
 */
package alnetor.example.mozu.pager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import alnetor.example.mozu.R;

public class CursorViewPager extends LoopViewPager {
	/**
	 * Placement values for cursorLocation; any other value leaves every dot rect at zero size, so
	 * no dot is visible.
	 */
	public static final int CENTRE_BOTTOM = 5;
	public static final int RIGHT_BOTTOM = 7;
	
	private int mCount = 0;

	private CursorDrawable mdraw = null;
	private CursorParameter mParameter = null;
	/**
	 * Built once, on the first layout, and sized by mCount at that moment.
	 */
	private Cursor[] mCursors = null;
	private boolean mShow = true;
	/**
	 * True only while the selected dot is being drawn, so CursorDrawable.draw can read it without
	 * a parameter.
	 */
	private boolean isSelect = false;
	private int mCursorIndex = 0;

	private GestureDetector mGestureDetector;
	View.OnTouchListener mGestureListener;

	private ScrollHandler h = null;
	/**
	 * Message code that the handler chain re-posts: GO while running, STOP after stopAutoScroll.
	 */
	private int autoScrollTag = 0;

	/**
	 * Milliseconds between automatic advances, passed straight to sendMessageDelayed.
	 */
	private int mStayTime = 5000;

	private boolean isAutoScroll = false;
	
	private int allMarginRight = 0;
	public CursorViewPager(Context context) {
		super(context);
		mdraw = new CursorDrawable();
		mParameter = new CursorParameter();
		canScroll = true;
		isTouch = false;
		mGestureDetector = new GestureDetector(context, new YScrollDetector());
	}

	public CursorViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mdraw = new CursorDrawable();
		mParameter = new CursorParameter();
		canScroll = true;
		isTouch = false;
		mGestureDetector = new GestureDetector(context, new YScrollDetector());
		CursorParameter temp = mParameter;
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CursorView);
		temp.margin_bottom = a.getDimensionPixelSize(R.styleable.CursorView_cursor_margin_bottom, 0);
		temp.margin_top = a.getDimensionPixelSize(R.styleable.CursorView_cursor_margin_top, 0);
		temp.margin_left = a.getDimensionPixelSize(R.styleable.CursorView_cursor_margin_left, 0);
		temp.margin_right = a.getDimensionPixelSize(R.styleable.CursorView_cursor_margin_right, 0);

		temp.width = a.getDimensionPixelSize(R.styleable.CursorView_cursor_width, 0);
		temp.height = a.getDimensionPixelSize(R.styleable.CursorView_cursor_height, 0);

		temp.unSelectColor = a.getColor(R.styleable.CursorView_unSelectColor, Color.WHITE);
		temp.selectColor = a.getColor(R.styleable.CursorView_selectColor, Color.BLACK);

		mStayTime = a.getInt(R.styleable.CursorView_stayTime, 5000);

		mShow = a.getBoolean(R.styleable.CursorView_cursor_show, true);

		mCount = a.getInt(R.styleable.CursorView_cursor_count, 0);

		temp.cursorLocation = a.getInt(R.styleable.CursorView_cursorLocation, CENTRE_BOTTOM);
		
		// Right offset used only by RIGHT_BOTTOM placement.
		allMarginRight = a.getDimensionPixelSize(R.styleable.CursorView_allMarginRight, 0);
		a.recycle();
	}


	public int getCursorCount() {
		return mCount;
	}

	/** must called before onLayout */
	public void setCursorMargin(int l, int t, int r, int b) {
		mParameter.margin_left = l;

		mParameter.margin_top = t;

		mParameter.margin_right = r;

		mParameter.margin_bottom = b;
	}
	
	public void setAllCursorMargin(int l, int t, int r, int b) {
		allMarginRight = r;
	}

	/** must called before onLayout */
	public void setCursorCount(int count) {
		if (count < 0) {
			mCount = 0;
		} else {
			mCount = count;
		}
	}

	/** must called before onLayout */
	public void setCursorLocation(int location) {
		mParameter.cursorLocation = location;
	}

	public void setCursorSelectColor(int color) {
		mParameter.selectColor = color;
	}

	public void setCursorUnSelectColor(int color) {
		mParameter.unSelectColor = color;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {

		super.dispatchDraw(canvas);

		if (mShow) {
			onCursorDraw(canvas, mCursors);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// Only the first layout builds and positions the dots; later layouts, even at a new size,
		// keep the first rects.
		if (mCursors == null) {
			mCursors = new Cursor[mCount];

			for (int i = 0; i < mCount; i++) {
				mCursors[i] = new Cursor();
			}

			onCursorLayout(mCursors, getMeasuredWidth(), getMeasuredHeight());
		}
	}

	/**
	 * Each dot slot is width plus the left and right margins wide, and runs from the top of the
	 * strip down to margin_bottom above the pager bottom. Example: width 10 with margins 5 and 5
	 * gives 20px slots; 4 dots centred on a 400px pager start at (400-80)/2=160, giving slots
	 * 160-180, 180-200 and so on. Nothing is placed unless the row is strictly narrower and
	 * shorter than the pager.
	 */
	protected void onCursorLayout(Cursor[] cursors, int pagerWidth,
			int pagerHeight) {

		CursorParameter tp = mParameter;
		int count = mCount;
		int margin_left = tp.margin_left, margin_right = tp.margin_right, width = tp.width, height = tp.height, margin_top = tp.margin_top, margin_bottom = tp.margin_bottom;
		int totalOffsetWidth = margin_left + margin_right + width;
		int totalWidth = totalOffsetWidth * count;
		int totalHeight = margin_top + margin_bottom + height;
		if (totalWidth < pagerWidth && totalHeight < pagerHeight) {
			int l = 0, t = 0;
			switch (tp.cursorLocation) {
			case CENTRE_BOTTOM:
				l = ((pagerWidth - totalWidth) >> 1);
				t = pagerHeight - totalHeight;
				for (int i = 0; i < count; i++) {
					cursors[i].setTagLayout(l, t, l + totalOffsetWidth,
							pagerHeight - margin_bottom);
					l += totalOffsetWidth;
				}
				break;
			case RIGHT_BOTTOM:
				// The last slot ends margin_right plus allMarginRight before the right edge,
				// because l+totalWidth equals pagerWidth minus those two values.
				l = pagerWidth - totalWidth - margin_right - allMarginRight;
				t = pagerHeight - totalHeight;
				for (int i = 0; i < count; i++) {
					cursors[i].setTagLayout(l, t, l + totalOffsetWidth,
							pagerHeight - margin_bottom);
					l += totalOffsetWidth;
				}
				break;

			default:
				break;
			}
		} else {
			Log.e("========tagHeightTotal", "空方法 ");
		}
	}

	/**
	 * Adding the scroll offsets keeps the dots fixed on screen while the pages scroll, since the
	 * canvas here is in scrolled content coordinates.
	 */
	protected void onCursorDraw(Canvas canvas, Cursor[] tags) {
		int count = mCount;
		for (int i = 0; i < count; i++) {

			canvas.save();

			int scrollX = getScrollX();

			int scrollY = getScrollY();

			// canvas对指定区域裁切
			canvas.clipRect(tags[i].l + scrollX, tags[i].t + scrollY,
					tags[i].r + scrollX, tags[i].b + scrollY);

			// canvas位移
			canvas.translate(tags[i].l + scrollX, tags[i].t + scrollY);

			// At most one dot matches, and an index at or past mCount selects none; isSelect is
			// reset after each dot so it never carries over.
			if (mCursorIndex == i) {
				isSelect = true;
			}

			// Clipping then translating makes the drawable see its slot as a rect from (0,0) to
			// the slot size through getClipBounds.
			mdraw.draw(canvas);

			canvas.restore();

			isSelect = false;
		}
	}

	public void showCursor(boolean show) {
		mShow = show;
		invalidate();
	}

	/** must called before onLayout */
	public final void setCursorWidth(int wPx) {
		mParameter.width = wPx;
	}

	/**
	 * 自动滚动的间隔时间
	 * 
	 * */
	public void setStayTime(int time) {
		mStayTime = time;
	}

	/** must called before onLayout */
	public final void setCursorHeight(int hPx) {

		mParameter.height = hPx;
	}

	/** can called when you want */
	public void setCountDrawable(CursorDrawable drawable) {
		mdraw = drawable;
	}

	/** call when you want to change the cursor */
	public void setCursorIndicator(int index) {
		if (index < 0) {
			mCursorIndex = 0;
		} else {
			mCursorIndex = index;
		}
		invalidate();
	}

	/** you can call this method if you want the view page to auto scroll */
	public final void startAutoScroll() {
		// The isAutoScroll guard stops repeated starts from stacking extra message chains; the
		// first advance waits one second longer than the later ones.
		if (!isAutoScroll) {
			if (h == null) {
				h = new ScrollHandler();
			}
			h.sendMessageDelayed(h.getMessage(ScrollHandler.GO), mStayTime + 1000);

			autoScrollTag = ScrollHandler.GO;
			isAutoScroll = true;
		}

	}

	/**
	 * Made with the no-argument Handler constructor, so it posts to the looper of the thread that
	 * first calls startAutoScroll.
	 */
	private class ScrollHandler extends Handler {

		public static final int GO = 1;

		public static final int STOP = 2;

		public Message getMessage(int arg) {
			Message m = this.obtainMessage();
			m.what = arg;
			return m;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GO) {

				// Example: with mCount 3 and current item 2, the dot index becomes 0 while the
				// pager moves to item 3.
				int scrollItem = CursorViewPager.this.getCurrentItem();

				// Wrapped to mCount, so the dot after the last one is the first.
				CursorViewPager.this.mCursorIndex = mCount > 0 ? (scrollItem + 1) % mCount : 0;

				CursorViewPager.this.setCurrentItem(scrollItem + 1, true);

				// Re-posting with autoScrollTag keeps the chain going; stopAutoScroll removes the
				// pending GO, so the chain ends at once.
				this.sendMessageDelayed(getMessage(autoScrollTag), mStayTime);
			}
		}
	}

	/** you can call this method if you want the view page to stop auto scroll */
	public final void stopAutoScroll() {
		// h is non-null here because isAutoScroll is only set after the handler is created; only
		// GO messages are removed.
		if (isAutoScroll) {
			autoScrollTag = ScrollHandler.STOP;
			isAutoScroll = false;
			h.removeMessages(ScrollHandler.GO);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The chain paused at detach goes on.
		if (isAutoScroll && !h.hasMessages(ScrollHandler.GO)) {
			h.sendMessageDelayed(h.getMessage(ScrollHandler.GO), mStayTime);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// A pending GO would hold this view; onAttachedToWindow posts it again.
		if (h != null) {
			h.removeMessages(ScrollHandler.GO);
		}
		super.onDetachedFromWindow();
	}

	/**
	 * An inner class, so it reads isSelect and the colours from the owning pager; subclasses can
	 * override drawSelect and drawUnSelect to change the shape, and setCountDrawable swaps one in.
	 */
	public class CursorDrawable extends Drawable {

		@Override
		public void setAlpha(int alpha) {

		}

		@Override
		public void setColorFilter(ColorFilter cf) {

		}

		@Override
		public int getOpacity() {
			return 0;
		}

		@Override
		public final void draw(Canvas canvas) {
			// Because of the translate, the bounds start at the slot origin, and right and bottom
			// equal the slot's width and height.
			Rect r = canvas.getClipBounds();

			Paint p = new Paint();

			p.setAntiAlias(true);

			if (isSelect) {

				p.setColor(mParameter.selectColor);

				drawSelect(canvas, r, p);

			} else {

				p.setColor(mParameter.unSelectColor);

				drawUnSelect(canvas, r, p);
			}

		}

		/**
		 * The circle is centred in the slot with a diameter of its shorter side. Example: a 20x15
		 * slot gives radius 15>>1=7 at (10,7).
		 */
		protected void drawUnSelect(Canvas canvas, Rect r, Paint p) {
			int i = r.right < r.bottom ? r.right : r.bottom;

			canvas.drawCircle(r.right >> 1, r.bottom >> 1, i >> 1, p);
		}

		protected void drawSelect(Canvas canvas, Rect r, Paint p) {
			int i = r.right < r.bottom ? r.right : r.bottom;

			canvas.drawCircle(r.right >> 1, r.bottom >> 1, i >> 1, p);
		}
	}

	private class Cursor {
		int l, t, r, b;

		public void setTagLayout(int left, int top, int right, int bottom) {
			l = left;
			t = top;
			r = right;
			b = bottom;
		}
	}


	/**
	 * Filled from XML and by the setters; with the one-argument constructor everything stays 0, so
	 * the colours are transparent and cursorLocation matches neither placement.
	 */
	private class CursorParameter {

		int margin_left = 0;

		int margin_right = 0;

		int margin_top = 0;

		int margin_bottom = 0;

		int width = 0;

		int height = 0;

		int unSelectColor = 0;

		int selectColor = 0;

		int cursorLocation = 0;

	}

	public boolean isTouch() {
		return isTouch;
	}

	public void setTouch(boolean isTouch) {
		this.isTouch = isTouch;
	}

	private boolean canScroll;
	/**
	 * True while this pager holds the current drag and has asked the parent not to intercept.
	 */
	private boolean isTouch;
	/**
	 * The gesture detector and the pager's own handling both see every event. On a move, if either
	 * claims it, the parent is told not to intercept and the event is reported as consumed;
	 * otherwise the parent may take over. A cancel always hands control back.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean state1 = mGestureDetector.onTouchEvent(ev);
		boolean state2 = super.onTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if(!state2 && state1){
				this.getParent().requestDisallowInterceptTouchEvent(true);
				isTouch = true;
				state2 = true;
			}else{
				if(state2){
					this.getParent().requestDisallowInterceptTouchEvent(true);
					isTouch = true;
					state2 = true;
				}else{
					this.getParent().requestDisallowInterceptTouchEvent(false);
					isTouch = false;
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			this.getParent().requestDisallowInterceptTouchEvent(false);
			isTouch = false;
			break;
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		return state2;
	}

	class YScrollDetector extends GestureDetector.SimpleOnGestureListener{
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			// True only when this scroll step is more horizontal than vertical; for example dx 12
			// and dy 5 give true, and equal magnitudes give false.
			if(Math.abs(distanceY)<Math.abs(distanceX)){
				canScroll  = true;
			}else{
				canScroll = false;
			}
			return canScroll;
		}
	}
}
