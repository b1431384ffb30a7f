/*
 * Contract for a scroll view with a listener and optionally animated scrolling.
 */
package com.alsator.p537.view.controls;

public interface IObservableScrollView {

	void setListener(IObservableScrollViewListener listener);
	
	void scrollTo(int x, int y, boolean animated);
	
	
}
