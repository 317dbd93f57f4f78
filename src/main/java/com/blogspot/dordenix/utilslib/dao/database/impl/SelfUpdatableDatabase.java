/*
 * Builds and upgrades a SQLite schema from one string resource whose statements are separated by
 * slashes on their own after whitespace. The number of statements is the database version, and
 * statement i is the step from version i to version i plus one. onCreate runs every statement,
 * onUpgrade runs only the ones between the old and new version, and each run happens in one
 * transaction. performInitialLoad can first run a reset script and then replays the whole create
 * script.
 */
package com.blogspot.dordenix.utilslib.dao.database.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import java.util.Arrays;
import java.util.regex.Pattern;

public class SelfUpdatableDatabase extends SQLiteOpenHelper {
    /**
     * Needs at least one whitespace before the slash, e.g. "CREATE TABLE a (x) /\nCREATE TABLE b
     * (y)" splits into two statements, giving version 2.
     */
    private static final Pattern NEXT_SQL_COMMAND_PATTERN = Pattern.compile("\\s+/\\s*");
    private final String[] createSql;

    public SelfUpdatableDatabase(Context context, String dbName, @StringRes int createUpdateScriptResId) {
        // Appending a statement to the script raises the version by one, which makes the helper
        // call onUpgrade on databases already at the old count.
        super(context.getApplicationContext(), dbName, null,
                NEXT_SQL_COMMAND_PATTERN.split(context.getString(createUpdateScriptResId).trim()).length);
        // Split the script into individual sql commands and store them
        createSql = NEXT_SQL_COMMAND_PATTERN.split(context.getString(createUpdateScriptResId).trim());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Running the full script on a fresh install yields the same schema an upgraded database
        // reaches step by step.
        startUpgradeTransaction(db, createSql);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // onConfigure runs before onCreate and onUpgrade, so foreign keys are enforced while the
        // scripts run.
        super.onConfigure(db);
        // Foreign keys are disabled by default
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            // Single item in sql script = single version increment
            startUpgradeTransaction(db, getUpdateSql(oldVersion, newVersion));
        }
    }

    public void performInitialLoad(@Nullable Context ctx, @Nullable @StringRes Integer resetSchemaScript) {
        SQLiteDatabase db = getWritableDatabase();
        // The reset script runs only when both the context and the resource id are given, and in
        // its own transaction, separate from the create script that follows.
        if (resetSchemaScript != null && ctx != null) {
            startUpgradeTransaction(db, NEXT_SQL_COMMAND_PATTERN.split(ctx.getString(resetSchemaScript).trim()));
        }
        startUpgradeTransaction(db, createSql);
    }

    private void startUpgradeTransaction(SQLiteDatabase db, String[] sqlScript) {
        db.beginTransaction();
        try {
            runUpgradeScript(db, sqlScript);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void runUpgradeScript(SQLiteDatabase db, String[] sqls) {
        for (String sql : sqls) {
            // Statements of 5 or fewer characters after trimming are treated as left-overs of the split and skipped
            if (sql.trim().length() > 5) {
                db.execSQL(sql);
            }
        }
    }

    private String[] getUpdateSql(int fromVersion, int toVersion) {
        // Indexes are zero based and the end is exclusive, e.g. upgrading from 2 to 4 runs the
        // third and fourth statements.
        return Arrays.copyOfRange(createSql, fromVersion, toVersion);
    }
}
