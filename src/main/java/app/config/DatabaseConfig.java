/*
 * Holds database settings that are passed in once through the constructor and exposed as final
 * fields. One method checks a start version against a set of versions supplied at construction,
 * and nothing changes after the constructor runs.
 */
package app.config;

import android.content.Context;

import androidx.room.RoomDatabase.Callback;
import androidx.room.RoomDatabase.JournalMode;
import androidx.room.RoomDatabase.MigrationContainer;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

public class DatabaseConfig {

    public final SupportSQLiteOpenHelper.Factory sqliteOpenHelperFactory;
    public final MigrationContainer migrationContainer;
    public final boolean allowMainThreadQueries;
    public final JournalMode journalMode;
    public final Executor queryExecutor;
    public final boolean multiInstanceInvalidation;


    /**
     * Versions for which isMigrationRequired returns false; when this is null, every version
     * yields true. It is private, so callers reach it only through that method.
     */
    private final Set<Integer> requiredMigrationVersions;
    public final Context context;
    public final String name;
    public final List<Callback> callbacks;

    /**
     * Stores each argument as given with no checks, so any reference argument may be null.
     */
    public DatabaseConfig(Context context, String name, SupportSQLiteOpenHelper.Factory sqliteOpenHelperFactory,
                          MigrationContainer migrationContainer, List<Callback> callbacks,
                          boolean allowMainThreadQueries, JournalMode journalMode, Executor queryExecutor,
                          boolean multiInstanceInvalidation, Set<Integer> requiredMigrationVersions) {
        this.sqliteOpenHelperFactory = sqliteOpenHelperFactory;
        this.context = context;
        this.name = name;
        this.migrationContainer = migrationContainer;
        this.callbacks = callbacks;
        this.allowMainThreadQueries = allowMainThreadQueries;
        this.journalMode = journalMode;
        this.queryExecutor = queryExecutor;
        this.multiInstanceInvalidation = multiInstanceInvalidation;
        this.requiredMigrationVersions = requiredMigrationVersions;
    }

    /**
     * Returns whether a migration is required starting from the provided version number.
     *
     * @param version The migration start version.
     * @return true if a migration is required, false otherwise.
     */
    public boolean isMigrationRequired(int version) {
        // A null set gives true for any version; otherwise the result is true only when the
        // version is absent, so with a set of {3}, version 3 gives false and version 4 gives true.
        return requiredMigrationVersions == null
                || !requiredMigrationVersions.contains(version);
    }
}
