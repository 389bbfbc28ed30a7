/*
 * Describes a helper that names the columns to query and turns a cursor's rows into triggers of
 * type T.
 */
package com.dorromex.trigger.ble.model;

import android.database.Cursor;

import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public interface IDatastoreQueryHelper<T extends AbstractBleTrigger> {
    String[] getColumns();

    List<T> getTriggers(Cursor cursor);
}
