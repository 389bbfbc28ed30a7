package com.dorromex.tappoint.internal.component;

import android.content.Context;

import com.dorromex.trigger.ble.BleTriggerController;
import com.dorromex.trigger.ble.BleTriggerDependencyFactory;
import com.dorromex.trigger.ble.model.TriggerScheduleParser;
import com.dorromex.utility.Parameter;

/**
 * Builds BLE trigger collaborators. Every call creates new instances; nothing is cached.
 */
public class BleTriggerFactory {

    /**
     * Both public getters check the context, then delegate to package-private create methods that
     * can be overridden.
     */
    public BleTriggerController getBleTriggerController(final Context context) {
        Parameter.isNotNull(context, "Parameter appContext must not be null.");

        return createBleTriggerController(context);
    }

    public BleTriggerDao getBleTriggerDao(final Context context) {
        Parameter.isNotNull(context, "Parameter appContext must not be null.");

        return createBleTriggerDao(context);
    }

    /**
     * Creates an instance of {@link BleTriggerDao}
     *
     * @param context a context
     * @return fully constructed instance.
     */
    BleTriggerDao createBleTriggerDao(Context context) {
        // Wires a new schedule parser into the cursor parser the DAO uses.
        final TriggerScheduleParser scheduleParser = new TriggerScheduleParser();
        final BleTriggerCursorParser cursorParser = new BleTriggerCursorParser(scheduleParser);
        return new BleTriggerDaoImpl(context, cursorParser);
    }

    /**
     * Creates an instance of {@link BleTriggerController}
     *
     * @param appContext a context
     * @return fully constructed instance.
     */
    BleTriggerController createBleTriggerController(Context appContext) {
        return new BleTriggerDependencyFactory().getBleTriggerController(appContext);
    }
}
