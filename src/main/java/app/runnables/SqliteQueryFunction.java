/*
 * Offers three shared Function instances whose kind picks what apply does with its input. It
 * reports whether a database is in a transaction, returns the database's file path, or runs an
 * update or delete statement and returns the affected row count.
 */
package app.runnables;

import androidx.annotation.Nullable;
import androidx.arch.core.util.Function;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class SqliteQueryFunction implements Function {
    public static final SqliteQueryFunction IN_TRANSACTION = new SqliteQueryFunction(0);

    public static final SqliteQueryFunction PATH = new SqliteQueryFunction(1);

    public static final SqliteQueryFunction EXECUTE_UPDATE_DELETE = new SqliteQueryFunction(2);

    public final int kind;

    public SqliteQueryFunction(int kind) {
        this.kind = kind;
    }

    @Override
    @Nullable
    public Object apply(@Nullable Object input) {
        switch (kind) {
            case 0:
                return ((SupportSQLiteDatabase) input).inTransaction();
            case 1:
                return ((SupportSQLiteDatabase) input).getPath();
            // Any kind other than 0 or 1 runs the statement, so new SqliteQueryFunction(5) behaves
            // like EXECUTE_UPDATE_DELETE.
            default:
                return ((SupportSQLiteStatement) input).executeUpdateDelete();
        }
    }
}
