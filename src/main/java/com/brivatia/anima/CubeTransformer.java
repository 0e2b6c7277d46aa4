package com.brivatia.anima;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Turns the pages like the faces of a cube, each about its edge next to the other page.
 */
public class CubeTransformer implements ViewPager.PageTransformer {

	@Override
	public void transformPage(View page, float position) {
		page.setPivotX(position < 0 ? page.getWidth() : 0);
		page.setPivotY(page.getHeight() / 2f);
		page.setRotationY(90 * Math.max(-1, Math.min(1, position)));
	}
}
