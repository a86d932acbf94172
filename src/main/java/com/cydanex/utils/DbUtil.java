/*
 * Updates rows matching the where clause from an entity's current field values, using xUtils table
 * metadata. With no column names it sets every mapped column except the id; otherwise it sets
 * exactly the named columns.
 */
package com.cydanex.utils;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.db.table.ColumnEntity;
import org.xutils.db.table.TableEntity;
import org.xutils.ex.DbException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 按条件更新实体的指定列(不指定列时更新除id外的所有列)
 */
public class DbUtil {

	public static int update(DbManager db, Object entity, WhereBuilder where, String... columns) throws DbException {
		TableEntity<?> table = db.getTable(entity.getClass());
		Set<String> names = null;
		if (columns != null && columns.length > 0) {
			names = new HashSet<String>(Arrays.asList(columns));
		}
		List<KeyValue> keyValues = new ArrayList<KeyValue>();
		for (ColumnEntity column : table.getColumnMap().values()) {
			// Names must match column names exactly, and a named id column is included. Example:
			// columns {"name"} on a table with id, name and age sets only name.
			if (names == null ? column.isId() : !names.contains(column.getName())) {
				continue;
			}
			keyValues.add(new KeyValue(column.getName(), column.getColumnValue(entity)));
		}
		// Returns 0 without calling the database when no column was selected, so no update with an
		// empty set of values is sent.
		if (keyValues.isEmpty()) {
			return 0;
		}
		return db.update(entity.getClass(), where, keyValues.toArray(new KeyValue[keyValues.size()]));
	}
}
