/*
 * Gets the DbHelper for the given context on construction and keeps it for this manager.
 */
package com.solrifen.textzhitu.phone.db;

import android.content.Context;

/**
 * 本地数据库入口：打开 zhituphone.db（DbHelper 建表）
 */
public class DbManager {
	private DbHelper helper;

	public DbManager(Context context) {
		helper = DbHelper.getInstance(context);
	}
}
