/*
 * Callbacks for scroll position changes and for scrolling coming to rest.
 */
package com.alsator.p537.view.controls;

public interface IObservableScrollViewListener {
	
	void scrollChanged(IObservableScrollView sender, int l, int t);
	
	void scrollEnded(IObservableScrollView sender, boolean hasAnimated);
}
