package ads.interstitial;

/**
 * A listener to an advert. It declares no callbacks, so an implementation such as
 * DefaultAdvertListener has nothing to override.
 */
public interface AdvertListener {
}
