/*
 * Reports whether a view can be pulled down or pulled up.
 */
package com.brivevex.com.brivevex.refresh;

public interface Pullable {
	/**
	 * 判断是否可以下拉
	 */
	boolean canPullDown();

	/**
	 * 判断是否可以加载更多
	 */
	boolean canPullUp();
}
