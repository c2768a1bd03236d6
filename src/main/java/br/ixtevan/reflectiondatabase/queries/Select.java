package br.ixtevan.reflectiondatabase.queries;

import android.database.Cursor;
import android.database.SQLException;

import br.ixtevan.reflectiondatabase.ReflectionDatabaseManager;
import br.ixtevan.reflectiondatabase.exception.QueryException;
import br.ixtevan.reflectiondatabase.helpers.DaoHelper;
import br.ixtevan.reflectiondatabase.model.DaoModel;
import br.ixtevan.reflectiondatabase.model.WHERE_COMPARATION;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads rows of one model class. Conditions from where and whereRaw are joined with AND.
 */
public class Select<T extends DaoModel> {

    private final Class<T> type;
    private final List<String> conditions = new ArrayList<>();
    private final List<String> arguments = new ArrayList<>();
    private Integer limit;

    private Select(Class<T> type) {
        this.type = type;
    }

    public static <T extends DaoModel> Select<T> from(Class<T> type) {
        return new Select<>(type);
    }

    /**
     * Compares the column of the field with the value, sent as a parameter in its stored form
     * (a Date as DaoHelper.dateToString). A null value matches NULL columns.
     */
    public Select<T> where(String field, Object value, WHERE_COMPARATION comparation) {
        String column = DaoHelper.quote(field);

        if (value == null) {
            conditions.add(column + " IS NULL");
        } else {
            String operator = switch (comparation) {
                case EQUAL -> "=";
            };
            conditions.add(column + " " + operator + " ?");
            arguments.add(String.valueOf(DaoHelper.toSqlValue(value)));
        }

        return this;
    }

    /**
     * Adds an SQL condition as written; it is put in parentheses before being joined.
     */
    public Select<T> whereRaw(String sql) {
        conditions.add(sql);
        return this;
    }

    public Select<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public ArrayList<T> execute() throws QueryException {
        return run(limit);
    }

    /**
     * The first matching row, or null when none matches.
     */
    public T executeForFirst() throws QueryException {
        ArrayList<T> rows = run(limit == null ? 1 : Math.min(limit, 1));
        return rows.isEmpty() ? null : rows.get(0);
    }

    private ArrayList<T> run(Integer rowLimit) throws QueryException {
        StringBuilder sql = new StringBuilder("SELECT * FROM ")
                .append(DaoHelper.quote(DaoHelper.tableName(type)));

        for (int i = 0; i < conditions.size(); i++) {
            sql.append(i == 0 ? " WHERE (" : " AND (").append(conditions.get(i)).append(')');
        }

        if (rowLimit != null) {
            sql.append(" LIMIT ").append(rowLimit);
        }

        ArrayList<T> rows = new ArrayList<>();

        try (Cursor cursor = ReflectionDatabaseManager.getDatabase()
                .rawQuery(sql.toString(), arguments.toArray(new String[0]))) {
            while (cursor.moveToNext()) {
                rows.add(DaoHelper.readRow(cursor, type));
            }
        } catch (SQLException e) {
            throw new QueryException("Query failed: " + sql, e);
        }

        return rows;
    }
}
