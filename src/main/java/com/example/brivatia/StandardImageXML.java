/*
 * Full-screen zoomable view of one image from the user's external-storage folder. ListItem 0,
 * which is also the default, shows share.jpg from the share folder. Any other value shows the file
 * named by the name extra from the email folder. The action bar is styled before the layout is
 * set, and both the home button and the back key close with the same slide animation.
 */
package com.example.brivatia;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.TextView;

import com.tandong.sa.zmImageview.ZoomImageView;

public class StandardImageXML extends Activity {

	String TAG = "StandardImageXML";
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// Runs before setContentView; it only touches the action bar and its title view.
		InitTitle();
		setContentView(R.layout.standard_image);
		ZoomImageView Image = (ZoomImageView)findViewById(R.id.image);

		
		Intent it = this.getIntent();  
		
		int style = it.getIntExtra("ListItem", 0);
		String ImageName = it.getStringExtra("name");
		
		// ShareActivity opens this screen without extras, so it lands here.
		if(style == 0){
			Bitmap bmp =getSDCardImg(Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/dodo/"
					+ MainActivity.USERNAME + "/share/share.jpg");
			
			Image.setImageBitmap(bmp); 
		}else{
			Bitmap bmp =getSDCardImg(Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/dodo/"
					+ MainActivity.USERNAME + "/email/"+ImageName);

			// A file that cannot be decoded leaves the view empty.
			if(bmp != null)
				Image.setImageBitmap(bmp);
		}			
	}
	@SuppressWarnings("deprecation")
	private void InitTitle(){
		  if(getActionBar() != null){
			  getActionBar().setDisplayHomeAsUpEnabled(true);
			  Drawable drawable = getResources().getDrawable(R.drawable.titleuser);
			  getActionBar().setBackgroundDrawable(drawable);
			  
			  // Looks up the platform's action-bar title view by resource name to recolour it and
			  // make it bold.
			  int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");  
			  TextView MyTextView = (TextView)findViewById(titleId); 
			  MyTextView.setTextColor(getResources().getColor(R.color.mainColor));  
			  MyTextView.getPaint().setFakeBoldText(true);
			  }
	}
	  /**
	   * Decodes in RGB_565, two bytes per pixel, with purgeable input; returns null when the file
	   * cannot be decoded.
	   */
	  public static Bitmap getSDCardImg(String imagePath) {

	        BitmapFactory.Options opt = new BitmapFactory.Options();
	        opt.inPreferredConfig = Bitmap.Config.RGB_565;
	        opt.inPurgeable = true;
	        opt.inInputShareable = true;
	 
	        return BitmapFactory.decodeFile(imagePath, opt);
	    }
	  @Override
			public boolean onOptionsItemSelected(MenuItem item) {
				switch (item.getItemId()) {
				case android.R.id.home:
					finish();
					overridePendingTransition(R.anim.fade_left, R.anim.fade_right_out);
					break;
				default:
					break;
				}
				// Returns true for every item, including ones that fall to default.
				return true;
			}
	  @SuppressWarnings("deprecation")
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The back key closes with the same slide-out as the home button.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				overridePendingTransition(R.anim.fade_left, R.anim.fade_right_out);
			}
			return false;
		}
}
