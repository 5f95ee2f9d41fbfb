package com.valletia.aqi;

/**
 * One location of the AQI API's "get_location_by_city" reply, filled by Gson.
 */
public class LocationList {

    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
