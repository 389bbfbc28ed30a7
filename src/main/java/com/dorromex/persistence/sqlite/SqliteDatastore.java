/*
 * Opens an SQLite database whose tables come from annotated model classes, and offers
 * transactional insert, update, query and delete on top of it. The schema version is computed from
 * the models' table descriptions and saved in shared preferences; the deprecated constructor
 * reuses that saved value. On create or upgrade, the version table is made first, then missing
 * model tables are created and their versions recorded. An upgrade also runs a migrator for each
 * model and zeroes the last sync time. Batch writes run in one transaction and roll back on the
 * first failure. Queries fall back to an empty cursor, and deletes make up to three attempts.
 */
package com.dorromex.persistence.sqlite;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.dorromex.config.Config;
import com.dorromex.config.ConfigManager;
import com.dorromex.persistence.migration.IMigrator;
import com.dorromex.persistence.migration.IVersionDao;
import com.dorromex.persistence.migration.MigrationRunner;
import com.dorromex.persistence.migration.Migrator;
import com.dorromex.persistence.migration.ModelVersions;
import com.dorromex.persistence.migration.VersionDao;
import com.dorromex.persistence.sqlite.builder.AnnotationProcessor;
import com.dorromex.persistence.sqlite.builder.SqlTable;
import com.dorromex.persistence.sqlite.builder.VersionCalculator;
import com.dorromex.utility.Parameter;

import java.util.ArrayList;
import java.util.List;

public class SqliteDatastore extends SQLiteOpenHelper {

	private static final String TAG = "SqliteDatastore";
	public static final int DATASTORE_ERROR = -1;
	private static final String KEY_VERSION = "dbVersion";
    private static final String VERSION_SHARED_PREFERENCES = "databasePreferences";
    
    /**
     * Set by onCreate and onUpgrade; addModel throws once it is true, because models added later
     * would never get tables.
     */
    private boolean mInitialised;
	/**
	 * Starts empty for the deprecated constructor; the other constructor replaces it with the
	 * caller's list reference.
	 */
	private List<Class<?>> mModels = new ArrayList<Class<?>>();
	private AnnotationProcessor mProcessor;
	private ConfigManager mConfigManager;
	/**
	 * Field initialisers run before the constructor body, so an overriding getVersionDao runs
	 * before the subclass's own fields are set.
	 */
	private IVersionDao mVersionDao = getVersionDao();
	/**
	 * Static, so getWritableDatabase is serialised across all instances; getReadableDatabase takes
	 * no lock.
	 */
	private static final Object LOCK = new Object();
	
	@Deprecated
	public SqliteDatastore(Context context, String databaseName,DatabaseErrorHandler errorHandler) {
		// The version must come from a static call because it is needed before super runs. This
		// reuses the last stored version, or 1 if none was ever stored.
		super(context, databaseName, null, getVersionNumber(context), errorHandler);
		mConfigManager = getConfigManager(context);
		mProcessor = getModelProcessor();
	}
	
	public SqliteDatastore(Context context, String databaseName, List<Class<?>> models, DatabaseErrorHandler errorHandler) {
		// Computing the version also stores it, so a later deprecated construction opens with the
		// same number.
		super(context, databaseName, null, calculateVersionNumber(context, models), errorHandler);
		mConfigManager = getConfigManager(context);
		mProcessor = getModelProcessor();
		mModels = models;
	}
	

