// Stand-in for the legacy Google Places GeoDataClient (play-services-places). Google's place
// service can't be reached here, so getPlaceById answers from the places a run has given
// (StandInPlaceData.put, e.g. from the stand-in server's data or a test); an id it doesn't hold
// fails the Task with an ApiException, as the real service does for an unknown id.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;

public class GeoDataClient {

    GeoDataClient() {
    }

    public Task<PlaceBufferResponse> getPlaceById(String... placeIds) {
        TaskCompletionSource<PlaceBufferResponse> source = new TaskCompletionSource<>();
        List<Place> places = new ArrayList<>();
        for (String placeId : placeIds) {
            Place place = StandInPlaceData.get(placeId);
            if (place == null) {
                source.setException(new ApiException(new Status(CommonStatusCodes.ERROR, "NOT_FOUND: " + placeId)));
                return source.getTask();
            }
            places.add(place);
        }
        source.setResult(new PlaceBufferResponse(places));
        return source.getTask();
    }
}
