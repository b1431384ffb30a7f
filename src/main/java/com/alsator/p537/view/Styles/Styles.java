/*
 * Static helpers for the UI. They downsample bitmaps decoded from files, hand out view ids from a
 * counter, and return two fixed colors. They also read the screen size, fonts and dimension
 * resources through the activity returned by MainActivity.getSharedActivity(). The screen, font,
 * margin, font-size, corner-radius and preview-size methods all dereference that activity on every
 * call and cache nothing, so it must be available whenever they run.
 */
package com.alsator.p537.view.Styles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.Display;
import android.view.WindowManager;

import com.dorviza.cedapp.R;
import com.alsator.p537.MainActivity;

import java.io.File;

public class Styles {
	/**
	 * Pre-increment makes the first id 1, so ids are positive. The counter is static and shared by
	 * every caller in the process.
	 */
	public static int getUniqueId() { return ++_id; }
	private static int _id = 0;
	
	/**
	 * Returns the largest power of two that keeps both decoded sides at least the requested size,
	 * or 1 when the image already fits. For 4000x3000 with 500x500 requested, the halves are
	 * 2000x1500: 1 becomes 2, then 4, and it stops because 500 is not above 500, giving 4
	 * (1000x750).
	 */
	public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
	public static Bitmap getBitmapFromFile(File file, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight so the sample size can be chosen
		// without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, width, height);
		// Must be reset, or the second decode would again return no bitmap.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}
	
	public static Rect screenSize() {
		WindowManager wm = (WindowManager) MainActivity.getSharedActivity().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return new Rect(0, 0, display.getWidth(), display.getHeight());
	}
	public static int screenWidth() {
		return screenSize().width();
	}
	public static int screenHeight() {
		return screenSize().height();
	}

	public static Typeface fontLight() { return Typeface.createFromAsset(MainActivity.getSharedActivity().getAssets(), "fonts/Roboto-Light.ttf"); }
	public static Typeface fontMedium() { return Typeface.createFromAsset(MainActivity.getSharedActivity().getAssets(), "fonts/Roboto-Medium.ttf"); }
	
	public static int fontSizeSmall() { return MainActivity.getSharedActivity().getResources().getDimensionPixelSize(R.dimen.fontSizeSmall); }
	public static int fontSizeMedium() { return MainActivity.getSharedActivity().getResources().getDimensionPixelSize(R.dimen.fontSizeMedium); }
	public static int fontSizeBig() { return MainActivity.getSharedActivity().getResources().getDimensionPixelSize(R.dimen.fontSizeBig); }
	public static int fontSizeHuge() { return MainActivity.getSharedActivity().getResources().getDimensionPixelSize(R.dimen.fontSizeHuge); }
	
	/**
	 * getDimension returns a float and this cast truncates it, while the font sizes above use
	 * getDimensionPixelSize, which rounds.
	 */
	public static int marginWindow() { return (int)MainActivity.getSharedActivity().getResources().getDimension(R.dimen.marginWindow); }
	public static int marginMinimal() { return (int)MainActivity.getSharedActivity().getResources().getDimension(R.dimen.marginMinimal); }
	public static int marginSmall() { return (int)MainActivity.getSharedActivity().getResources().getDimension(R.dimen.marginSmall); }
	public static int marginMedium() { return (int)MainActivity.getSharedActivity().getResources().getDimension(R.dimen.marginMedium); }
	public static int marginBig() { return (int)MainActivity.getSharedActivity().getResources().getDimension(R.dimen.marginBig); }
	
	public static int defaultCornerRadius() { return (int)MainActivity.getSharedActivity().getResources().getDimension(R.dimen.defaultCornerRadius); }
	/**
	 * Half the row between window margins, less the minimal gap. With width 1080, marginWindow 32
	 * and marginMinimal 8: (1080 - 64) / 2 - 8 = 500.
	 */
	public static int defaultImagePreviewSize() { return ((screenWidth() - (marginWindow() * 2)) / 2) - marginMinimal(); }
	
	/**
	 * Alpha 51 of 255 is 20% black, and 153 is 60% white.
	 */
	public static int colorDorvizaDark() { return Color.argb(51, 0, 0, 0); }
	public static int colorDorvizaLight() { return Color.argb(153, 255, 255, 255); }
}
