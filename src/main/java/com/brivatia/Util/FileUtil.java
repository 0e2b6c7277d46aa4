/*
 * Copies the app's raw resources whose names contain "music" into a given directory, one file per
 * resource, named after the resource with an .mp3 extension. Resource names are found by
 * reflection over the generated R.raw fields.
 */
package com.brivatia.Util;

import android.content.Context;

import com.example.brivatia.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

public class FileUtil {
	String TAG = "FileUtil";

	public static void copyMusicResToSdcard(Context context, String osdCardPath) {
		Field[] fields = R.raw.class.getFields();

		for (Field field : fields) {
			try {
				// Looks the id up by the field's name rather than by reading the field's value.
				int resId = context.getResources().getIdentifier(field.getName(), "raw", context.getPackageName());
				if (field.getName().equals("allapps")) {
					continue;
				}
				if (!field.getName().contains("music")) {
					continue;// only copy music resources
				}
				String fileName = osdCardPath + "/" + field.getName() + ".mp3";
				BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(new File(fileName)));
				BufferedInputStream in = new BufferedInputStream(context.getResources()
						.openRawResource(resId));
				byte[] buff = new byte[20 * 1024];
				int len;
				while ((len = in.read(buff)) > 0) {
					out.write(buff, 0, len);
				}
				out.flush();
				out.close();
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}
