package com.dorromex.tappoint.trigger;

import com.dorromex.trigger.ble.stats.BleTriggerRateStatistics;

import org.json.JSONObject;

/**
 * The {@link TriggerBuilder} provides convenient way to construct {@link Trigger}s to the end
 * developer.
 */
public class TriggerBuilder {
    /**
     * The id and payload must both be set before build. The statistics are optional and may stay
     * null.
     */
    private String mServerId;
    private JSONObject mJsonData;
    private TriggerRateStatistics mRateStatistics;

    /**
     * Sets the server id on the trigger.
     *
     * @param serverId
     *         the server id.
     * @return this builder.
     */
    public TriggerBuilder setTriggerId(String serverId) {
        mServerId = serverId;
        return this;
    }

    /**
     * Sets the json payload.
     *
     * @param data
     *         the json payload.
     * @return this builder.
     */
    public TriggerBuilder setTriggerPayload(JSONObject data) {
        mJsonData = data;
        return this;
    }

    /**
     * Sets the rate statistics of an incoming trigger.
     *
     * @param rate
     *         The trigger rate statistics.
     * @return The trigger builder which triggered this method. This should not be {@code null}.
     */
    public TriggerBuilder setTriggerRateStatistics(TriggerRateStatistics rate) {
        mRateStatistics = rate;
        return this;
    }

    /**
     * Convenience mechanism for mapping internal trigger rate statistics to our api's
     * statistics.
     *
     * @param rate
     *         the internal trigger rate statistics.
     * @return The trigger builder which triggered this method. This should not be {@code null}.
     */
    public TriggerBuilder setTriggerRateStatistics(BleTriggerRateStatistics rate) {
        // A null BLE statistics object leaves any statistics set earlier unchanged. The other
        // overload overwrites them with null.
        if (rate != null) {

            mRateStatistics = new TriggerRateStatistics(
                    rate.getLastTimestamp(),
                    rate.getEventsInLastHour(),
                    rate.getEventsInLastDay(),
                    rate.getEventsInLastWeek()
            );
        }
        return this;
    }

    /**
     * Builds a new trigger based on the internal parameters
     *
     * @return valid {@link Trigger} with all fields set.
     */
    public Trigger build() {
        // Only null is checked here. An empty id passes and is left to the Trigger constructor's
        // own check.
        if (mServerId == null || mJsonData == null) {
            throw new IllegalStateException("Trigger parameters not set.");
        }
        return new Trigger(mServerId, mJsonData, mRateStatistics);
    }
}
