package com.dorromex.reporting.logger;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;

import com.dorromex.config.Config;
import com.dorromex.config.ConfigManager;
import com.dorromex.config.ConfigObserver;
import com.dorromex.utility.Parameter;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Logger class manages the logging. Logger class writes log messages to a file during the TapPoint
 * session, and these messages can be retrieved with getLogs(). Logs in the log file are deleted
 * every 24 hours and when the logger is created.
 * Three log levels are present:
 * |-----------------------------------------------|
 * | Log level | Content                           |
 * |-----------------------------------------------|
 * | 0         | Standard and consent messages     |
 * |           | until they are marked completed   |
 * | 1         | Standard and consent messages     |
 * | 2         | All log messages                  |
 * |-----------------------------------------------|
 * Log level 1 allows library to log messages that only considered as the standards for TapPoint
 * SDK statements. Log level 2 represents the detailed logging of the data.
 * The level is read from the SDKConfig and will be updated if log_level value changes.
 *
 */
public class Logger {

	private static final String SHARED_PREFERENCES_NAME = "com.proxma.reporting.LOGGER";
	private static final String SHARED_PREFERENCES_KEY_FIRST_LAUNCH_PERFORMED = "first_launch_performed";
	private static final String SHARED_PREFERENCES_KEY_FIRST_CONSENT_CALL_COMPLETED = "first_consent_call_completed";

	/**
	 * These are in-memory copies of the persisted flags. The setters update both the field and
	 * SharedPreferences, so the flags survive restarts.
	 */
	private static boolean firstLaunchPerformed;
	private static boolean firstConsentCallCompleted;

	private static SharedPreferences sharedPreferences;
	private static ConfigManager mConfigManager;

	/**
	 * The level is read at creation and kept current by ConfigUpdatesObserver. It is 0 until
	 * createLogger runs.
	 */
	private static int LOGLEVEL;
	private static final String TAG = "LocSci";
	private static Context mContext;

	private static Logger sInstance;
	private ConfigObserver configObserver;
	public static String LOG_FILE_NAME = "tapPoint_log_file.txt";

	/**
	 * Only the first call builds the logger and empties the file. Later calls change nothing, even
	 * with another context.
	 */
	public static void createLogger(Context context) {
		if (sInstance == null) {
			sInstance = new Logger(context);
			// Emptying the file here drops whatever an earlier process left, so getLogs returns
			// only this session.
			eraseLogFile();
		}
	}

	/**
	 * This instance constructor fills static state. Every static method depends on createLogger
	 * having run first.
	 */
	private Logger(Context context) {
		mContext = context;
		mConfigManager = Config.getConfigManager(context);
		sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		LOGLEVEL = mConfigManager.getSDKConfig().getLogLevel();

		firstLaunchPerformed = sharedPreferences.getBoolean(SHARED_PREFERENCES_KEY_FIRST_LAUNCH_PERFORMED,
				false);
		firstConsentCallCompleted = sharedPreferences.getBoolean(SHARED_PREFERENCES_KEY_FIRST_CONSENT_CALL_COMPLETED,
				false);

		if (configObserver == null) {
			configObserver = new ConfigUpdatesObserver();
			mConfigManager.getConfigObservable().addObserver(configObserver);
		}
		setupErasingInterval(context);
	}

