package com.alsator.p537;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alsator.p537.model.Model;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.view.NavigationView;
import com.alsator.p537.view.TabView;
import com.dorviza.cedapp.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * Starts the app as its host does: the server stand-in on a free loopback port, the settings pointed at
 * it, MainActivity created, started and resumed, and the first-start privacy notice confirmed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
	protected StubServer server;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void startApp() throws Exception
	{
		server = startServer();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
		tap(R.string.PrivacyConfirm);
	}

	@After
	public void stopApp()
	{
		controller.pause().stop().destroy();
		server.stop();
	}

	/** Starts the server stand-in and points the app's server settings at it. */
	public static StubServer startServer() throws Exception
	{
		StubServer server = StubServer.start(0);
		String base = "http://127.0.0.1:" + server.getPort();
		System.setProperty("cedapp.serverURL", base + "/Interface");
		System.setProperty("cedapp.interfaceURL", base + "/content/");
		System.setProperty("cedapp.locationsServer1", base);
		System.setProperty("cedapp.locationsServer2", base);
		return server;
	}

	/** Runs the main looper until no web request is under way and nothing is left to run. */
	public static void idle()
	{
		long end = System.currentTimeMillis() + 20000;
		do
		{
			shadowOf(Looper.getMainLooper()).idle();
		}
		while (webClientsRunning() && System.currentTimeMillis() < end && sleep());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The app keys new rows by the second they are made in: waits for a second of their own. */
	public static void nextSecond()
	{
		try { Thread.sleep(1000 - System.currentTimeMillis() % 1000); } catch (InterruptedException e) { }
	}

	private static boolean webClientsRunning()
	{
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().equals("WebClient") && thread.isAlive())
				return true;
		return false;
	}

	private static boolean sleep()
	{
		try { Thread.sleep(20); } catch (InterruptedException e) { }
		return true;
	}

	protected ContainerBase top()
	{
		return Model.getInstance().getOpenedContainers().peek();
	}

	protected String text(int id)
	{
		return activity.getString(id);
	}

	/** Taps the shown view whose text is the given string resource, as a user would. */
	protected void tap(int id)
	{
		tap(text(id));
	}

	protected void tap(String text)
	{
		View view = find(activity.getWindow().getDecorView(), text);
		if (view == null)
			throw new AssertionError("nothing shown reads '" + text + "'");
		while (!view.hasOnClickListeners() && view.getParent() instanceof View)
			view = (View)view.getParent();
		view.performClick();
		idle();
	}

	/** The bottom tab bar's image buttons: 0 reminders, 1 notes, 2 settings. */
	protected void tapTab(int index)
	{
		tapChild(TabView.class, index);
	}

	/** The header's image buttons: 1 home, 2 back, 3 add ("+"), 4 location. */
	protected void tapHeader(int index)
	{
		tapChild(NavigationView.class, index);
	}

	private void tapChild(Class<? extends ViewGroup> bar, int index)
	{
		ViewGroup view = findView(activity.getWindow().getDecorView(), bar);
		if (view == null || view.getChildAt(index).getVisibility() != View.VISIBLE)
			throw new AssertionError(bar.getSimpleName() + " button " + index + " is not shown");
		view.getChildAt(index).performClick();
		idle();
	}

	/** The input of a form row: the view beside the row whose title is the given string resource. */
	protected View cell(int title)
	{
		View titleColumn = (View)find(activity.getWindow().getDecorView(), text(title)).getParent();
		ViewGroup content = (ViewGroup)titleColumn.getParent();
		return ((ViewGroup)content.getChildAt(content.indexOfChild(titleColumn) + 1)).getChildAt(0);
	}

	protected void assertShown(String text)
	{
		if (find(activity.getWindow().getDecorView(), text) == null)
			throw new AssertionError("not shown: " + text);
	}

	/** Types into the n-th shown text field, focused as a user's tap would. */
	protected void type(int n, String value)
	{
		EditText field = shown(EditText.class).get(n);
		field.requestFocus();
		field.setText(value);
	}

	/** Turns the shown dialog's wheels to the values, as a swipe would, and confirms. */
	protected void pick(int... values)
	{
		List<NumberPicker> wheels = shown(NumberPicker.class);
		for (int i = 0; i < values.length; i++)
		{
			int old = wheels.get(i).getValue();
			wheels.get(i).setValue(values[i]);
			shadowOf(wheels.get(i)).getOnValueChangeListener().onValueChange(wheels.get(i), old, values[i]);
		}
		tap(R.string.DialogConfirm);
	}

	/** The shown views of the given class in the window, depth first. */
	protected <T extends View> List<T> shown(Class<T> type)
	{
		return shown(activity.getWindow().getDecorView(), type);
	}

	protected static <T extends View> List<T> shown(View view, Class<T> type)
	{
		List<T> result = new ArrayList<T>();
		if (!view.isShown())
			return result;
		if (type.isInstance(view))
			result.add(type.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
				result.addAll(shown(((ViewGroup)view).getChildAt(i), type));
		return result;
	}

	/** The first view, depth first, of the given class; null if none. */
	protected static <T extends View> T findView(View view, Class<T> type)
	{
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
			{
				T found = findView(((ViewGroup)view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The first shown view, depth first, whose text is the given text; null if none. */
	protected static View find(View view, String text)
	{
		if (view.getVisibility() != View.VISIBLE)
			return null;
		if (view instanceof TextView && text.equals(((TextView)view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
			{
				View found = find(((ViewGroup)view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}
}
