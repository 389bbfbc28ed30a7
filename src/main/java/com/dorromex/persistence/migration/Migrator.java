package com.dorromex.persistence.migration;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorromex.persistence.sqlite.builder.SqlTable;
import com.dorromex.persistence.sqlite.builder.SqlTableUpdate;
import com.dorromex.utility.Parameter;

import java.util.List;

/**
 * Migrator manages table migrations by detecting table versions and executes multiple migration
 * scripts to move the table from one version to the next.
 */
public class Migrator implements IMigrator {

    private static final String TAG = "Migrator";
    private IVersionDao mVersionDao;
    private MigrationRunner mRunner;
    private SQLiteDatabase mDatabase;

    /**
     * The default constructor for initialising the migrator.
     *
     * @param database  the database to execute the migrations in.
     * @param versionDao the DAO used for inserting meta information about the migrated models.
     * @param runner the migration runner that executes the migrations.
     */
    public Migrator(SQLiteDatabase database, IVersionDao versionDao, MigrationRunner runner) {
        Parameter.isNotNull(versionDao, "Parameter versionDao must not be null.");
        Parameter.isNotNull(runner, "Parameter runner must not be null.");
        this.mDatabase = database;
        this.mVersionDao = versionDao;
        this.mRunner = runner;
    }

    @Override
    public boolean migrateModel(ModelVersions versions, SqlTable table) {
        // Internal and external migrations run independently. The external one is attempted even
        // if the internal one failed, and the result is true only when both succeed.
        boolean migratedInternalSuccess = migrateInternalModel(table, versions.getInternalVersion(),
                table.getVersionInternal());
        boolean migratedExternalSuccess = migrateExternalModel(table, versions.getExternalVersion(),
                table.getVersionExternal());
        return migratedInternalSuccess && migratedExternalSuccess;
    }

    private boolean migrateInternalModel(SqlTable table, int fromVersion, int toVersion) {
        boolean success = true;
        if (verifyVersionUpgrade(fromVersion, toVersion)) {
            List<SqlTableUpdate> updates = table.getTableUpdatesInternal(fromVersion, toVersion);
            // When no update chain covers from to to, the result is false, and the table is
            // neither wiped nor re-created on this path.
            if (updates == null) {
                // can not migrate, missing updates for models.
                success = false;
            } else {
                success = executeMigration(table, updates);
            }
            Log.d(TAG, "Migrated internal " + table.getName() + " success: " + success);
        }
        return success;
    }

    private boolean migrateExternalModel(SqlTable table, int fromVersion, int toVersion) {
        boolean success = true;
        if (verifyVersionUpgrade(fromVersion, toVersion)) {
            List<SqlTableUpdate> updates = table.getTableUpdatesExternal(fromVersion, toVersion);
            if (updates == null) {
                // can not migrate, missing updates for models.
                success = false;
            } else {
                success = executeMigration(table, updates);
            }
            Log.d(TAG, "Migrated external " + table.getName() + " success: " + success);
        }
        return success;
    }

    /**
     * Equal versions mean no work. A stored version above the model's version throws
     * IllegalArgumentException out of migrateModel; for example, stored 3 against model 2 throws.
     */
    private boolean verifyVersionUpgrade(int fromVersion, int toVersion) {
        boolean isUpgrade;
        if (fromVersion == toVersion) {
            // from and to match, no upgrade required.
            isUpgrade = false;
        } else if (fromVersion > toVersion) {
            // the from version is larger then the to version
            throw new IllegalArgumentException("Upgrade version is lower than current version.");
        } else {
            // from the from and to not matching and the from version is lower, we can upgrade!
            isUpgrade = true;
        }
        return isUpgrade;
    }

    private boolean saveModelVersion(SqlTable table) {
        ModelVersions modelVersions = new ModelVersions(table.getName(), table.getVersionInternal(),
                table.getVersionExternal());
        // insert returns the row id, or -1 on failure, so only a positive id counts as saved.
        return mVersionDao.insert(modelVersions, mDatabase) > 0;
    }

    /**
     * Returns true if the whole migration was successful, this will effect if updates
     * were successful, if not, the migration has failed and will proceed to wipe/create the actual
     * table to keep it up-to-date with the model.
     *
     * @param table table that can be used to detect if the version is valid or not
     * @param updates list of updates to be run, having more than one would mean the model
     *                properties needed are beyond a simple modification of the table. In some
     *                instances we might be required to move data from one table to another.
     * @return true if the whole migration was successful, this will effect if updates
     *         were successful, if not, the migration has failed and will proceed to wipe/create the actual
     *         table to keep it up-to-date with the model.
     */
    private boolean executeMigration(SqlTable table, List<SqlTableUpdate> updates) {
        // An empty update list returns true without saving a version row.
        boolean success = true;
        for (SqlTableUpdate update : updates) {
            // even if updates fail, we need to consume all possible updates and update the
            // version internally so when a new update is available (after applied again)
            // it can be migrated after the previous failed migrations have been completed
            // (or skipped if no longer relevant)
            if (!(saveModelVersion(table) && mRunner.runMigration(mDatabase, update))) {
                success = false;
            }
        }

        // Any failed update drops and re-creates the table, discarding its rows. The version row
        // already holds the target versions.
        if (!success) {
            // delete the table and add it again if the update has fallen down
            Log.d(TAG, "Failed upgrading table " + table.getName() + ". Wiping table.");
            mDatabase.execSQL(table.toDropStatement());
            mDatabase.execSQL(table.toCreateStatement());
        }
        return success;
    }
}
