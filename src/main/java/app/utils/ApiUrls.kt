package app.utils

import com.teldera.buslondon.R
import com.teldera.buslondon.library.BusLondonApplication

object ApiUrls {

    /** 1 is the production server, any other value the staging one (set by the About screen). */
    @JvmField
    var server = 1
    /**
     * Read once, when the object is first touched, so the application context must already exist
     * by then.
     */
    private var serverUrl = BusLondonApplication.getAppContext().getString(R.string.server_url)
    private var cid = BusLondonApplication.getAppContext().getString(R.string.cid)

    var baseUrl = serverUrl + "?cid=" + cid

    @JvmField
    var extraParams = ""

    fun resolveBaseUrl(): String {
        baseUrl = if (server == 1)
            baseUrl.replace("sps-stg.", "sps.")
        else
            baseUrl.replace("sps.", "sps-stg.")
        return baseUrl
    }

    fun departuresUrl(args: String): String {

        // The millisecond ts value makes each departures URL differ from the previous one.
        return resolveBaseUrl() + BusLondonApplication.getAppContext().getString(R.string.departures, args) + "&ts=" + System.currentTimeMillis() + extraParams
    }

    fun journeyPlannerUrl(arg1: String, arg2: String, arg3: String, arg4: String): String {

        return resolveBaseUrl() + BusLondonApplication.getAppContext().getString(R.string.journey_planner_v7, arg1, arg2, arg3, arg4) + extraParams
    }

    fun liveLocationSearchUrl(arg1: String, arg2: String, arg3: String): String {

        return resolveBaseUrl() + BusLondonApplication.getAppContext().getString(R.string.live_location_search, arg1, arg2, arg3) + extraParams
    }

    fun liveRemoteRoutesUrl(arg1: String, arg2: String, arg3: String): String {

        return resolveBaseUrl() + BusLondonApplication.getAppContext().getString(R.string.live_remote_routes, arg1, arg2, arg3) + "&ts=" + System.currentTimeMillis() + extraParams
    }

    fun registerUrl(): String {
        return resolveBaseUrl() + BusLondonApplication.getAppContext().getString(R.string.params_register) + extraParams
    }

    fun remoteRoutesUrl(arg1: String): String {
        return resolveBaseUrl() + BusLondonApplication.getAppContext().getString(R.string.remote_routes, arg1) + extraParams
    }

    fun stopsRoutesSearchUrl(arg1: String, arg2: String): String {

        // arg2 goes in verbatim as the sessionid value, after the formatted search path.
        return resolveBaseUrl() + BusLondonApplication.getAppContext().getString(R.string.stops_routes_search, arg1) + "&sessionid=" + arg2 + extraParams
    }

    fun stopCodeSearchUrl(args: String): String {

        return resolveBaseUrl() + BusLondonApplication.getAppContext().getString(R.string.stop_code_search, args) + extraParams
    }

    fun stopTimetablesUrl(arg1: String, arg2: String): String {
        return resolveBaseUrl() + BusLondonApplication.getAppContext().getString(R.string.stop_timetables, arg1, arg2) + "&ts=" + System.currentTimeMillis() + extraParams
    }
}
