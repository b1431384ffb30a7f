/*
 * A ScrollView that forwards each scroll position change to a listener and also reports when
 * scrolling has stopped. Each change stamps the time and, if no poll is running, starts one on a
 * new Handler; the poll re-enables the view, reports whether the scroll was animated, and clears
 * the handler. An animated scrollTo disables the view until that report.
 */
package com.alsator.p537.view.controls;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView implements IObservableScrollView {

	private IObservableScrollViewListener _listener;
	
	private Handler _timerHandler;
	private Runnable _timerTask;
	private IObservableScrollView _scrollView;
	private long _lastScrollTimestamp;
	private boolean _animated;


	public ObservableScrollView(Context context) {
		super(context);
		initialize();
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}
	
	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	
	private void initialize() {
		// Polls until no scroll event has arrived for 250 ms, then reports the end of scrolling
		_timerTask = new Runnable() {

			@Override
			public void run() {
				if (System.currentTimeMillis() - _lastScrollTimestamp > 250) {
					((View)_scrollView).setEnabled(true);
					
					if (_listener != null) {
						_listener.scrollEnded(_scrollView, _animated);
					}
					
					_animated = false;
					// A null handler makes the next scroll change start a fresh poll.
					_timerHandler = null;

				} else {
					// E.g. a change 180 ms ago is not yet quiet enough, so another check follows
					// in 100 ms.
					_timerHandler.postAtTime(this, SystemClock.uptimeMillis() + 100L);
				}
			}
		};
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		
		_lastScrollTimestamp = System.currentTimeMillis();
		
		if (_listener != null) {
			_listener.scrollChanged(this, l, t);
		}
		
		if (_timerHandler == null) {
			_scrollView = this;
			
			_timerHandler = new Handler();
			_timerHandler.removeCallbacks(_timerTask);
            _timerHandler.postDelayed(_timerTask, 100L);
		}
	}
	
	@Override
	public void setListener(IObservableScrollViewListener value) {
		_listener = value;
	}
	
	@Override
	public void scrollTo(int x, int y, boolean animated) {
		// Only a scroll that moves is animated: the poll that ends it starts with a scroll change.
		_animated = animated && y != getScrollY() && canScrollVertically(y - getScrollY());
		
		if (_animated) {
			// Stays disabled until the poll sees the smooth scroll stop.
			setEnabled(false);
			smoothScrollTo(x, y);

		} else {
			// The two-argument ScrollView overload moves at once, so the end report says not
			// animated.
			scrollTo(x, y);
		}
    }	
}
