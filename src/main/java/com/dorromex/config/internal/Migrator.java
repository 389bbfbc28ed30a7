/*
 * Declares one migration step: given a context, the current config and an editor, it returns a
 * ConfigEditor.
 */
package com.dorromex.config.internal;

import android.content.Context;

import com.dorromex.config.ConfigEditor;
import com.dorromex.config.TappointConfig;

interface Migrator {

    ConfigEditor migrate(Context context, TappointConfig config, ConfigEditor editor);
}
