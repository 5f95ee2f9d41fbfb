/*
 * Binds LocationList items to Android's built-in one-line row layout; ArrayAdapter writes each
 * item's toString(), the inherited title, into its row.
 */
package com.valletia.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.valletia.aqi.LocationList;

import java.util.List;

/**
 * Lists a city's locations, one row per location.
 */
public class LocationAdapter extends ArrayAdapter<LocationList> {

    public LocationAdapter(Context context, List<LocationList> locations) {
        super(context, android.R.layout.simple_list_item_1, locations);
    }
}
