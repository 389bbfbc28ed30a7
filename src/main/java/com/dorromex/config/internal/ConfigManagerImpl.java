/*
 * Builds and owns the layered configuration over one private preferences file: a read chain of
 * default, shared-preferences, geohex-flag and consent layers, and a fresh editor chain of
 * shared-preferences, geohex-flag and consent layers on each request. One CommitListenerImpl is
 * given to every shared-preferences editor, and when called it hands this manager to the
 * observable subject. Server responses go through the parser into a bare shared-preferences
 * editor. The constructor sets the listener and consent manager before the config chain, then runs
 * and commits a migration.
 */
package com.dorromex.config.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorromex.config.BLEConfig;
import com.dorromex.config.BLEConfigEditor;
import com.dorromex.config.ConfigEditor;
import com.dorromex.config.ConfigManager;
import com.dorromex.config.GeoConfig;
import com.dorromex.config.GeoConfigEditor;
import com.dorromex.config.RegistrationConfig;
import com.dorromex.config.RegistrationConfigEditor;
import com.dorromex.config.ReportingConfig;
import com.dorromex.config.ReportingConfigEditor;
import com.dorromex.config.SDKConfig;
import com.dorromex.config.SyncConfig;
import com.dorromex.config.SyncConfigEditor;
import com.dorromex.config.TappointConfig;
import com.dorromex.utility.Observable;
import com.dorromex.utility.Parameter;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

class ConfigManagerImpl implements ConfigManager {

    /**
     * Static, so every instance shares this one thread, and it is handed to each
     * ConsentManagerImpl; tasks on it run one at a time in submission order.
     */
    private static final Executor CONSENT_EXECUTOR = Executors.newSingleThreadExecutor();
    private final ConfigSubject subject;
    private final TappointConfig config;
    private final ConsentManager consentManager;
    private final ConfigParser configParser;
    private final CommitListener commitListener;
    /**
     * Stored values live under this name; renaming it leaves previously saved values unread.
     */
    private static final String SHARED_PREFERENCES_NAME = "com.dorromex.config.details";
    private final SharedPreferences sharedPreferences;
    private final ConfigFactory configFactory;

    ConfigManagerImpl(Context context, ConfigFactory configFactory, ConfigParser configParser,
                      ConfigSubject subject, Migrator migrator) {
        Parameter.isNotNull(context, "Parameter context should not be null");
        Parameter.isNotNull(configFactory, "Parameter configFactory should not be null");
        Parameter.isNotNull(configParser, "Parameter configParser should not be null");
        Parameter.isNotNull(subject, "Parameter subject should not be null");
        Parameter.isNotNull(migrator, "Parameter migrator should not be null");

        // MODE_PRIVATE limits the file to this app.
        sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

        this.configFactory = configFactory;
        this.configParser = configParser;
        // Must be set before getConsentManager, which passes this field to the editor it builds;
        // set later, that editor would get null.
        this.commitListener = new CommitListenerImpl();
        // Must come before createConfig, which reads this field for the consent layer.
        this.consentManager = getConsentManager(context);
        this.config = createConfig(context, sharedPreferences, configFactory);
        // Assigned after the config chain but before the migration commit below, so an onCommit
        // fired by that commit finds subject set.
        this.subject = subject;

        // The migrator gets the finished config and a full editor chain, and whatever it returns
        // is committed straight away.
        migrator.migrate(context, this.config, this.getConfigEditor()).commit();
    }

    @Override
    public void updateConfigFromResponse(JSONObject json) {
        // A bare SharedPrefsEditor is used, so setters the parser calls skip
        // BLEGeoHexConfigEditor's redirect to the geohex flag key and the ConsentEditor layer.
        SharedPreferences.Editor sharedPrefsEditor = sharedPreferences.edit();

        ConfigEditor editor = configFactory.getSharedPrefsConfigEditor(sharedPrefsEditor, commitListener);

        configParser.updateConfigInEditor(json, editor);

        // If the parser throws, this commit is never reached.
        editor.commit();
    }

    /**
     * Every typed getter below returns this same layered object, seen through a narrower
     * interface.
     */
    @Override
    public TappointConfig getConfig() {
        return config;
    }

