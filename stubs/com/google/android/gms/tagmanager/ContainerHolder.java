// Stand-in for Google Tag Manager's ContainerHolder (legacy play-services-tagmanager): hands out
// the Container of tag values most recently loaded.
package com.google.android.gms.tagmanager;

public interface ContainerHolder {
    Container getContainer();
}
