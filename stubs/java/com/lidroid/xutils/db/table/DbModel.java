/* Stand-in for xUtils 2's DbModel, written for this project: one row of selected columns. */
package com.lidroid.xutils.db.table;

import java.util.HashMap;

public class DbModel {
	private final HashMap<String, String> values = new HashMap<String, String>();

	public void add(String column, String value) {
		values.put(column, value);
	}

	public String getString(String column) {
		return values.get(column);
	}
}
