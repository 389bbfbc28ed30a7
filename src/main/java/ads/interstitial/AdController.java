package ads.interstitial;

/**
 * Marks the owner of an InterstitialAdHolder (the InterstitialController), told how its ad went.
 */
public interface AdController {
}