	/**
	 * Sets up a repeating alarm every 24 hours and calls the EraseLogReceiver on that interval to erase
	 * the log file.
	 *
	 * @param context The context where this intent will be run.
	 */
	private void setupErasingInterval(Context context) {
		Parameter.isNotNull(context, "Parameter context must not be null.");

		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		long INTERVAL_TIME = AlarmManager.INTERVAL_DAY;
		Intent intent = new Intent(context, EraseLogReceiver.class);
		// Request code 0 and only FLAG_IMMUTABLE (required from Android 12) mean an identical
		// intent yields the same PendingIntent.
		// Setting the alarm again replaces the earlier one rather than adding another.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

		if (alarmMgr != null) {
			// ELAPSED_REALTIME does not wake the device. The first erase comes about a day after
			// setup and may be delayed or batched.
			alarmMgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + INTERVAL_TIME, INTERVAL_TIME, pendingIntent);
		}
	}

	/**
	 * Erases the log file.
	 */
	static void eraseLogFile() {
		try {
			// MODE_PRIVATE truncates the file, so opening and closing it leaves the log empty.
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(mContext.openFileOutput(LOG_FILE_NAME,
				Context.MODE_PRIVATE));
			try {
				outputStreamWriter.write("");
			} finally {
				outputStreamWriter.close();
			}
		} catch (IOException ioException) {
			if (LOGLEVEL > 0) {
				Log.i(TAG, "File write failed: " + ioException.toString());
			}
		} catch (NullPointerException npe) {
			// mContext stays null until createLogger runs, for example when the receiver fires
			// first in a new process.
			if (LOGLEVEL > 0) {
				Log.i(TAG, "Null reference to context: " + npe.toString());
			}
		}
	}

	/**
	 * Logs the message for consent call without changing whether the first consent call is marked
	 * completed.
	 *
	 * @param message The message to be logged.
	 */
	public static void logConsentCall(String message) {
		// Passing the current flag leaves it as it is: false stays false, and true is written as
		// true again.
		logConsentCall(message, firstConsentCallCompleted);
	}

	/**
	 * Logs the message for consent call. With log level 0 the message is logged only until the
	 * first consent call is completed, with log level 1 or higher it is always logged.
	 *
	 * @param message The message to be logged.
	 * @param fromFirstLaunch Whether the first consent call should be marked completed.
	 */
	public static void logConsentCall(String message, boolean fromFirstLaunch) {
		// This check runs before the flag is set, so at level 0 the call that marks completion is
		// still logged.
		if (!firstConsentCallCompleted || LOGLEVEL > 0) {
			addLogToFile(getCurrentTime() + " "
				+ TAG + " "
				+ "Pid:" + Process.myPid() + " "
				+ message);
			Log.i(TAG, message);
		}
		if (fromFirstLaunch) {
			firstConsentCallCompleted = true;

			if (sharedPreferences != null) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean(SHARED_PREFERENCES_KEY_FIRST_CONSENT_CALL_COMPLETED, true);
				// apply() writes asynchronously. The static flag is already set, so this process
				// sees the change at once.
				editor.apply();
			}
		}
	}

	/**
	 * Logs the message for standards. With log level 0 the message is logged only until the first
	 * launch is performed, with log level 1 or higher it is always logged.
	 *
	 * @param message The message to be logged.
	 */
	public static void logStandard(String message) {
		// At level 0, standard messages stop once setFirstLaunchPerformed(true) is called.
		if (!firstLaunchPerformed || LOGLEVEL > 0) {
			addLogToFile(getCurrentTime() + " "
				+ TAG + " "
				+ "Pid:" + Process.myPid() + " "
				+ message);
			Log.i(TAG, message);
		}
	}

	/**
	 * Logs the message for detail logs. Logs only with log level 2 or higher.
	 *
	 * @param message The message to be logged.
	 */
	public static void logDetailed(String message) {
		if (LOGLEVEL > 1) {
			addLogToFile(getCurrentTime() + " "
				+ TAG + " "
				+ "Pid:" + Process.myPid() + " "
				+ message);
			Log.i(TAG, message);
		}
	}

	/**
	 * Sets the firstLaunchPerformed variable.
	 *
	 * @param value Whether the first launch of the app is performed or not.
	 */
	public static void setFirstLaunchPerformed(boolean value) {
		firstLaunchPerformed = value;

		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean(SHARED_PREFERENCES_KEY_FIRST_LAUNCH_PERFORMED, value);
			editor.apply();
		}
	}

	/**
	 * Logs the actual message to the file.
	 *
	 * @param message The message to be logged.
	 */
	private static void addLogToFile(String message) {
		try {

			// The file is opened and closed for every message. MODE_APPEND keeps the earlier
			// lines.
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(mContext.openFileOutput(
				LOG_FILE_NAME, Context.MODE_APPEND));
			try {
				outputStreamWriter.write(message);
				outputStreamWriter.append('\n');
			} finally {
				outputStreamWriter.close();
			}
		} catch (IOException ioException) {
			// Write failures are shown in Logcat only at level 1 or higher and are never passed to
			// the caller. Before createLogger, messages therefore reach Logcat only.
			if (LOGLEVEL > 0) {
				Log.i(TAG, "File write failed: " + ioException.toString());
			}
		} catch (NullPointerException npe) {
			if (LOGLEVEL > 0) {
				Log.i(TAG, "Null reference to context: " + npe.toString());
			}
		}
	}

	/**
	 * Gets the current time.
	 *
	 * @return Current time
	 */
	private static String getCurrentTime() {
		Date date = new Date();
		// Timestamp.toString gives local time with fractional seconds, unlike the UTC event
		// timestamps.
		Timestamp ts = new Timestamp(date.getTime());
		return ts.toString();
	}

	/**
	 * Gets the logs from the file and returns as a string.
	 *
	 * @return the stored logs
	 */
	public static String getLogs() {
		// An empty or freshly erased file yields the empty string.
		String ret = "";
		try {
			InputStream inputStream = mContext.openFileInput(LOG_FILE_NAME);

			if (inputStream != null) {
				try {
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
					BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
					String receiveString;
					StringBuilder stringBuilder = new StringBuilder();

					while ((receiveString = bufferedReader.readLine()) != null) {
						// readLine drops line terminators, so each stored line comes back followed by
						// a blank line.
						stringBuilder.append(receiveString).append("\n\n");
					}
					ret = stringBuilder.toString();
				} finally {
					inputStream.close();
				}
			}
		} catch (FileNotFoundException e) {
			logDetailed("File not found: " + e.toString());
			ret = "Log file could not be found.";
		} catch (IOException e) {
			logDetailed("Can not read file: " + e.toString());
			ret = "Log file could not be read.";
		} catch (NullPointerException e) {
			// Here mContext is null, so logDetailed cannot write the file either. At level 2 only
			// Logcat gets the message.
			logDetailed("A null object reference to context: " + e.toString());
			ret = "You should start TapPoint SDK first.";
		}

		return ret;
	}

	/**
	 * This observer updates the static level that every logging call reads.
	 */
	private class ConfigUpdatesObserver implements ConfigObserver {
		@Override
		public void update(ConfigManager configManager) {
			int newLogLevel = configManager.getSDKConfig().getLogLevel();
			if (newLogLevel != LOGLEVEL) {
				LOGLEVEL = newLogLevel;
			}
		}
	}
}
