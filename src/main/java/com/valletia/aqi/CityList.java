package com.valletia.aqi;

/**
 * One city of the AQI API's "cities" reply, filled by Gson. The spinner shows toString().
 */
public class CityList {

    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return title;
    }
}
