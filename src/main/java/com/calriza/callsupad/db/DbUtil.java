/*
 * Provides the shared SQL and cursor helpers used by every entity DAO in this package. createTable
 * reads a DAO's Properties class by reflection, sorts the Property fields by ordinal and emits one
 * column per property. bind writes values to statement slots in the same order, and the str, lng,
 * dbl, date and bool readers return null or false for NULL cells. The table layout and the bind
 * and read positions therefore all derive from the ordinals.
 */
package com.calriza.callsupad.db;

import android.database.Cursor;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Shared column helpers for the hand-written greenDAO DAOs of this package. */
final class DbUtil {
    private DbUtil() {}

    static void createTable(Database db, boolean ifNotExists, String table, Class<?> propertiesClass) {
        // For DBStateBeanDao this builds CREATE TABLE IF NOT EXISTS "DBSTATE_BEAN" ("_id" INTEGER
        // PRIMARY KEY,"ISO" TEXT,"CODE" TEXT,"INITIAL" TEXT,"NAME" TEXT); when ifNotExists is
        // true.
        StringBuilder sb = new StringBuilder("CREATE TABLE ").append(ifNotExists ? "IF NOT EXISTS " : "")
                .append('"').append(table).append("\" (");
        List<Property> props = properties(propertiesClass);
        for (int i = 0; i < props.size(); i++) {
            Property p = props.get(i);
            sb.append(i == 0 ? "" : ",").append('"').append(p.columnName).append("\" ");
            // Type mapping: String becomes TEXT, Double or double becomes REAL, and anything else
            // becomes INTEGER. Primitive types add NOT NULL, so int.class gives INTEGER NOT NULL
            // while Double.class gives a nullable REAL.
            if (p.primaryKey) sb.append("INTEGER PRIMARY KEY");
            else sb.append(p.type == String.class ? "TEXT" : p.type == Double.class || p.type == double.class ? "REAL" : "INTEGER")
                    .append(p.type.isPrimitive() ? " NOT NULL" : "");
        }
        db.execSQL(sb.append(");").toString());
    }

    static void dropTable(Database db, boolean ifExists, String table) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + table + "\"");
    }

    private static List<Property> properties(Class<?> propertiesClass) {
        List<Property> list = new ArrayList<>();
        // Only static fields of type Property count, so other members of a Properties class are
        // ignored.
        for (Field f : propertiesClass.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == Property.class) {
                try {
                    // f.get(null) works because the fields are static; an inaccessible field is
                    // rethrown as an unchecked IllegalStateException.
                    list.add((Property) f.get(null));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // getDeclaredFields returns fields in no guaranteed order, so sorting by ordinal keeps
        // column order aligned with bind slots and cursor offsets.
        Collections.sort(list, (a, b) -> a.ordinal - b.ordinal);
        return list;
    }

    /** Binds values to columns 1..n in order; null values stay unbound (NULL). */
    static void bind(DatabaseStatement stmt, Object... values) {
        // Clears earlier bindings first, so a null value leaves its slot NULL instead of keeping a
        // value from the previous row.
        stmt.clearBindings();
        for (int i = 0; i < values.length; i++) {
            Object v = values[i];
            if (v == null) continue;
            // Boolean is tested before Number and becomes 1 or 0. Date becomes epoch milliseconds.
            // Double and Float are bound as double. Other Numbers, such as Integer or Long, are
            // bound through longValue.
            if (v instanceof String) stmt.bindString(i + 1, (String) v);
            else if (v instanceof Boolean) stmt.bindLong(i + 1, (Boolean) v ? 1L : 0L);
            else if (v instanceof Date) stmt.bindLong(i + 1, ((Date) v).getTime());
            else if (v instanceof Double || v instanceof Float) stmt.bindDouble(i + 1, ((Number) v).doubleValue());
            else stmt.bindLong(i + 1, ((Number) v).longValue());
        }
    }

    static String str(Cursor c, int i) {
        return c.isNull(i) ? null : c.getString(i);
    }

    static Long lng(Cursor c, int i) {
        return c.isNull(i) ? null : c.getLong(i);
    }

    static Integer integer(Cursor c, int i) {
        return c.isNull(i) ? null : c.getInt(i);
    }

    static Double dbl(Cursor c, int i) {
        return c.isNull(i) ? null : c.getDouble(i);
    }

    static Date date(Cursor c, int i) {
        // Reads the epoch milliseconds that bind wrote for a Date.
        return c.isNull(i) ? null : new Date(c.getLong(i));
    }

    static boolean bool(Cursor c, int i) {
        // A NULL cell gives false; any non-zero value, not only 1, gives true.
        return !c.isNull(i) && c.getShort(i) != 0;
    }
}
