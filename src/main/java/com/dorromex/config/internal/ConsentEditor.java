/*
 * Wraps a ConfigEditor and diverts consent changes away from it: setConsentStatus only remembers
 * the status, and commit hands that status to ConsentManager.send before committing the wrapped
 * editor. The held status is cleared after sending, so a second commit does not resend it.
 */
package com.dorromex.config.internal;

import com.dorromex.config.ConfigEditor;
import com.dorromex.config.SDKConfigEditor;
import com.dorromex.tappoint.model.ConsentStatus;

/** Decorator of ConfigEditor for editing consent-specific to SDK */
class ConsentEditor extends ConfigEditorDecorator {

    private ConsentManager consentManager;
    private ConsentStatus status;

    ConsentEditor(final ConfigEditor configEditor, final ConsentManager consentManager) {
        super(configEditor);
        this.consentManager = consentManager;
    }

    @Override
    public SDKConfigEditor setConsentStatus(ConsentStatus status) {
        this.status = status;
        return this;
    }

    @Override
    public void commit() {
        if (this.status != null) {
            consentManager.send(this.status);
            status = null;
        }
        super.commit();
    }

}
