/*
 * Hosts the app's single activity: it publishes itself statically so commands can reach a context,
 * creates the Controller and a ContainerSelectCommand, and forwards each lifecycle callback to the
 * controller. Back presses go through the select command, so navigation unwinds the
 * opened-container stack before the activity itself closes.
 */
package com.alsator.p537;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import com.dorviza.cedapp.R;
import com.alsator.p537.commands.ContainerSelectCommand;
import com.alsator.p537.commands.ICommand;
import com.alsator.p537.controller.Controller;
import com.alsator.p537.model.Database;
import com.alsator.p537.model.Model;
import com.alsator.p537.view.BaseView;

public class MainActivity extends Activity {
	/**
	 * Assigned first in onCreate so getSharedActivity, and BaseCommand.getContext through it,
	 * return this instance; the permission request in onCreate also depends on it.
	 */
	private static MainActivity _sharedActivity;
	private Controller _controller;
	/**
	 * One-shot: onActivityResult clears it after a single delivery.
	 */
	private MainActivityResultListener _resultListener;
	private ICommand _selectCommand;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		_sharedActivity = this;
		checkForPermissions();

		_controller = new Controller();
		_selectCommand = new ContainerSelectCommand();
		setContentView(R.layout.activity_main);
	}
	
	public void onDestroy() {
		// The command and controller are released before the Model and Database singletons they
		// read from; only direct children of rootView are checked, so nested BaseViews are not
		// disposed here.
		_selectCommand.dispose();
		_controller.dispose();
		ViewGroup rootView = (ViewGroup)findViewById(R.id.rootView);
		for (int i = 0; i < rootView.getChildCount(); i++) {
			View item = rootView.getChildAt(i);
			if (item instanceof BaseView) {
				((BaseView)item).dispose();
			}
		}

		Model.getInstance().dispose();
		Database.getInstance().dispose();
		super.onDestroy();
	}

	protected void onStart() {
		super.onStart();
		_controller.applicationDidStart();
	}
	
	protected void onResume() {
		super.onResume();
		_controller.applicationDidResume();
	}
	
	protected void onPause() {
		super.onPause();
		_controller.applicationDidPause();
	}
	
	protected void onStop() {
		super.onStop();
		_controller.applicationDidStop();
	}

	public void onBackPressed() {
		// While a dialog is visible the press is ignored; otherwise Back pops a container when
		// more than one is open, else the default Activity handling runs.
		if (Model.getInstance().getVisibleDialog() == null) {
			if (_selectCommand.canExecute(ContainerSelectCommand.ActionBack)) {
				_selectCommand.execute(ContainerSelectCommand.ActionBack);
			}
			else {
				super.onBackPressed();
			}
		}
	}
	
	public static MainActivity getSharedActivity() {
		return _sharedActivity;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (_resultListener != null) {
			_resultListener.onActivityResult(requestCode, resultCode, data);
			_resultListener = null;
		}
	}

	public void setActivityResultListener(MainActivityResultListener listener) {
		_resultListener = listener;
	}

	public void checkForPermissions() {
	    // Runtime permission requests exist only from API 23; earlier versions grant manifest
	    // permissions at install.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
				ActivityCompat.requestPermissions(getSharedActivity(),
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						1);
            }
        }
    }
	
	public interface MainActivityResultListener {
		public void onActivityResult(int requestCode, int resultCode, Intent data);
	}
}
