/*
 * Reads and writes the user's data-consent status held in configuration.
 */
package com.dorromex.tappoint.configuration;

import com.dorromex.tappoint.model.ConsentStatus;

public interface ConfigurationManager
{
	ConsentStatus getUserDataConsentStatus ();

	void setUserDataConsentStatus ( ConsentStatus consentStatus );
}
