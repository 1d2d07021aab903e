/*
 * Stand-in for xUtils 2's DbUtils, written for this project: a small ORM over SQLiteDatabase.
 * One table per entity class (its full name with '_' for '.'), one column per non-static,
 * non-transient field (int, long, boolean or String; inherited ones too); "id" is the
 * auto-increment key.
 * Tables are made on first use; values always go in as SQL parameters.
 */
package com.lidroid.xutils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

public class DbUtils {
	private static final String ID = "id";
	private static final HashMap<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
	private static final HashMap<Class<?>, List<Field>> COLUMNS = new HashMap<Class<?>, List<Field>>();

	private final SQLiteDatabase db;
	private final HashSet<Class<?>> tables = new HashSet<Class<?>>();

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	/** One shared instance per database file; a closed one is opened again. */
	public static synchronized DbUtils create(Context context, String dbName) {
		String path = context.getDatabasePath(dbName).getAbsolutePath();
		DbUtils utils = INSTANCES.get(path);
		if (utils == null || !utils.db.isOpen()) {
			utils = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
			INSTANCES.put(path, utils);
		}
		return utils;
	}

	public void save(final Object entity) throws DbException {
		run(() -> {
			Class<?> type = entity.getClass();
			createTableIfNotExist(type);
			long rowId = db.insertOrThrow(tableName(type), ID, values(entity, null));
			// The new row id is written back into the entity. In xUtils 2, save leaves the id
			// alone and only saveBindingId sets it.
			setValue(idField(type), entity, rowId);
			return null;
		});
	}

	public void saveAll(final List<?> entities) throws DbException {
		inTransaction(() -> {
			for (Object entity : entities) {
				save(entity);
			}
			return null;
		});
	}

	/** Writes the named columns (all but id if none are named) to the row with the entity's id. */
	public void update(final Object entity, final String... columnNames) throws DbException {
		run(() -> {
			Class<?> type = entity.getClass();
			createTableIfNotExist(type);
			db.update(tableName(type), values(entity, columnNames), "\"" + ID + "\" = ?",
					new String[] { idOf(entity) });
			return null;
		});
	}

	public void updateAll(final List<?> entities, final String... columnNames) throws DbException {
		inTransaction(() -> {
			for (Object entity : entities) {
				update(entity, columnNames);
			}
			return null;
		});
	}

	public void delete(final Object entity) throws DbException {
		run(() -> {
			Class<?> type = entity.getClass();
			createTableIfNotExist(type);
			db.delete(tableName(type), "\"" + ID + "\" = ?", new String[] { idOf(entity) });
			return null;
		});
	}

	public void delete(final Class<?> type, final WhereBuilder where) throws DbException {
		run(() -> {
			createTableIfNotExist(type);
			db.delete(tableName(type), where.getSql(), where.getArgs());
			return null;
		});
	}

	public void deleteAll(final Class<?> type) throws DbException {
		run(() -> {
			createTableIfNotExist(type);
			db.delete(tableName(type), null, null);
			return null;
		});
	}

	public <T> T findFirst(Class<T> type) throws DbException {
		return findFirst(Selector.from(type));
	}

	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = findAll(selector.limit(1));
		return list.isEmpty() ? null : list.get(0);
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(final Selector selector) throws DbException {
		// A missing table is created here and an empty list comes back. xUtils 2's findAll returns
		// null while the table does not exist.
		return run(() -> {
			Class<?> type = selector.getEntityType();
			List<Field> fields = columns(type);
			List<T> result = new ArrayList<T>();
			try (Cursor cursor = query(selector)) {
				while (cursor.moveToNext()) {
					java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
					constructor.setAccessible(true);
					Object entity = constructor.newInstance();
					for (Field field : fields) {
						setValue(field, entity, read(cursor, cursor.getColumnIndex(field.getName()), field.getType()));
					}
					result.add((T) entity);
				}
			}
			return result;
		});
	}

	public List<DbModel> findDbModelAll(final Selector selector) throws DbException {
		return run(() -> {
			List<DbModel> result = new ArrayList<DbModel>();
			try (Cursor cursor = query(selector)) {
				while (cursor.moveToNext()) {
					DbModel model = new DbModel();
					for (int i = 0; i < cursor.getColumnCount(); i++) {
						model.add(cursor.getColumnName(i), cursor.getString(i));
					}
					result.add(model);
				}
			}
			return result;
		});
	}

