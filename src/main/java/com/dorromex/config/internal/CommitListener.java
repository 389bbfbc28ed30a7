/*
 * Callback given to SharedPrefsEditor; ConfigManagerImpl's implementation hands the manager to the
 * config subject.
 */
package com.dorromex.config.internal;

interface CommitListener {

    void onCommit();

}
