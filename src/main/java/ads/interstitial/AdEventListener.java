/*
 * Callbacks for reporting messages and following activity lifecycle stages.
 */
package ads.interstitial;

public interface AdEventListener {

    void report(final String message);

    void onStart();

    void onStop();

    void onPause();

    void onResume();

    void onDestroy();
}
