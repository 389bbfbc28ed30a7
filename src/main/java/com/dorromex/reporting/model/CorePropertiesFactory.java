package com.dorromex.reporting.model;

import android.content.Context;

import com.dorromex.config.Config;
import com.dorromex.reporting.util.HardwareInformationGenerator;
import com.dorromex.reporting.util.HardwareInteractionWrapper;
import com.dorromex.utility.HardwareUtil;
import com.dorromex.utility.Parameter;

/**
 * Package-private. Each call builds a new generator with fresh helpers.
 */
class CorePropertiesFactory {

	/**
	 * Create a new CorePropertiesGenerator from the given parameters.
	 *
	 * @param context The context on which to set up the CorePropertiesGenerator
	 * @return A new CorePropertiesGenerator.
	 */
	public CorePropertiesGenerator getCorePropertiesGenerator(Context context) {
		Parameter.isNotNull(context, "Parameter context must not be null.");

		HardwareUtil hardware = new HardwareUtil();
		// One wrapper instance is shared by the hardware information generator and the core
		// properties generator.
		HardwareInteractionWrapper hardwareWrapper = new HardwareInteractionWrapper(hardware);

		return new CorePropertiesGenerator(context,
				new HardwareInformationGenerator(context, hardwareWrapper),
				hardwareWrapper, Config.getConfigManager(context));
	}
}
