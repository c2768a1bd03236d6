package br.ixtevan.reflectiondatabase.exception;

/**
 * Raised when a query cannot run or its rows cannot be read back into objects.
 */
public class QueryException extends Exception {

    private static final long serialVersionUID = 1L;

    public QueryException(String message) {
        super(message);
    }

    public QueryException(String message, Throwable cause) {
        super(message, cause);
    }
}
