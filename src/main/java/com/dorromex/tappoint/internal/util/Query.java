/*
 * Holds the five arguments of one ContentResolver call as a single value passed between methods.
 * The fields are final and set only by the constructor, which checks none of them, so any may be
 * null. The getters hand back the same references, so callers share the arrays.
 */
package com.dorromex.tappoint.internal.util;

import android.net.Uri;

/**
 * The arguments of one ContentResolver query or update, kept together.
 */
public class Query {

    private final Uri mUri;
    private final String[] mProjection;
    private final String mSelection;
    private final String[] mSelectionArgs;
    private final String mSortOrder;

    public Query(final Uri uri, final String[] projection, final String selection,
                 final String[] selectionArgs, final String sortOrder) {
        mUri = uri;
        mProjection = projection;
        mSelection = selection;
        mSelectionArgs = selectionArgs;
        mSortOrder = sortOrder;
    }

    public Uri getUri() {
        return mUri;
    }

    public String[] getProjection() {
        return mProjection;
    }

    public String getSelection() {
        return mSelection;
    }

    public String[] getSelectionArgs() {
        return mSelectionArgs;
    }

    public String getSortOrder() {
        return mSortOrder;
    }
}
