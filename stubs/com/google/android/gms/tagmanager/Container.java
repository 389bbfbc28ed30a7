// Stand-in for Google Tag Manager's Container (legacy play-services-tagmanager): a set of tag
// values looked up by key.
package com.google.android.gms.tagmanager;

public interface Container {
    String getString(String key);
}
