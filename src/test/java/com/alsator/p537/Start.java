/*
 * A single Robolectric test drives the app from launch to a rendered screenshot, then tears it
 * down in reverse order: first the activity back to destroyed, then the server. Two helpers walk
 * the view tree depth first. findMenu picks out the main menu container, and texts joins the
 * non-empty TextView texts below a given view into one comma-separated line.
 */
package com.alsator.p537;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsator.p537.model.Model;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.view.templates.ContainerMainMenuTemplate;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start: Robolectric hosts the app here. It starts the server stand-in, points the settings at it,
 * brings MainActivity up as a device would, prints what is on screen and saves the window as
 * target/start.png. Run with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	@Test
	public void start() throws Exception
	{
		// This runs before the activity is built, so the server already exists when the activity's
		// create step runs.
		StubServer server = AppTestBase.startServer();
		// These steps take the activity through the same lifecycle as a launch on a device, and
		// visible() attaches its window so the decor view can be laid out and drawn.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
		AppTestBase.idle();

		// top is dereferenced at once, so the test stops here if no container is open.
		ContainerBase top = Model.getInstance().getOpenedContainers().peek();
		System.out.println("On top: " + top.getClass().getSimpleName());
		if (Model.getInstance().getVisibleDialog() != null)
			System.out.println("Dialog: " + Model.getInstance().getVisibleDialog().getClass().getSimpleName());
		View window = controller.get().getWindow().getDecorView();
		// If no main menu is found, findMenu gives null and texts appends nothing, so this line
		// prints an empty list.
		System.out.println("Main menu: " + texts(findMenu(window), new StringBuilder()));

		// The decor view is measured and laid out with EXACTLY specs at the display size, so it
		// has full-screen bounds that match the bitmap before draw runs.
		int width = window.getResources().getDisplayMetrics().widthPixels;
		int height = window.getResources().getDisplayMetrics().heightPixels;
		window.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		window.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Under GraphicsMode NATIVE this draw produces real pixels in the bitmap.
		window.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist,
		// or FileOutputStream throws.
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png))
		{
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Window: " + png.getAbsolutePath());

		controller.pause().stop().destroy();
		server.stop();
	}

	/**
	 * Returns the view itself if it is the menu or a leaf, so a menu that is a ViewGroup is not
	 * searched inside. Otherwise it searches the children in order, returns the first menu found
	 * and returns null if none is found. Leaves returned from the recursion are dropped by the
	 * instanceof check below.
	 */
	private static View findMenu(View view)
	{
		if (view instanceof ContainerMainMenuTemplate || !(view instanceof ViewGroup))
			return view;
		for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
		{
			View menu = findMenu(((ViewGroup)view).getChildAt(i));
			if (menu instanceof ContainerMainMenuTemplate)
				return menu;
		}
		return null;
	}

	/**
	 * Walks the tree in pre-order and writes ", " only before the second and later entries. For
	 * example, TextViews "A", "" and "B" give "A, B".
	 */
	private static StringBuilder texts(View view, StringBuilder out)
	{
		if (view instanceof TextView && ((TextView)view).getText().length() > 0)
			out.append(out.length() > 0 ? ", " : "").append(((TextView)view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
				texts(((ViewGroup)view).getChildAt(i), out);
		return out;
	}
}
