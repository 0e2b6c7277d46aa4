package com.brivatia.Util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.example.brivatia.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

// Saves the activity's window as the recording's picture in pix/ and email/
public class ScreenShot {

	// name is the recording's date text ("yyyy-MM-dd\nHH:mm:ss", "_A" added for adult), named as WaveView names the sound
	public static void shoot(Activity activity, String name) {
		View view = activity.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		String file = name.replace("\n", "_n_").replace(":", "_p_").replace("-", "_") + ".png";
		for (String dir : new String[] { MainActivity.PathPix, new File(MainActivity.PathPix).getParent() + "/email" }) {
			try {
				FileOutputStream fos = new FileOutputStream(new File(dir, file));
				b.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		b.recycle();
	}
}
