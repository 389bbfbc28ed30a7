/*
 * Maps Eddystone frame type values to the supported frame kinds.
 */
package com.dorromex.ble.model;

/**
 * Eddystone beacon Frames that are supported
 */
public enum EddystoneFrameProfile {
    UID(0x00),
    URL(0x10),
    TLM(0x20);

    private final int mProfileId;

    EddystoneFrameProfile(int profileId) {
        this.mProfileId = profileId;
    }

    public int getProfileId() {
        return mProfileId;
    }

    /**
     * Compares the value against each constant's id and returns null when none matches. For
     * example, 0x20 gives TLM while 0x30 gives null, so callers must check for null.
     */
    public static EddystoneFrameProfile getEddystoneFrameProfile(int profileId) {
        EddystoneFrameProfile profile = null;
        if (profileId == UID.getProfileId()) {
            profile = UID;
        } else if (profileId == TLM.getProfileId()) {
            profile = TLM;
        } else if (profileId == URL.getProfileId()) {
            profile = URL;
        }
        return profile;
    }
}
