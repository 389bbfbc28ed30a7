/*
 * Writes every trigger in the scan result back through the trigger DAO. This saves the in-memory
 * changes that processors earlier in the chain made this scan, such as state, proximity and dwell
 * times. The result is returned unchanged.
 */
package com.dorromex.trigger.ble.processor.event;

import com.dorromex.trigger.ble.model.AbstractBleTrigger;
import com.dorromex.trigger.ble.model.BleScanEventResult;
import com.dorromex.trigger.ble.model.dao.interfaces.BleTriggerDao;
import com.dorromex.trigger.ble.processor.event.interfaces.ScanEventProcessor;
import com.dorromex.utility.Parameter;

import java.util.List;

public class PersistenceEventProcessorImpl implements ScanEventProcessor {

	private BleTriggerDao mTriggerDao;

	public PersistenceEventProcessorImpl(BleTriggerDao triggerDao) {
		Parameter.isNotNull(triggerDao, "Parameter bleTriggerDao must not be null.");
		this.mTriggerDao = triggerDao;
	}

	@Override
	public BleScanEventResult handleEvent(BleScanEventResult results) {

		List<AbstractBleTrigger> triggers = results.getAllTriggers();
		mTriggerDao.updateTriggers(triggers);

		return results;
	}
}
