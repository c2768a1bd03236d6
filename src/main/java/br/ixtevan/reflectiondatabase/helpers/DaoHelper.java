package br.ixtevan.reflectiondatabase.helpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteProgram;

import br.ixtevan.reflectiondatabase.exception.QueryException;
import br.ixtevan.reflectiondatabase.model.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Conversions between model objects and SQLite shared by the manager, the models and the
 * queries. A class maps to a table named by its simple name, and each public non-static field
 * to a column of the same name.
 */
public final class DaoHelper {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private DaoHelper() {
    }

    /**
     * Text a Date is stored as: local time in "yyyy-MM-dd HH:mm:ss", which SQLite's date() and
     * datetime() read. Milliseconds are dropped. Null gives null.
     */
    public static String dateToString(Date date) {
        if (date == null) {
            return null;
        }
        return newDateFormat().format(date);
    }

    /**
     * Reverse of dateToString. Null gives null.
     */
    public static Date stringToDate(String text) throws ParseException {
        if (text == null) {
            return null;
        }
        return newDateFormat().parse(text);
    }

    // SimpleDateFormat is not thread safe, so each call gets its own.
    private static SimpleDateFormat newDateFormat() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US);
    }

    public static String tableName(Class<?> type) {
        return type.getSimpleName();
    }

    /**
     * Wraps a table or column name in double quotes, so names such as "order" stay valid.
     */
    public static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    /**
     * The public non-static fields of the class, inherited ones included.
     */
    public static List<Field> columns(Class<?> type) {
        List<Field> columns = new ArrayList<>();

        for (Field field : type.getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                // Public fields of a non-public class are not reachable without this.
                field.setAccessible(true);
                columns.add(field);
            }
        }

        return columns;
    }

    /**
     * The field annotated with PrimaryKey, or null when there is none.
     */
    public static Field primaryKey(Class<?> type) {
        for (Field field : columns(type)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }

        return null;
    }

    /**
     * SQLite type of the column for the field.
     */
    public static String columnType(Field field) {
        Class<?> type = field.getType();

        if (type == String.class || type == Date.class) {
            return "TEXT";
        }
        if (type == Integer.class || type == int.class) {
            return "INTEGER";
        }
        if (type == Double.class || type == double.class) {
            return "REAL";
        }

        throw new IllegalArgumentException("Unsupported type " + type.getName() + " for field "
                + field.getDeclaringClass().getSimpleName() + "." + field.getName());
    }

    /**
     * The field's value of the model in its stored form: null, String, Long or Double.
     */
    public static Object columnValue(Object model, Field field) {
        columnType(field);

        try {
            return toSqlValue(field.get(model));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot read field " + field.getName(), e);
        }
    }

    /**
     * A value in its stored form: Date as dateToString text, Integer as Long, anything else as
     * it is. Null stays null.
     */
    public static Object toSqlValue(Object value) {
        if (value instanceof Date) {
            return dateToString((Date) value);
        }
        if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        return value;
    }

    /**
     * Binds a value returned by toSqlValue to the 1-based parameter index.
     */
    public static void bind(SQLiteProgram program, int index, Object sqlValue) {
        if (sqlValue == null) {
            program.bindNull(index);
        } else if (sqlValue instanceof Long) {
            program.bindLong(index, (Long) sqlValue);
        } else if (sqlValue instanceof Double) {
            program.bindDouble(index, (Double) sqlValue);
        } else {
            program.bindString(index, sqlValue.toString());
        }
    }

    /**
     * Builds a new instance through the no-arg constructor and fills each field from the
     * cursor's current row. Columns missing from the cursor leave the field untouched, and NULL
     * leaves primitive fields at their default.
     */
    public static <T> T readRow(Cursor cursor, Class<T> type) throws QueryException {
        T row;

        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            row = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new QueryException("Cannot create " + type.getName() + " through a no-arg constructor", e);
        }

        for (Field field : columns(type)) {
            int index = cursor.getColumnIndex(field.getName());
            if (index < 0) {
                continue;
            }

            Object value = readValue(cursor, index, field);
            if (value == null && field.getType().isPrimitive()) {
                continue;
            }

            try {
                field.set(row, value);
            } catch (IllegalAccessException e) {
                throw new QueryException("Cannot write field " + field.getName(), e);
            }
        }

        return row;
    }

    private static Object readValue(Cursor cursor, int index, Field field) throws QueryException {
        if (cursor.isNull(index)) {
            return null;
        }

        Class<?> type = field.getType();

        if (type == String.class) {
            return cursor.getString(index);
        }
        if (type == Date.class) {
            String text = cursor.getString(index);
            try {
                return stringToDate(text);
            } catch (ParseException e) {
                throw new QueryException("Cannot read date '" + text + "' of column " + field.getName(), e);
            }
        }
        if (type == Integer.class || type == int.class) {
            return cursor.getInt(index);
        }
        return cursor.getDouble(index);
    }
}
