// Stand-in for the Presage (now Ogury) ad SDK's Advertiser: who an ad is for. No Presage ad is
// ever served here.
package io.presage.model;

public interface Advertiser {
    String getId();

    String getName();
}
