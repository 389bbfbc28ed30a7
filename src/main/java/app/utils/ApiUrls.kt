/*
 * Builds the request URLs for each backend endpoint. Every builder starts from resolveBaseUrl,
 * appends a path formatted from a string resource, and ends with extraParams. Changing server or
 * extraParams affects every URL built after the change. The departures, live remote routes and
 * stop timetables URLs also carry a ts query value taken from the current time.
 */
package app.utils

import com.teldera.buslondon.R
import com.teldera.buslondon.library.BusLondonApplication

object ApiUrls {

    /** 1 is the production server, any other value the staging one (set by the About screen). */
    @JvmField
    var server = 1
    /**
     * The server URL and cid are read from resources only once, when the object is first used.
     */
    private var serverUrl = BusLondonApplication.getAppContext().getString(R.string.server_url)
    private var cid = BusLondonApplication.getAppContext().getString(R.string.cid)

    /**
     * Holds the host prefix together with the cid query; resolveBaseUrl overwrites it on each
     * call.
     */
    var baseUrl = serverUrl + "?cid=" + cid

    @JvmField
    var extraParams = ""

    fun resolveBaseUrl(): String {
        // The host is rewritten in place on each call, so a later change to server takes effect.
        // With server 2, "sps." becomes "sps-stg."; setting server back to 1 restores "sps.".
        baseUrl = if (server == 1)
            baseUrl.replace("sps-stg.", "sps.")
        else
            baseUrl.replace("sps.", "sps-stg.")
        return baseUrl
    }

    fun departuresUrl(args: String): String {

        // The ts value differs on each call, so two departures URLs built at different moments
        // never match. extraParams always comes last.
        return resolveBaseUrl() + BusLondonApplication.getAppContext().getString(R.string.departures, args) + "&ts=" + System.currentTimeMillis() + extraParams
    }

    fun journeyPlannerUrl(from: String, to: String, date: String, time: String): String {

        return resolveBaseUrl() + BusLondonApplication.getAppContext().getString(R.string.journey_planner_v7, from, to, date, time) + extraParams
    }

    fun liveLocationSearchUrl(term: String, lat: String, lon: String): String {

        return resolveBaseUrl() + BusLondonApplication.getAppContext().getString(R.string.live_location_search, term, lat, lon) + extraParams
    }

    fun liveRemoteRoutesUrl(routeId: String, atco: String, vehicle: String): String {

        return resolveBaseUrl() + BusLondonApplication.getAppContext().getString(R.string.live_remote_routes, routeId, atco, vehicle) + "&ts=" + System.currentTimeMillis() + extraParams
    }

    fun registerUrl(): String {
        return resolveBaseUrl() + BusLondonApplication.getAppContext().getString(R.string.params_register) + extraParams
    }

    fun remoteRoutesUrl(routeIds: String): String {
        return resolveBaseUrl() + BusLondonApplication.getAppContext().getString(R.string.remote_routes, routeIds) + extraParams
    }

    fun stopsRoutesSearchUrl(term: String, sessionId: String): String {

        // sessionId goes in verbatim as the sessionid value, after the formatted search path.
        return resolveBaseUrl() + BusLondonApplication.getAppContext().getString(R.string.stops_routes_search, term) + "&sessionid=" + sessionId + extraParams
    }

    fun stopCodeSearchUrl(args: String): String {

        return resolveBaseUrl() + BusLondonApplication.getAppContext().getString(R.string.stop_code_search, args) + extraParams
    }

    fun stopTimetablesUrl(atco: String, routeId: String): String {
        return resolveBaseUrl() + BusLondonApplication.getAppContext().getString(R.string.stop_timetables, atco, routeId) + "&ts=" + System.currentTimeMillis() + extraParams
    }
}
