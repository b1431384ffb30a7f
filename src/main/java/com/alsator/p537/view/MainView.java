/*
 * Root screen layout with a navigation bar pinned to the top, a tab bar pinned to the bottom, and
 * between them a content area holding the stack of container views. The dialog overlay is added
 * last and fills the whole view, so it draws over everything else. While measuring, the tab bar is
 * hidden whenever the height offered is smaller than the screen height minus both bars.
 */
package com.alsator.p537.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.alsator.p537.view.Styles.Styles;

public class MainView extends BackgroundView {

	private TabView _tabView;
	private RelativeLayout _contentView;
	private DialogView _dialogView;
	private ContainersView _containersView;
	private NavigationView _navigationView;

	public MainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		loadView();
	}
	
	@Override
	protected void loadView() {
		super.loadView();
		
		_navigationView = new NavigationView(getContext(), null);

		// NavigationView and TabView set their own layout params, and the rules here are added to
		// those params.
		LayoutParams navigationViewLayoutParams = (LayoutParams) _navigationView.getLayoutParams();
		navigationViewLayoutParams.addRule(ALIGN_PARENT_TOP);

		// The bars need ids before the content area can be placed BELOW and ABOVE them.
		_navigationView.setId(Styles.getUniqueId());
		addView(_navigationView, navigationViewLayoutParams);
		
		_tabView = new TabView(getContext(), null);

        LayoutParams tabViewLayoutParams = (LayoutParams) _tabView.getLayoutParams();
        tabViewLayoutParams.addRule(ALIGN_PARENT_BOTTOM);

		_tabView.setId(Styles.getUniqueId());
		addView(_tabView, tabViewLayoutParams);
				
		_contentView = new RelativeLayout(getContext());
		LayoutParams contentViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentViewLayoutParams.addRule(BELOW, _navigationView.getId());
		contentViewLayoutParams.addRule(ABOVE, _tabView.getId());
		addView(_contentView, contentViewLayoutParams);
		
		_containersView = new ContainersView(getContext(), null);
		_contentView.addView(_containersView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		_dialogView = new DialogView(getContext(), null);
		addView(_dialogView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();

		// Hide the tab bar while the available height is reduced (e.g. by the soft keyboard)
		if (MeasureSpec.getSize(heightMeasureSpec) < dm.heightPixels - _tabView.getMeasuredHeight() - _navigationView.getMeasuredHeight()) {
			// For example, a 1920 px screen with a 150 px tab bar and a 160 px navigation bar
			// gives a 1610 px threshold. An offered height of 1000 px hides the tab bar, and the
			// full height shows it. The bars' measured sizes come from the super.onMeasure call
			// above.
			_tabView.setVisibility(GONE);
		}
		else {
			_tabView.setVisibility(VISIBLE);
		}
	}
}
