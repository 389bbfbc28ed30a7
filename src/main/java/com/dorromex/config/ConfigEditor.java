package com.dorromex.config;

/**
 * Config editor for the SDK. It will hold the whole config with all the subsections.
 *
 * @see com.dorromex.config.BLEConfigEditor
 * @see com.dorromex.config.GeoConfigEditor
 * @see com.dorromex.config.SDKConfigEditor
 * @see com.dorromex.config.SyncConfigEditor
 */
public interface ConfigEditor extends BLEConfigEditor, GeoConfigEditor, RegistrationConfigEditor, ReportingConfigEditor,
        SDKConfigEditor, SyncConfigEditor {

}