	public boolean tableIsExist(final Class<?> type) throws DbException {
		return run(() -> {
			if (tables.contains(type)) {
				return true;
			}
			try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
					new String[] { tableName(type) })) {
				boolean exists = cursor.moveToFirst() && cursor.getInt(0) > 0;
				if (exists) {
					tables.add(type);
				}
				return exists;
			}
		});
	}

	private Cursor query(Selector selector) {
		Class<?> type = selector.getEntityType();
		createTableIfNotExist(type);
		List<String> args = new ArrayList<String>();
		String sql = selector.toSql(tableName(type), args);
		return db.rawQuery(sql, args.toArray(new String[args.size()]));
	}

	private void createTableIfNotExist(Class<?> type) {
		if (tables.contains(type)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName(type))
				.append("\" (\"").append(ID).append("\" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : columns(type)) {
			if (!ID.equals(field.getName())) {
				sql.append(", \"").append(field.getName()).append("\" ").append(sqlType(field.getType()));
			}
		}
		db.execSQL(sql.append(')').toString());
		tables.add(type);
	}

	private static String tableName(Class<?> type) {
		return type.getName().replace('.', '_');
	}

	/**
	 * Every type other than String gets INTEGER, and put stores Number.longValue, so a float or
	 * double field would lose its fraction. xUtils 2 stores those as REAL.
	 */
	private static String sqlType(Class<?> t) {
		return t == String.class ? "TEXT" : "INTEGER";
	}

	/** The column fields of a class and its superclasses. */
	private static List<Field> columns(Class<?> type) {
		synchronized (COLUMNS) {
			List<Field> fields = COLUMNS.get(type);
			if (fields == null) {
				fields = new ArrayList<Field>();
				for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
					for (Field field : c.getDeclaredFields()) {
						int modifiers = field.getModifiers();
						if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)) {
							continue;
						}
						field.setAccessible(true);
						fields.add(field);
					}
				}
				COLUMNS.put(type, fields);
			}
			return fields;
		}
	}

	private static Field idField(Class<?> type) {
		for (Field field : columns(type)) {
			if (ID.equals(field.getName())) {
				return field;
			}
		}
		return null;
	}

	private static String idOf(Object entity) throws Exception {
		return String.valueOf(idField(entity.getClass()).get(entity));
	}

	/** The entity's values for the named columns, or for all but id when none are named. */
	private static ContentValues values(Object entity, String[] columnNames) throws Exception {
		ContentValues values = new ContentValues();
		List<Field> fields = columns(entity.getClass());
		if (columnNames == null || columnNames.length == 0) {
			for (Field field : fields) {
				if (!ID.equals(field.getName())) {
					put(values, field.getName(), field.get(entity));
				}
			}
			return values;
		}
		for (String name : columnNames) {
			for (Field field : fields) {
				if (field.getName().equals(name)) {
					put(values, name, field.get(entity));
				}
			}
		}
		return values;
	}

	private static void put(ContentValues values, String column, Object value) {
		if (value == null) {
			values.putNull(column);
		} else if (value instanceof Boolean) {
			values.put(column, (Boolean) value ? 1L : 0L);
		} else if (value instanceof Number) {
			values.put(column, ((Number) value).longValue());
		} else {
			values.put(column, (String) value);
		}
	}

	private static Object read(Cursor cursor, int index, Class<?> t) {
		if (t == String.class) {
			return cursor.getString(index);
		}
		return t == boolean.class ? (Object) (cursor.getLong(index) != 0) : (Object) cursor.getLong(index);
	}

	/** Sets a field from a Long, Boolean or String value of its column. */
	private static void setValue(Field field, Object entity, Object value) throws IllegalAccessException {
		if (field.getType() == int.class) {
			value = ((Number) value).intValue();
		}
		field.set(entity, value);
	}

	private interface Op<T> {
		T run() throws Exception;
	}

	/** Runs one operation under this instance's lock; any failure comes out as DbException. */
	private synchronized <T> T run(Op<T> op) throws DbException {
		try {
			return op.run();
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private synchronized <T> T inTransaction(Op<T> op) throws DbException {
		db.beginTransaction();
		try {
			T result = run(op);
			db.setTransactionSuccessful();
			return result;
		} finally {
			db.endTransaction();
		}
	}
}
