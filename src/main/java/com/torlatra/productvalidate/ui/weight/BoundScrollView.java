/*
 * Extends ScrollView so that its first child can be dragged past the top or bottom edge by half
 * the finger movement and then eased back. onLayout captures the child, its height and its top
 * margin. onInterceptTouchEvent claims vertical drags of more than 10 pixels. onTouchEvent shifts
 * the child's Y and records the pull direction in state. On release or cancel a
 * ScrollToHomeRunnable, reposted every 20 ms, moves the child back to the top margin and only then
 * returns state to RESET.
 */
package com.torlatra.productvalidate.ui.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ScrollView;

public class BoundScrollView extends ScrollView{
	
	/* 滚动状态 */
	private enum State {
		/** 复位状态*/
		RESET,
		/** 下拉状态 */
		PULL_DOWN,
		/** 上滚状态 */
		PULL_UP
	}
	
	private View child;
	
	private int childHeight;
	private int topMargin;
	
	/**
	 * Any value other than RESET makes a release start the return animation. Only that animation
	 * puts state back to RESET.
	 */
	private State state = State.RESET;
	
	private float preY;
	private float diffY;

	private ScrollToHomeRunnable mScrollToHomeRunnable;
	
	public BoundScrollView(Context context) {
		super(context);
	}
	
	public BoundScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public BoundScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

        if(getChildCount()>0){
            child = getChildAt(0);
        }
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		// Height and top margin are captured once, at the first layout where childHeight is still
		// 0. Later size changes are not picked up.
		// The child is taken here as well, since a view built in code or filled after inflation
		// gets no onFinishInflate call with it.
		if (childHeight == 0 && getChildCount() > 0) {
			child = getChildAt(0);
			childHeight = child.getHeight();
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
			topMargin = params.topMargin;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean isIntercept = false;
		
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			preY = ev.getY();
			// 继续交给父类处理
		default:
			isIntercept = super.onInterceptTouchEvent(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			diffY = ev.getY() - preY;
			// Moves here do not update preY, so the distance counts from the down point. A down at
			// 100 and a move to 112 gives 12 and intercepts, while a move to 105 does not.
			isIntercept = (diffY > 10 || diffY < -10);
			break;
		}

		return isIntercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			preY = ev.getY();
			
			break;
			
		case MotionEvent.ACTION_MOVE:
			// A new drag stops the return animation of the last one; its own ACTION_UP starts another.
			removeCallbacks(mScrollToHomeRunnable);
			diffY = ev.getY() - preY;
			if (diffY > 0) {// 下拉
				if (isTop()) {
					// The child moves at half rate, so a 40 pixel drag shifts it 20.
					child.setY(child.getY() + diffY / 2);
					if (child.getY() >= 0) {
						state = State.PULL_DOWN;
					}
				}
			}else {// 上拉
				if (state == State.PULL_DOWN) {// 修正下拉滚动时，因上拉产生的抖动
					if (child.getY() > 0) {
						this.fullScroll(ScrollView.FOCUS_UP);// 恢复上拉前的滚动状态
						child.setY(child.getY() + diffY);
					}
				}
				
				if (isBottom()) {
					child.setY(child.getY() + diffY / 2);
					if (child.getY() <= 0) {
						state = State.PULL_UP;
					}
				}
			}
			
			// Storing the latest Y makes each diffY the step since the previous event, not since
			// the down event.
			preY = ev.getY();
			break;
			
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			preY = 0;
			
			if (state != State.RESET) {
				mScrollToHomeRunnable = new ScrollToHomeRunnable((int) child.getY(), topMargin);
				post(mScrollToHomeRunnable);
			}

			break;
		}
		
		boolean flag = true;
		
		// An IllegalArgumentException from the base handler is dropped, and the event still counts
		// as handled.
		try {
			flag = super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
		}
		
		return flag;
	}
	
	private boolean isTop() {
		return this.getScrollY() == 0 || childHeight < this.getHeight() + this.getScrollY();
	}
	
	private boolean isBottom() {
		return child != null && child.getMeasuredHeight() <= this.getScrollY() + this.getHeight();
	}
	
	private class ScrollToHomeRunnable implements Runnable {
		
		private long mStartTime = -1;
		private int target;
		private int current;
		private final Interpolator mInterpolator;
		
		public ScrollToHomeRunnable(int current, int target) {
			this.target = target;
			this.current = current;
			mInterpolator = new DecelerateInterpolator();
		}
		
		@Override
		public void run() {
			// The first run only records the start time and moves nothing.
			if (mStartTime == -1) {
				mStartTime = System.currentTimeMillis();
				
			}else {
				// Elapsed time maps to 0 to 1000 over 400 ms, so 200 ms gives 500.
				long normalizedTime = (1000 * (System.currentTimeMillis() - mStartTime)) / 400L;
				normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

				// Each frame removes an interpolated share of the remaining distance. From 60
				// toward 0 at 500, the decelerate curve gives 0.75, so current becomes 15. At 1000
				// the share is 1, so current lands exactly on target.
				int deltaY = Math.round((current - target)
						* mInterpolator.getInterpolation(normalizedTime / 1000f));
				current = current - deltaY;
				
				child.setY(current);
			}
			
			if (current != target) {
				postDelayed(this, 20L);
			}else {
				BoundScrollView.this.state = State.RESET;
			}
		}
	}

}
