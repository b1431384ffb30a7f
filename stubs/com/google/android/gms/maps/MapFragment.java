// Plain stand-in for the Google Maps API, which can't be had here: a fragment that shows a plain
// neutral area in place of the map and hands out the map's stand-in once its view exists.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {
	private GoogleMap _map;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		_map = new GoogleMap(inflater.getContext());
		final FrameLayout view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
		return view;
	}

	@Override
	public void onDestroyView() {
		_map.setMyLocationEnabled(false);
		super.onDestroyView();
	}

	/**
	 * The map, or null until the fragment has made its view.
	 */
	public GoogleMap getMap() {
		return _map;
	}
}
