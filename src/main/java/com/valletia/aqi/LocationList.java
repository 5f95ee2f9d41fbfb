package com.valletia.aqi;

/**
 * One location of the AQI API's "get_location_by_city" reply, filled by Gson. Like a city, it has
 * an id and a title.
 */
public class LocationList extends CityList {
}
