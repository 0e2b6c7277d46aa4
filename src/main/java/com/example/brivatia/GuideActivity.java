/*
 * Runs a three-page first-launch guide inside a pager. onCreate inflates the three page layouts
 * into the pagers list, which the inner adapter serves by position. It also loads the shared
 * animations before calling animatePage(0). After that, every page change goes through
 * onPageSelected to animatePage, which replays that page's entry animations. The next button on
 * the last page records in shared preferences that the guide has run, then opens Login and closes
 * this activity.
 */
package com.example.brivatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.brivatia.Adapter.PagerAdapter;
import com.brivatia.View.ViewPager;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener{
	
	String TAG="GuideActivity";
	private ViewPager mPager;
	/**
	 * Backing list for the adapter: its size is the page count, and index i is the view shown at
	 * pager position i.
	 */
	private List<View> pagers=new ArrayList<View>();
	private ImageView guideview1,guideview2,guideview3;
	private ImageView g1_next,g2_next,g3_next,g1_heart;
	ImageView t4_icon1;
	
	private Animation animationBottom;
	Animation animationscale,animationheart;

	/**
	 * Reads pagers directly, so it must be attached only after all three views are added.
	 */
	private VerticalFragementPagerAdapter mAdapter;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_guide);
		
		mPager=(ViewPager) findViewById(R.id.pager);
		
		// Inflated with no parent, because the adapter adds each view to the pager container later
		// in instantiateItem.
		View guide1 = LayoutInflater.from(this).inflate(R.layout.guideview1, null);
		if(guide1 !=null){
			guideview1 = (ImageView)guide1.findViewById(R.id.guideview1);
			g1_next = (ImageView)guide1.findViewById(R.id.g1_next);
			g1_heart = (ImageView)guide1.findViewById(R.id.g1_heart);
		}
		
		View guide2 = LayoutInflater.from(this).inflate(R.layout.guideview2, null);
		if(guide2 !=null){
			guideview2 = (ImageView)guide2.findViewById(R.id.guideview2);
			g2_next = (ImageView)guide2.findViewById(R.id.g2_next);
		}
		
		View guide3 = LayoutInflater.from(this).inflate(R.layout.guideview3, null);
		if(guide3 !=null){
			guideview3 = (ImageView)guide3.findViewById(R.id.guideview3);
			g3_next = (ImageView)guide3.findViewById(R.id.g3_next);
			t4_icon1 = (ImageView) guide3.findViewById(R.id.g4_icon1);
		}
		
		// List order is page order: animatePage() maps positions 0, 1 and 2 to guide1, guide2 and
		// guide3.
		pagers.add(guide1);
		pagers.add(guide2);
		pagers.add(guide3);
		
		mAdapter=new VerticalFragementPagerAdapter();
		mPager.setAdapter(mAdapter);
		// Receives page changes so each newly selected page replays its animations.
		mPager.setOnPageChangeListener(this);
				
		//Animation
		animationBottom = AnimationUtils.loadAnimation(this, R.anim.tutorail_bottom);
		animationscale = AnimationUtils.loadAnimation(this, R.anim.tutorail_scalate);
		animationheart = AnimationUtils.loadAnimation(this, R.anim.tutorail_heart);
		
		// Must follow the three loadAnimation calls and the view lookups, since animatePage uses
		// those fields. The first page is animated here directly rather than through a page-change
		// callback.
		animatePage(0); //First page start animation
		
		g3_next.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Writes isFirstIn = false to the private "first_pref" file; commit() writes it
				// synchronously before Login starts.
				SharedPreferences shared = getSharedPreferences("first_pref",MODE_PRIVATE);
				shared.edit().putBoolean("isFirstIn", false).commit();
				
				Intent mIntent = new Intent(GuideActivity.this, Login.class);
				startActivity(mIntent);
				overridePendingTransition(R.anim.fade_right, R.anim.fade_left_out);
				// Finishing removes the guide from the back stack, so pressing back in Login does
				// not return here.
				finish();
			}}
		);
	}
	
	/**
	 * Serves the prebuilt views in pagers instead of creating pages on demand; each page object is
	 * the View itself.
	 */
	private class VerticalFragementPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pagers.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Page objects are the same View instances that were added, so identity comparison is
			// enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the single shared instance for this position; destroyItem must remove it again
			// before the pager can re-add it.
			container.addView(pagers.get(position));
			
			return pagers.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		animatePage(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	
	/**
	 * Positions other than 0, 1 and 2 do nothing. The same Animation objects are reused on every
	 * page, so only the most recently selected page plays them.
	 */
	private void animatePage(int position){
		CycleInterpolator c_interpolator;
		RotateAnimation mRotateAnimScale;
		
		switch(position){
		case 0:
			g1_next.startAnimation(animationBottom);
			// setAnimation attaches without starting explicitly; the animation then runs when the
			// view is next drawn.
			g1_heart.setAnimation(animationheart);
			guideview1.startAnimation(animationscale);
			break;
		case 1:
			g2_next.startAnimation(animationBottom);
			guideview2.startAnimation(animationscale);
			break;
		case 2:
			g3_next.startAnimation(animationBottom);
			guideview3.startAnimation(animationscale);
			
			// Endless swinging of the icon on the last page
			c_interpolator = new CycleInterpolator(3.0f);
			mRotateAnimScale = new RotateAnimation(0f, 10f,
					Animation.RELATIVE_TO_SELF, 0.47f,
					Animation.RELATIVE_TO_SELF, 0.05f);
			mRotateAnimScale.setStartOffset(500);
			mRotateAnimScale.setDuration(3000);
			mRotateAnimScale.setRepeatCount(Animation.INFINITE);
			mRotateAnimScale.setInterpolator(c_interpolator);
			t4_icon1.startAnimation(mRotateAnimScale);
			break;
		}
	}

}
