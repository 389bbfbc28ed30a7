package com.dorromex.dependency;

import android.util.SparseArray;

import dagger.ObjectGraph;

/**
 * Process-wide store of object graphs keyed by int id. All access is synchronized. Adding an
 * existing id replaces its graph, and an unknown id returns null.
 */
public class ObjectGraphRepository {

    private static ObjectGraphRepository INSTANCE = new ObjectGraphRepository();

    public static final int USER_GRAPH_ID_BASE = 10000;

    private SparseArray<ObjectGraph> mGraphs;

    public static synchronized ObjectGraphRepository getInstance() {
        return INSTANCE;
    }

    private ObjectGraphRepository() {
        mGraphs = new SparseArray<>();
    }

    public synchronized void add(int id, ObjectGraph graph) {
        mGraphs.put(id, graph);
    }

    public synchronized ObjectGraph get(int id) {
        return mGraphs.get(id);
    }

}
