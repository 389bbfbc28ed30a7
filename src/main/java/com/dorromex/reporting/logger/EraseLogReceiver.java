package com.dorromex.reporting.logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This class is the Broadcast Receiver class which deletes the logs in the log file.
 *
 */
public class EraseLogReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// This runs on Logger's daily alarm. If createLogger has not run in this process, the
		// null-context error is caught and nothing is erased.
		Logger.eraseLogFile();
	}
}
