package com.brivatia.floatbutton;

/**
 * Callbacks for the two sliding directions; one call per direction.
 */
public interface ScrollDirectionListener {
	/**
	 * 슬라이딩을 아래로 할때 수행
	 */
	void onScrollDown();
	
	/**
	 * 슬라이딩을 위로 할때 수행
	 */
	void onScrollUp();
}
