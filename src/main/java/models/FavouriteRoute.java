package models;

/**
 * A bookmarked route direction, saved by FavouriteManager under mxd_route_id, route_number,
 * route_from_origin, route_towards_destination, route_has_same_destination and custom_name.
 * The bookmark list shows where it comes from only when another direction shares its number and
 * destination (hasSameDestination).
 */
public class FavouriteRoute {

    public String routeId;
    public String routeNumber;
    public String fromOrigin;
    public String towardsDestination;
    public boolean hasSameDestination;
    public String customName;
    public String notification = "";

    public String name;
    public String destination;
    public String fromName;
    public String toName;
    public boolean fromHidden;

    public FavouriteRoute(String routeId, String routeNumber, String fromOrigin, String towardsDestination,
                          boolean hasSameDestination, String customName) {
        this.routeId = routeId;
        this.routeNumber = routeNumber;
        this.fromOrigin = fromOrigin;
        this.towardsDestination = towardsDestination;
        this.hasSameDestination = hasSameDestination;
        this.customName = customName;
        this.name = routeNumber;
        this.destination = towardsDestination;
        this.fromName = fromOrigin;
        this.toName = towardsDestination;
        this.fromHidden = !hasSameDestination;
    }

    public FavouriteRoute(String routeId, String routeNumber, String fromOrigin, String towardsDestination, String customName) {
        this(routeId, routeNumber, fromOrigin, towardsDestination, false, customName);
    }
}
