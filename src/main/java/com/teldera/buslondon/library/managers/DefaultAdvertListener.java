/*
 * Adds no members to AdvertListener, so all of its behaviour comes from the interface itself.
 */
package com.teldera.buslondon.library.managers;

import ads.interstitial.AdvertListener;

public class DefaultAdvertListener implements AdvertListener {
}
