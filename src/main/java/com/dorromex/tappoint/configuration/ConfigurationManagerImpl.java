/*
 * Exposes the consent status held by ConfigManager. Reads come from the current config. Writes are
 * validated, applied through a config editor and committed, then logged.
 */
package com.dorromex.tappoint.configuration;

import com.dorromex.config.ConfigManager;
import com.dorromex.reporting.logger.Logger;
import com.dorromex.tappoint.model.ConsentStatus;
import com.dorromex.utility.Parameter;

class ConfigurationManagerImpl implements ConfigurationManager
{

	private ConfigManager mConfigManager;

	ConfigurationManagerImpl ( final ConfigManager configManager )
	{
		Parameter.isNotNull( configManager, "Parameter configManager must not be null." );

		mConfigManager = configManager;
	}

	@Override
	public ConsentStatus getUserDataConsentStatus ()
	{
		return mConfigManager.getConfig().getConsentStatus();
	}

	@Override
	public void setUserDataConsentStatus ( final ConsentStatus consentStatus )
	{
		Parameter.isNotNull( consentStatus, "Parameter status must not be null." );

		// UNDEFINED can be read back, but callers may only set a definite status, so it throws
		// IllegalArgumentException.
		if ( consentStatus == ConsentStatus.UNDEFINED )
		{
			throw new IllegalArgumentException( "You can not set consent status to undefined" );
		}
		mConfigManager.getConfigEditor()
					  .setConsentStatus( consentStatus )
					  .commit();
		// Logged only after the commit, so a rejected status is never logged.
		Logger.logConsentCall( "Consent API call: " + consentStatus );
	}
}
