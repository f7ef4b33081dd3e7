/*
 * Receives a database operation's outcome: a SQLite error with the database name, or a success
 * value.
 */
package sql

interface OperationResult {
    fun reportSqliteError(databaseName: Any?, error: String?)

    fun reportSuccess(o: Any?)
}