    private static int getVersionNumber(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(VERSION_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getInt(KEY_VERSION, 1);
    }

	/**
	 * The version comes from the processed table descriptions of every model. A changed model can
	 * therefore raise the number and trigger onUpgrade.
	 */
	private static int calculateVersionNumber(final Context context, final List<Class<?>> models) {
		AnnotationProcessor processor = new AnnotationProcessor();
        List<SqlTable> tables = processor.processClasses(models);
        VersionCalculator vc = new VersionCalculator();
        int version = vc.getDatabaseVersion(tables);

        SharedPreferences prefs = context.getSharedPreferences(VERSION_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_VERSION, version);
        // commit writes synchronously, so the stored value is in place before this constructor
        // returns.
        editor.commit();

        return version;
	}
	
	@Override
	public SQLiteDatabase getReadableDatabase() {
		return super.getReadableDatabase();
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		synchronized (LOCK) {
			return super.getWritableDatabase();
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The version table is created first because createTablesForModels reads existing versions
		// from it.
		Parameter.isNotNull(db, "db must not be null");
		mInitialised = true;
		createVersionTable(db);
		createModelTablesUpdateVersions(db);
	}
	
	private void createModelTablesUpdateVersions(SQLiteDatabase db) {
		// Only tables created successfully in this pass are returned, so only they get version
		// rows here.
		List<ModelVersions> versions = createTablesForModels(db);
		for(ModelVersions version : versions){
			mVersionDao.insert(version, db);
		}
	}
	
	private List<ModelVersions> createTablesForModels(SQLiteDatabase db) {
		List<ModelVersions> versions = new ArrayList<ModelVersions>();
		for (Class<?> model : mModels) {
			SqlTable table = mProcessor.processClass(model);
			// Looked up by table name, as the rows are written; a found row means the table is not
			// created again.
			ModelVersions existingVersion = mVersionDao.getModelVersions(db, table.getName());
			if(existingVersion == null) {
				try{
					// A failed CREATE is ignored, and the model's versions are not recorded.
					db.execSQL(table.toCreateStatement());
					versions.add(getVersionModel(table));
				} catch (SQLiteException e){
					// creation failures are ignored
				}
			}
		}
		return versions;
	}
		
	private ModelVersions getVersionModel(SqlTable table) {
		return new ModelVersions(table.getName(), table.getVersionInternal(), table.getVersionExternal());
	}

	private void createVersionTable(SQLiteDatabase db) {
		mVersionDao.createIfNonExistant(db);		
	}
	
	protected IVersionDao getVersionDao() {
		return new VersionDao();
	}
	
	protected ConfigManager getConfigManager(Context context) {
		return Config.getConfigManager(context);
	}
	
	protected AnnotationProcessor getModelProcessor() {
		return new AnnotationProcessor();
	}
	
	protected IMigrator getMigrator(SQLiteDatabase db){
		return new Migrator(db, mVersionDao, new MigrationRunner());
	}

	/**
	 * Overriding with an empty body stops SQLiteOpenHelper's default downgrade behaviour, which
	 * throws; the schema is left as it is.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// do nothing
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Parameter.isNotNull(db, "db must not be null");
		mInitialised = true;
		createVersionTable(db);
		// Creates tables for models new since the last version and records their current
		// versions.
		createModelTablesUpdateVersions(db);
		
		// The migrator is built after the new tables and their versions are in place, so it sees
		// every model's record.
		IMigrator migrator = getMigrator(db);
		
		List<SqlTable> tables = new ArrayList<SqlTable>();
		for (Class<?> model : mModels) {
			SqlTable table = mProcessor.processClass(model);
			tables.add(table);
			ModelVersions modelVersions = mVersionDao.getModelVersions(db, table.getName());
			// The table exists but has no version row, so the model is treated as being at
			// internal and external version 1 before migrating.
			if (modelVersions == null) {
				modelVersions = new ModelVersions(table.getName(), 1, 1);
				mVersionDao.insert(modelVersions, db);
			}
			// The migration result is ignored; a failing model does not stop the others or the
			// sync reset below.
			migrateModel(migrator, table, modelVersions);
		}
		// Zeroing the last sync time after migrating means the next sync is not limited by the
		// time stored before the schema change.
		mConfigManager.getSyncConfigEditor().setLastSyncTime(0).commit();
	}
	
	/**
	 * Returns false without calling the migrator when there is no version record.
	 */
	private boolean migrateModel(IMigrator migrator, SqlTable table, ModelVersions version){
		boolean result = false;
		if (version != null) {
			result = migrator.migrateModel(version, table);
		}
		return result;
	}

	@Deprecated
	public void addModel(Class<?> clazz) {
		if (mInitialised) {
			throw new IllegalStateException("Cannot add models after onCreate or onUpgrade");
		}
		Parameter.isNotNull(clazz, "clazz must not be null");
		mModels.add(clazz);
	}

	/**
	 * Returns -1 when the insert fails, whether SQLite reports -1 or throws; the exception is only
	 * logged.
	 */
	public long insert(ISqliteStorable db){
		Parameter.isNotNull(db, "IStorable must not be null");
		long rowId = -1;
		try {
			rowId = getWritableDatabase().insert(db.getTableName(), null, db.getValues());
		} catch(SQLiteException ex) {
			Log.d(TAG, ex.getMessage());
		}
		return rowId;
	}
	
	/**
	 * All or nothing: if the second of three objects returns -1, the loop stops and the
	 * transaction is not marked successful, so the first row is rolled back and -1 is returned. An
	 * empty list returns 0.
	 */
	public long insert(List<? extends ISqliteStorable> dbs) {
		Parameter.isNotNull(dbs, "List of ISqliteStorable objects must not be null");
		long insertCount = DATASTORE_ERROR;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			insertCount = 0;
			for(ISqliteStorable dbObj : dbs) {
				long rowId = db.insert(dbObj.getTableName(), null, dbObj.getValues());
				if (rowId < 0) {
					insertCount = DATASTORE_ERROR;
					break;
				}
				insertCount++;
			}
			if(insertCount != DATASTORE_ERROR) {
				db.setTransactionSuccessful();
			}
		} catch(SQLiteException ex) {
			Log.d(TAG, ex.getMessage());
			insertCount = DATASTORE_ERROR;
		} finally {
			db.endTransaction();
		}
		return insertCount;		
	}
	
	/**
	 * Each object's WHERE clause must match exactly one row, and no bind arguments are passed, so
	 * the clause must hold its values literally. Zero or two matches roll back the whole batch; an
	 * empty list returns true.
	 */
	public boolean update(List<? extends ISqliteStorable> dbs) {
		Parameter.isNotNull(dbs, "List of ISqliteStorable objects must not be null");
		boolean update = true;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (ISqliteStorable dbObj : dbs) {
				int count = db.update(dbObj.getTableName(), dbObj.getValues(), dbObj.getWhereClause(), null);
				if (count != 1) {
					update = false;
					break;
				}
			}

			if (update) {
				db.setTransactionSuccessful();
			}

		} catch (SQLiteDatabaseLockedException lockedException) {
			Log.d(TAG, "exception", lockedException);
			Log.d(TAG, "Retrying to update rows");
			update = false;
		} catch (Exception ex) {
			Log.d(TAG, "exception", ex);
			update = false;
		} catch (Throwable t) {
			update = false;
		}
		// Commits only if setTransactionSuccessful ran; otherwise every update in the batch is
		// rolled back.
		db.endTransaction();
		return update;
	}
	
