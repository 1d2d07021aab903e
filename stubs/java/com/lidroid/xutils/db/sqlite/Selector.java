/* Stand-in for xUtils 2's Selector, written for this project: a SELECT over one entity's table. */
package com.lidroid.xutils.db.sqlite;

import java.util.List;

public class Selector {
	private final Class<?> entityType;
	private final WhereBuilder where = new WhereBuilder();
	private String[] columns;
	private String orderBy;
	private boolean desc;
	private int limit;
	private int offset;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	/**
	 * This returns the same Selector, whereas xUtils 2's select gives a DbModelSelector.
	 */
	public Selector select(String... columns) {
		this.columns = columns;
		return this;
	}

	/**
	 * This adds to any earlier conditions with AND, whereas xUtils 2 starts a new WhereBuilder
	 * here and drops them.
	 */
	public Selector where(String column, String op, Object value) {
		where.append("AND", column, op, value);
		return this;
	}

	public Selector and(String column, String op, Object value) {
		where.append("AND", column, op, value);
		return this;
	}

	public Selector and(WhereBuilder builder) {
		where.append("AND", builder);
		return this;
	}

	public Selector orderBy(String column, boolean desc) {
		this.orderBy = column;
		this.desc = desc;
		return this;
	}

	public Selector limit(int limit) {
		this.limit = limit;
		return this;
	}

	public Selector offset(int offset) {
		this.offset = offset;
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The SELECT on the given table; its values are added to args in placeholder order. */
	public String toSql(String table, List<String> args) {
		StringBuilder sql = new StringBuilder("SELECT ");
		if (columns == null || columns.length == 0) {
			sql.append('*');
		} else {
			for (int i = 0; i < columns.length; i++) {
				sql.append(i == 0 ? "" : ", ").append('"').append(columns[i]).append('"');
			}
		}
		sql.append(" FROM \"").append(table).append('"');
		if (where.sql.length() > 0) {
			sql.append(" WHERE ").append(where.sql);
			args.addAll(where.args);
		}
		if (orderBy != null) {
			sql.append(" ORDER BY \"").append(orderBy).append('"').append(desc ? " DESC" : "");
		}
		if (limit > 0) {
			sql.append(" LIMIT ? OFFSET ?");
			args.add(String.valueOf(limit));
			args.add(String.valueOf(offset));
		}
		return sql.toString();
	}
}
