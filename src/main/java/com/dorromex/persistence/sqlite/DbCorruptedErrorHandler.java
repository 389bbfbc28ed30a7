/*
 * Recovers from SQLite corruption by deleting the database files and then starting a fresh sync.
 * If the database is already closed, only the file at its own path is deleted. If it is open, the
 * attached database list is read first, the connection is closed, and each listed file is deleted;
 * if the list could not be read, the main path is used instead. After any successful deletion, the
 * last trigger-sync and last-sync times are set to zero and the sync manager is asked to
 * synchronise, with the tap point manager as listener.
 */
package com.dorromex.persistence.sqlite;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Pair;

import com.dorromex.config.Config;
import com.dorromex.config.ConfigManager;
import com.dorromex.reporting.logger.Logger;
import com.dorromex.tappoint.TapPoint;
import com.dorromex.tappoint.TapPointManager;
import com.dorromex.tappoint.sync.SyncListener;
import com.dorromex.tappoint.sync.SyncManager;
import com.dorromex.tappoint.sync.Synchronisation;

import java.io.File;
import java.util.List;

public class DbCorruptedErrorHandler implements DatabaseErrorHandler {

    private ConfigManager mConfigManager;
    private SyncManager mSyncManager;
    private TapPointManager mTapPointManager;

    /**
     * All three collaborators are looked up from the context once, so both corruption paths use
     * the same instances.
     */
    public DbCorruptedErrorHandler(final Context context) {
        mConfigManager = Config.getConfigManager(context);
        mSyncManager = Synchronisation.getSyncManager(context);
        mTapPointManager = TapPoint.getTapPointManager(context);
    }

    @Override
    public void onCorruption(final SQLiteDatabase dbObj) {
        // A closed connection cannot report its attached databases, so only the main file path is
        // used.
        if (!dbObj.isOpen()) {
            boolean isDeleteDBSuccessful = deleteDatabaseFile(dbObj.getPath());
            if (isDeleteDBSuccessful) {
                mConfigManager.getSyncConfigEditor().setLastTriggerSyncTime(0).commit();
                mConfigManager.getSyncConfigEditor().setLastSyncTime(0).commit();
                // The cast needs the tap point manager to implement SyncListener; otherwise a
                // ClassCastException is thrown here, after the files are already gone.
                mSyncManager.synchronise((SyncListener) mTapPointManager);
                Logger.logDetailed("CorruptedDatabase main file deleted");
            }
            return;
        }

        List<Pair<String, String>> attachedDbs = null;
        boolean isDeleteDBSuccessful = false;
        try {
            try {
                // Android's list includes the main database as well as any attached ones. Failures
                // are swallowed so that close and deletion are still attempted.
                attachedDbs = dbObj.getAttachedDbs();
            } catch (SQLiteException e) {
            }
            try {
                dbObj.close();
            } catch (SQLiteException e) {
            }
        } finally {
            // The list is null when reading it failed; the main path is then the only file to
            // delete.
            if (attachedDbs != null) {
                for (Pair<String, String> p : attachedDbs) {
                    // The flag stays set once any listed file has been deleted, so the resync
                    // below runs if at least one deletion succeeded.
                    isDeleteDBSuccessful |= deleteDatabaseFile(p.second);
                }
            } else {
                isDeleteDBSuccessful = deleteDatabaseFile(dbObj.getPath());
            }
            if (isDeleteDBSuccessful) {
                mConfigManager.getSyncConfigEditor().setLastTriggerSyncTime(0).commit();
                mConfigManager.getSyncConfigEditor().setLastSyncTime(0).commit();
                mSyncManager.synchronise((SyncListener) mTapPointManager);
                Logger.logDetailed("CorruptedDatabase files have been removed partially or completely.");
            }
        }
    }

    @TargetApi(16)
    private boolean deleteDatabaseFile(String databaseFileName) {
        Logger.logDetailed(databaseFileName);
        // An in-memory or blank path has no file on disk, so false is returned and no resync is
        // triggered.
        if (databaseFileName.equalsIgnoreCase(":memory:")
                || databaseFileName.trim().length() == 0) {
            return false;
        }
        try {
            // SQLiteDatabase.deleteDatabase also removes the journal and WAL companion files and
            // needs API 16, hence the TargetApi annotation. Any exception counts as a failed
            // deletion.
            return SQLiteDatabase.deleteDatabase(new File(databaseFileName));
        } catch (Exception e) {
        }
        return false;
    }

}
