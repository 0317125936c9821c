/*
 * Keeps one shared in-memory User, created lazily; isLogin is true only when that user exists and
 * has a non-empty mobile number.
 */
package com.brivevex.com.brivevex.util;

import android.text.TextUtils;

import com.brivevex.com.brivevex.bean.User;

public class SessionManager {
	private User mUser;
	public static SessionManager manager;

	public static SessionManager getInstance() {
		if (manager == null) {
			manager = new SessionManager();
		}
		return manager;
	}

	public void setUser(User user) {
		this.mUser = user;
	}

	public User getUser() {
		return mUser;
	}

	public User cleanUser() {
		return null;
	}

	/**
	 * 判断是否登录
	 */
	public boolean isLogin() {
		return mUser == null ? false : TextUtils.isEmpty(mUser.getMobile()) ? false
				: true;
	}
}
