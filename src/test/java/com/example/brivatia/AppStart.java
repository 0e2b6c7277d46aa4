/*
 * Launches the app from the manifest's launcher entry as a device would, and follows each activity
 * it starts until none is left. It then draws the last activity's window into a bitmap, saves it
 * as a PNG and prints its visible texts. Native graphics mode is set so that the drawn bitmap
 * holds real pixels.
 */
package com.example.brivatia;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The start: runs the manifest's launcher as a device would, follows the activities it opens, saves the screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		AppHost.boot();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first activity in this package that resolves MAIN with LAUNCHER is taken, and the
		// launch intent is handed to it.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity shown = Robolectric.buildActivity(cls, launch).setup().get();
		// Each started activity replaces the shown one, with the looper idled between steps, so
		// activities that forward at once are followed to the screen that stays.
		for (Activity next; (next = AppHost.next()) != null; AppHost.idle())
			shown = next;
		AppHost.idle();
		// If no size was set yet, the decor is laid out at 480x800 so that the bitmap is not
		// zero-sized.
		AppHost.layout(shown);
		View decor = shown.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// Written under target in the working directory.
		File png = new File(System.getProperty("user.dir"), "target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + shown.getClass().getSimpleName() + ", saved to " + png);
		printTexts(decor);
	}

	private static void printTexts(View view) {
		// An invisible view hides its whole subtree, so nothing beneath it is printed, even a
		// child marked visible.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
