package com.dalrerix.fieldview.provider.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalrerix.fieldview.P2D2Sync;
import com.dalrerix.fieldview.provider.DataProvider;
import com.dalrerix.fieldview.util.BaseDatabaseWrapper;
import com.dalrerix.fieldview.util.Log;
import com.dalrerix.fieldview.util.file.BaseFileStructure;
import com.dalrerix.fieldview.util.file.BaseSimpleMigrationUtil;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Chooses between the real and placeholder database, and takes the database offline on a
 * background thread.
 */
public class DatabaseUtil {

	private static final String DATABASE_CLOSE_THREAD_NAME = "thread_close_database";

	private static final int DATABASE_VERSION = 15;

	private final WeakReference<Context> context;

	public DatabaseUtil(Context context) {
		this.context = new WeakReference<Context>(context);
	}

	public static void takeDatabaseOfflineWithDelay(Context context, CloseDatabaseListener listener) {
		// The offline switch waits 5000 ms before closing.
		DataProvider.get(context).takeDatabaseOfflineWithDelayAndListener(5000, listener);
	}

	public static void bringDatabaseOnlineIfNeeded(Context context) {
		DataProvider.get(context).bringDatabaseOnlineIfNeeded();
	}

	public static void forceBringDatabaseOnline(Context context) {
		DataProvider.get(context).forceBringDatabaseOnline();
	}

	/**
	 * @return A SQLiteOpenHelper for either the real database file or a dummy database to be used when the real database is offline.
	 */
	public SQLiteOpenHelper createSQLiteHelper() {
		BaseFileStructure fileUtil = P2D2Sync.getInstance().getContainer().Resolve(BaseFileStructure.class);
		BaseSimpleMigrationUtil simpleMigrationUtil = P2D2Sync.getInstance().getContainer().Resolve(BaseSimpleMigrationUtil.class);

		SQLiteOpenHelper helper;

		// The real database is used only when its file exists and no sync, overnight sync, support
		// tools or pending migration is active; any of these selects the placeholder.
		if (DatabaseUtil.databaseExists() &&
				!P2D2Sync.getInstance().isSyncRunning() &&
				!P2D2Sync.getInstance().isOvernightSyncRunningForSelectedProject() &&
				!P2D2Sync.getInstance().isSupportToolsRunning(context.get()) &&
				!simpleMigrationUtil.getSimpleMigrationRequired()) {
			helper = initSQLiteHelper();
		} else {
			helper = initNullSafeHelper();
			// This message is logged for any of the conditions above, not only when the file is
			// missing.
			Log.e("No database found: " + fileUtil.getDatabaseFilePath());
		}
		return helper;
	}

	public static boolean databaseExists() {
		BaseFileStructure fileUtil = P2D2Sync.getInstance().getContainer().Resolve(BaseFileStructure.class);
		File dbFile = fileUtil.getDatabaseFile();
		return dbFile.exists();
	}

	/**
	 * Initializes and returns the SQLiteHelper.
	 *
	 * @return SQLiteOpenHelper {@link SQLiteOpenHelper}
	 */
	private SQLiteOpenHelper initSQLiteHelper() {
		BaseFileStructure fileUtil = P2D2Sync.getInstance().getContainer().Resolve(BaseFileStructure.class);
		return new DatabaseHelper(context.get(), fileUtil.getDatabaseFilePath(), null, DATABASE_VERSION);
	}

	private SQLiteOpenHelper initNullSafeHelper() {
		return new DatabaseHelper(context.get());
	}

	/**
	 * Attempts to cleanly close the indicated database, by executing a rollback if currently in a transaction, resetting the connections, waiting
	 * for the given delay, and then closing the database helper that supplies the database instances and then waiting again for the
	 * closed database to shutdown.
	 */
	public static void tryCloseDatabase(final SQLiteOpenHelper sqLiteOpenHelper, final CloseDatabaseListener listener, final long delayInMillis) {
		// Opening a writable database here may create or open it if it is not yet open.
		final SQLiteDatabase dbInstance = sqLiteOpenHelper.getWritableDatabase();
		// End any open transaction before handing off to the close thread
		if (dbInstance.inTransaction()) {
			Log.i("tryCloseDatabase():Currently in transaction. Ending transaction.");
			// Ending the transaction without marking it successful rolls back its changes.
			dbInstance.endTransaction();
		}

		final Thread dbCloseThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// With no database file there is nothing to close, so this is reported as success.
				if (databaseExists()) {
					// Reset all connections
					P2D2Sync.getInstance().getContainer().Resolve(BaseDatabaseWrapper.class).resetConnections();

					// Keep a database instance to check when it has closed
					SQLiteDatabase database = sqLiteOpenHelper.getWritableDatabase();

					if (delayInMillis > 0) {
						try {
							Thread.sleep(delayInMillis);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					sqLiteOpenHelper.close();
					// wait up to 60 seconds for the database to close
					int max = 60;
					int sleepMillis = 1000;
					// Polls once per second for at most 60 checks, about 60 seconds, before
					// reporting failure.
					while (max > 0 && database.isOpen()) {
						try {
							Thread.sleep(sleepMillis);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						max--;
					}

					if (!database.isOpen()) {
						// The listener is called on the close thread, not on the caller's thread.
						listener.onDatabaseClosed();
					} else {
						listener.onDatabaseCloseFailed();
					}
				} else listener.onDatabaseClosed();
			}
		});
		dbCloseThread.setName(DATABASE_CLOSE_THREAD_NAME);
		dbCloseThread.start();
	}

	public interface CloseDatabaseListener {
		void onDatabaseClosed();
		void onDatabaseCloseFailed();
	}
}
