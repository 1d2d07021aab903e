/* Stand-in for xUtils 2's WhereBuilder, written for this project: a WHERE clause with ? placeholders. */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
	final StringBuilder sql = new StringBuilder();
	final List<String> args = new ArrayList<String>();

	public static WhereBuilder b(String column, String op, Object value) {
		return new WhereBuilder().append(null, column, op, value);
	}

	public WhereBuilder and(String column, String op, Object value) {
		return append("AND", column, op, value);
	}

	/** Adds one condition; a null value compares with IS NULL / IS NOT NULL. */
	WhereBuilder append(String join, String column, String op, Object value) {
		if (join != null && sql.length() > 0) {
			sql.append(' ').append(join).append(' ');
		}
		sql.append('"').append(column).append("\" ");
		if (value == null && ("=".equals(op) || "!=".equals(op))) {
			sql.append("=".equals(op) ? "IS NULL" : "IS NOT NULL");
		} else {
			sql.append(op).append(" ?");
			// Each value becomes a single ? argument, so an IN or BETWEEN with a collection, which
			// xUtils 2 expands, binds one text value here.
			args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
		}
		return this;
	}

	WhereBuilder append(String join, WhereBuilder other) {
		if (sql.length() > 0) {
			sql.append(' ').append(join).append(' ');
		}
		sql.append('(').append(other.sql).append(')');
		args.addAll(other.args);
		return this;
	}

	public String getSql() {
		return sql.toString();
	}

	public String[] getArgs() {
		return args.toArray(new String[args.size()]);
	}
}
