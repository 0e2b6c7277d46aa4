package com.brivatia.Adapter;

/**
 * The adapter of com.brivatia.View.ViewPager: the support library's PagerAdapter.
 */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}
