package com.dorromex.trigger.ble.processor.event;

import com.dorromex.ble.model.BeaconEvent;
import com.dorromex.trigger.ble.processor.event.interfaces.ScanEventManager;

import java.util.List;

public class ScanEventManagerImpl implements ScanEventManager {

	private static final String THREAD_NAME = "scan_event_processing";
	private ScanEventRunnable mScanEventRunnable;


	public ScanEventManagerImpl(ScanEventRunnable scanEventRunnable) {

		this.mScanEventRunnable = scanEventRunnable;
	}

	/**
	 * Each call queues this scan's beacons on the shared runnable and starts a new thread on it.
	 */
	@Override
	public void handleScanEvent(List<BeaconEvent> beaconEvents) {

		mScanEventRunnable.setBeacons(beaconEvents);

		getThread().start();
	}

	/**
	 * Returns a new, unstarted thread on every call.
	 */
	protected Thread getThread() {
		return new Thread(mScanEventRunnable, THREAD_NAME);
	}


}
