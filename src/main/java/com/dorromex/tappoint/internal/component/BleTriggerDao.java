/*
 * Data-access contract for beacon triggers: read all, read one by identifier, update one.
 */
package com.dorromex.tappoint.internal.component;

import java.util.List;

public interface BleTriggerDao {

    public List<BeaconTrigger> selectAll();

    public BeaconTrigger select(String identifier);

    public int update(BeaconTrigger trigger);
}
