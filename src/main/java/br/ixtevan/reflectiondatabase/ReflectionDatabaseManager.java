package br.ixtevan.reflectiondatabase;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.ixtevan.reflectiondatabase.helpers.DaoHelper;
import br.ixtevan.reflectiondatabase.model.DaoModel;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Holds the open helper whose writable database every model and query uses, and builds tables
 * from model classes.
 */
public final class ReflectionDatabaseManager {

    private static SQLiteOpenHelper openHelper;

    private ReflectionDatabaseManager() {
    }

    /**
     * Must run before any insert, update or query, usually from Application.onCreate.
     */
    public static void initDataBase(SQLiteOpenHelper helper) {
        openHelper = helper;
    }

    /**
     * The writable database of the helper given to initDataBase.
     */
    public static SQLiteDatabase getDatabase() {
        return openHelper.getWritableDatabase();
    }

    /**
     * Creates the table of the class, one column per public non-static field. Fails with
     * SQLException when the table already exists.
     */
    public static void createTable(Class<? extends DaoModel> type, SQLiteDatabase db) {
        List<Field> columns = DaoHelper.columns(type);
        Field primaryKey = DaoHelper.primaryKey(type);

        StringBuilder sql = new StringBuilder("CREATE TABLE ")
                .append(DaoHelper.quote(DaoHelper.tableName(type)))
                .append(" (");

        for (int i = 0; i < columns.size(); i++) {
            Field column = columns.get(i);

            if (i > 0) {
                sql.append(", ");
            }
            sql.append(DaoHelper.quote(column.getName()))
                    .append(' ')
                    .append(DaoHelper.columnType(column));
            if (column.equals(primaryKey)) {
                sql.append(" PRIMARY KEY");
            }
        }

        sql.append(')');

        db.execSQL(sql.toString());
    }

    public static void dropTable(Class<? extends DaoModel> type, SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + DaoHelper.quote(DaoHelper.tableName(type)));
    }
}
