/*
 * Holds the INIT_NONE flag constant, whose value is zero.
 */
package ads.interstitial;

public class InitFlags {
    public static final int INIT_NONE = 0x0;
}
