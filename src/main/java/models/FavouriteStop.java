package models;

/**
 * A bookmarked stop, saved by FavouriteManager under stop_atco, stop_name, stop_indicator and
 * custom_name.
 */
public class FavouriteStop {

    public String atco;
    public String stopName;
    public String indicator;
    public String customName;
    public String notification = "";

    public FavouriteStop(String atco, String stopName, String indicator, String customName) {
        this.atco = atco;
        this.stopName = stopName;
        this.indicator = indicator;
        this.customName = customName;
    }

    /** The name the user gave the stop, else its own name. */
    public String getName() {
        return customName != null && customName.length() > 0 ? customName : stopName;
    }

    /** The stop's own name with its letter, e.g. "Oxford Circus (A)". */
    public String getFriendlyName() {
        return indicator != null && indicator.length() > 0 ? stopName + " (" + indicator + ")" : stopName;
    }
}