    @Override
    public BLEConfig getBLEConfig() {
        return config;
    }

    @Override
    public RegistrationConfig getRegistrationConfig() {
        return config;
    }

    @Override
    public ReportingConfig getReportingConfig() {
        return config;
    }

    @Override
    public SDKConfig getSDKConfig() {
        return config;
    }

    @Override
    public SyncConfig getSyncConfig() {
        return config;
    }

    @Override
    public GeoConfig getGeoConfig() {
        return config;
    }

    @Override
    public ConfigEditor getConfigEditor() {
        // Each call builds a new chain on a fresh SharedPreferences.Editor, so edits from separate
        // calls keep separate pending state.
        return createEditor();
    }

    @Override
    public BLEConfigEditor getBLEConfigEditor() {
        return createEditor();
    }

    @Override
    public RegistrationConfigEditor getRegistrationConfigEditor() {
        return createEditor();
    }

    @Override
    public ReportingConfigEditor getReportingConfigEditor() {
        return createEditor();
    }

    @Override
    public SyncConfigEditor getSyncConfigEditor() {
        return createEditor();
    }

    @Override
    public GeoConfigEditor getGeoConfigEditor() {
        return createEditor();
    }

    @Override
    public Observable<ConfigManager> getConfigObservable() {
        return subject;
    }

    /**
     * Sending of the queued consent status is left to the consent manager.
     */
    @Override
    public void consentSync() {
        consentManager.sendQueuedConsentStatus();
    }

    /**
     * The consent layer is outermost and sees every call first; below it BLEGeoHexConfig ANDs its
     * stored flag with the SharedPrefsConfig answer, e.g. inner true with flag false gives false,
     * and a missing flag takes the inner value.
     */
    protected TappointConfig createConfig(Context context, SharedPreferences sharedPreferences, ConfigFactory configFactory) {
        TappointConfig defaultConfig = configFactory.getDefaultConfig(context);
        TappointConfig sharedPreferencesConfig = configFactory.getSharedPrefsConfig(sharedPreferences, defaultConfig);
        TappointConfig bleGeoHexConfig = configFactory.getBLEGeoHexConfig(sharedPreferences, sharedPreferencesConfig);

        return configFactory.getConsentConfig(consentManager, bleGeoHexConfig);
    }

    /**
     * SharedPrefsEditor and BLEGeoHexConfigEditor share one SharedPreferences.Editor, so the
     * geohex flag lands in the same pending edit the shared-preferences layer holds.
     */
    protected ConfigEditor createEditor() {
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        ConfigEditor sharedPrefsConfigEditor = configFactory.getSharedPrefsConfigEditor(sharedPreferencesEditor, commitListener);
        ConfigEditor bleGeoHexConfigEditor = configFactory.getBLEGeoHexConfigEditor(sharedPrefsConfigEditor, sharedPreferencesEditor);

        return configFactory.getConsentConfigEditor(bleGeoHexConfigEditor, consentManager);
    }

    /**
     * Runs from the constructor before config and subject are set, and hands this manager itself
     * to ConsentManagerImpl along with an editor on its own separate Editor.
     */
    protected ConsentManager getConsentManager(Context context) {
        SharedPrefsEditor sharedPreferencesEditor =
                configFactory.getSharedPrefsConfigEditor(sharedPreferences.edit(), this.commitListener);

        return new ConsentManagerImpl(CONSENT_EXECUTOR, sharedPreferences, sharedPreferencesEditor, this, context);
    }

    /**
     * Only null is checked, so each of the four registration values from the layered config must
     * be present but may hold any string.
     */
    @Override
    public boolean isAuthenticated()
    {
        return config.getApplicationId() != null
                && config.getApplicationName() != null
                && config.getApplicationToken() != null
                && config.getConsumerId() != null;
    }

    /**
     * An inner class so it reads subject when onCommit runs rather than when it is created.
     */
    private class CommitListenerImpl implements CommitListener {

        @Override
        public void onCommit() {
            subject.update(ConfigManagerImpl.this);
        }
    }
}
