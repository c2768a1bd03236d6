/*
 * Builds a DELETE with no WHERE for the table of a model class and runs it as a compiled statement
 * on the manager's writable database. SQL errors are turned into QueryException.
 */
package br.ixtevan.reflectiondatabase.queries;

import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;

import br.ixtevan.reflectiondatabase.ReflectionDatabaseManager;
import br.ixtevan.reflectiondatabase.exception.QueryException;
import br.ixtevan.reflectiondatabase.helpers.DaoHelper;
import br.ixtevan.reflectiondatabase.model.DaoModel;

import java.util.Objects;

/**
 * Removes every row of one model class. Nothing happens until execute is called.
 */
public class Delete {

    private final Class<? extends DaoModel> type;

    private Delete(Class<? extends DaoModel> type) {
        this.type = type;
    }

    public static Delete from(Class<? extends DaoModel> type) {
        // A null class fails here with a NullPointerException naming type, instead of failing
        // later inside execute.
        return new Delete(Objects.requireNonNull(type, "type"));
    }

    /**
     * @return number of rows deleted
     */
    public int execute() throws QueryException {
        String sql = "DELETE FROM " + DaoHelper.quote(DaoHelper.tableName(type));

        // The try closes the statement even on failure, and the manager must already hold an open
        // helper.
        try (SQLiteStatement statement = ReflectionDatabaseManager.getDatabase().compileStatement(sql)) {
            return statement.executeUpdateDelete();
        } catch (SQLException e) {
            throw new QueryException("Delete failed: " + sql, e);
        }
    }
}