	/**
	 * Unlike the other methods, SQLite exceptions propagate to the caller; the result is the
	 * number of rows changed.
	 */
	public int update(String tableName, ContentValues values, String whereClause, String[] selectionArgs) {
		Parameter.isNotNullOrEmpty(tableName, "Parameter table must not be null or empty");
		Parameter.isNotNull(values, "Parameter values must not be null");
		return getWritableDatabase().update(tableName, values, whereClause, selectionArgs);
	}
	
	/**
	 * A failed query returns an empty cursor instead of throwing, so callers see an error as zero
	 * rows.
	 */
	public Cursor query(String table, String[] projection, String selection, String[] selectionArgs, String groupBy, String having, String sortOrder){
		Parameter.isNotNullOrEmpty(table, "table must not be null or empty");
		Cursor result;
		try{
			result = getReadableDatabase().query(table, projection, selection, selectionArgs, groupBy, having, sortOrder);
		}catch(SQLiteException sqle){
			result = getEmptyCursor();
		}
		return result;
	}
	
	/**
	 * Each call builds a new cursor with no rows: count 0, every move returns false, and there are
	 * no column names. getColumnIndex returns 0 rather than -1, close does nothing, and isClosed
	 * stays false.
	 */
	public static Cursor getEmptyCursor() {
		return new Cursor() {
			@Override
			public int getPosition() {
				return 0;
			}

			@Override
			public boolean moveToPosition(int position) {
				return false;
			}

			@Override
			public boolean move(int offset) {
				return false;
			}

			@Override
			public boolean moveToFirst() {
				return false;
			}

			@Override
			public boolean moveToLast() {
				return false;
			}

			@Override
			public boolean moveToNext() {
				return false;
			}

			@Override
			public boolean moveToPrevious() {
				return false;
			}

			@Override
			public boolean isFirst() {
				return false;
			}

			@Override
			public boolean isLast() {
				return false;
			}

			@Override
			public boolean isBeforeFirst() {
				return false;
			}

			@Override
			public boolean isAfterLast() {
				return false;
			}

			@Override
			public int getColumnIndex(String columnName) {
				return 0;
			}

			@Override
			public int getColumnIndexOrThrow(String columnName) {
				return 0;
			}

			@Override
			public String getColumnName(int columnIndex) {
				return null;
			}

			@Override
			public String[] getColumnNames() {
				return new String[] {};
			}

			@Override
			public int getColumnCount() {
				return 0;
			}

			@Override
			public byte[] getBlob(int columnIndex) {
				return new byte[] {};
			}

			@Override
			public String getString(int columnIndex) {
				return null;
			}

			@Override
			public void copyStringToBuffer(int columnIndex,
					CharArrayBuffer buffer) {
			}

			@Override
			public short getShort(int columnIndex) {
				return 0;
			}

			@Override
			public int getInt(int columnIndex) {
				return 0;
			}

			@Override
			public long getLong(int columnIndex) {
				return 0;
			}

			@Override
			public float getFloat(int columnIndex) {
				return 0;
			}

			@Override
			public double getDouble(int columnIndex) {
				return 0;
			}

			@Override
			public int getType(int columnIndex) {
				return 0;
			}

			@Override
			public boolean isNull(int columnIndex) {
				return false;
			}

			@Override
			public void deactivate() {
			}

			@Override
			public boolean requery() {
				return false;
			}

			@Override
			public void close() {
			}

			@Override
			public boolean isClosed() {
				return false;
			}

			@Override
			public void registerContentObserver(ContentObserver observer) {
			}

			@Override
			public void unregisterContentObserver(ContentObserver observer) {
			}

			@Override
			public void registerDataSetObserver(DataSetObserver observer) {
			}

			@Override
			public void unregisterDataSetObserver(DataSetObserver observer) {
			}

			@Override
			public void setNotificationUri(ContentResolver cr, Uri uri) {
			}

			@Override
			public Uri getNotificationUri() {
				return null;
			}

			@Override
			public boolean getWantsAllOnMoveCalls() {
				return false;
			}

			@Override
			public Bundle getExtras() {
				return null;
			}

			@Override
			public Bundle respond(Bundle extras) {
				return null;
			}

			@Override
			public void setExtras(Bundle extras) {
			}

			@Override
			public int getCount() {
				return 0;
			}
		};
	}
	
	/**
	 * Returns the number of rows deleted. It returns 0 both when nothing matched and when all
	 * three attempts failed.
	 */
	public int delete(String table, String whereClause, String[] whereArgs) {
		Parameter.isNotNullOrEmpty(table, "table must not be null or empty");
		int returnVal = 0;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		// The post-decrement test passes for 3, 2 and 1, giving three attempts. For example, if
		// the first two are locked and the third succeeds, the third attempt's delete is
		// committed.
		int retryCounter = 3;
		while (retryCounter-- > 0) {
			try {
				returnVal = db.delete(table, whereClause, whereArgs);
				db.setTransactionSuccessful();
				break;
			} catch (SQLiteDatabaseLockedException lockedException) {
				Log.d(TAG, "exception", lockedException);
				Log.d(TAG, "Retrying to delete row(s)");
			} catch (Exception ex) {
				Log.d(TAG, "exception", ex);
			}
		}
		// If every attempt failed, the transaction ends without being marked successful, so
		// nothing is deleted.
		db.endTransaction();
		return returnVal;
	}
	
}
