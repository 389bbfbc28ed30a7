// Stand-in for Google Play services' MapView (play-services-maps): a plain FrameLayout that draws
// no map. From onCreate until onDestroy it holds one stand-in GoogleMap, which getMapAsync hands
// to its callbacks on the main thread.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap(this);
        }
        mainHandler.post(this::deliver);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        waiting.add(callback);
        if (map != null) {
            mainHandler.post(this::deliver);
        }
    }

    private void deliver() {
        while (map != null && !waiting.isEmpty()) {
            waiting.remove(0).onMapReady(map);
        }
    }

    // Start, resume, pause and stop change nothing: the stand-in map has no tiles or sensors.
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        map = null;
        waiting.clear();
    }
}
