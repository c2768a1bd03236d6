package br.ixtevan.reflectiondatabase.model;

import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import br.ixtevan.reflectiondatabase.ReflectionDatabaseManager;
import br.ixtevan.reflectiondatabase.helpers.DaoHelper;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Base of the stored models. Subclasses need a no-arg constructor; their public non-static
 * fields are the columns and the @PrimaryKey field identifies the row.
 */
public abstract class DaoModel {

    private static final String TAG = "ReflectionDatabase";

    /**
     * Writes this object as a new row. A row with the same primary key is replaced. SQL errors
     * are logged and give false.
     */
    public boolean insert() {
        List<Field> columns = DaoHelper.columns(getClass());

        StringBuilder names = new StringBuilder();
        StringBuilder params = new StringBuilder();

        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) {
                names.append(", ");
                params.append(", ");
            }
            names.append(DaoHelper.quote(columns.get(i).getName()));
            params.append('?');
        }

        String sql = "INSERT OR REPLACE INTO " + DaoHelper.quote(DaoHelper.tableName(getClass()))
                + " (" + names + ") VALUES (" + params + ")";

        try (SQLiteStatement statement = ReflectionDatabaseManager.getDatabase().compileStatement(sql)) {
            for (int i = 0; i < columns.size(); i++) {
                DaoHelper.bind(statement, i + 1, DaoHelper.columnValue(this, columns.get(i)));
            }
            return statement.executeInsert() != -1;
        } catch (SQLException e) {
            Log.e(TAG, "insert into " + DaoHelper.tableName(getClass()) + " failed", e);
            return false;
        }
    }

    /**
     * Writes every column of the row whose primary key equals this object's. Gives false when
     * no row matched, the key is null, or an SQL error was logged.
     */
    public boolean update() {
        Field primaryKey = DaoHelper.primaryKey(getClass());
        if (primaryKey == null) {
            throw new IllegalStateException(getClass().getName() + " has no @PrimaryKey field");
        }

        Object keyValue = DaoHelper.columnValue(this, primaryKey);
        if (keyValue == null) {
            return false;
        }

        List<Field> columns = DaoHelper.columns(getClass());

        StringBuilder sql = new StringBuilder("UPDATE ")
                .append(DaoHelper.quote(DaoHelper.tableName(getClass())))
                .append(" SET ");

        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(DaoHelper.quote(columns.get(i).getName())).append(" = ?");
        }

        sql.append(" WHERE ").append(DaoHelper.quote(primaryKey.getName())).append(" = ?");

        try (SQLiteStatement statement = ReflectionDatabaseManager.getDatabase().compileStatement(sql.toString())) {
            for (int i = 0; i < columns.size(); i++) {
                DaoHelper.bind(statement, i + 1, DaoHelper.columnValue(this, columns.get(i)));
            }
            DaoHelper.bind(statement, columns.size() + 1, keyValue);
            return statement.executeUpdateDelete() > 0;
        } catch (SQLException e) {
            Log.e(TAG, "update of " + DaoHelper.tableName(getClass()) + " failed", e);
            return false;
        }
    }
}
