/*
 * Shows air-quality and weather readings for a city the user picks, and lets them narrow the
 * readings to a location within that city. Creating the view starts a one-second clock and
 * requests the city list. Its reply fills the searchable spinner, and picking a city starts both a
 * weather lookup and a location request. The location reply either goes straight to a city-level
 * indicator request or also opens an action sheet, and a choice there requests indicators for that
 * location. Every APIcall reply returns through apiCallResponse, routed by the method name sent
 * with the request. Those handlers share pos, cityNames and locNames.
 */
package com.valletia.aqi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.actionsheet.ActionSheet;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valletia.adapter.LocationAdapter;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import libs.mjn.prettydialog.PrettyDialog;
import libs.mjn.prettydialog.PrettyDialogCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class HomeFragment extends ParentFragment implements View.OnClickListener, ActionSheet.ActionSheetListener {
    /**
     * Endpoint for the city list; its reply is tagged "city" and fills the spinner.
     */
    public static final String city = " http://203.0.113.10/air_quality_indicator/api/cities";
    public static String indicators = "";

    public MainActivity activity;
    private Typeface weatherFont;

    private TextView cityName;
    private TextView dateTime;
    private TextView aqiValue;
    private TextView aqiStatus;
    private TextView tempValue;
    private TextView windDirection;
    private TextView currentTime;
    private ImageView weatherImg;
    private ImageView wearMask;
    private ImageView wearGlasses;
    private ImageView stayIndoor;
    private ImageView stayHydrated;
    private ImageView more;
    LocationAdapter adapter;
    CityList cityList;
    Runnable runnable;
    private SearchableSpinner listofcity;
    ListPopupWindow listPopupWindow;

    public String indicator = " http://203.0.113.10/air_quality_indicator/api/indicators_by_city/";
    /**
     * Created with the fragment, so its posts run on the thread that built the fragment.
     * updateWeatherData uses it to return from a worker thread before touching views.
     */
    private Handler mHandler = new Handler();
    boolean mStopHandler = false;
    /**
     * Backs the spinner, so a spinner position is also an index into this list; pos points into
     * it.
     */
    ArrayList<CityList> cityNames = new ArrayList<>();
    /**
     * Holds the locations from the latest location reply, in reply order, so an action-sheet
     * button index is also an index here.
     */
    ArrayList<LocationList> locNames = new ArrayList<>();



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means this fragment can only be attached to a MainActivity; any other activity
        // throws ClassCastException here.
        this.activity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_home2, container, false);
        listofcity = rootView.findViewById(R.id.citylist);
        cityName = rootView.findViewById(R.id.cityName);
        dateTime = rootView.findViewById(R.id.dateTime);
        aqiValue = rootView.findViewById(R.id.aqiValue);
        aqiStatus = rootView.findViewById(R.id.aqiStatus);
        tempValue = rootView.findViewById(R.id.tempValue);
        windDirection = rootView.findViewById(R.id.windDirection);
        currentTime = rootView.findViewById(R.id.currentTime);
        weatherImg = rootView.findViewById(R.id.weatherImg);
        wearMask = rootView.findViewById(R.id.wearMask);
        wearGlasses = rootView.findViewById(R.id.wearGlasses);
        stayIndoor = rootView.findViewById(R.id.stayIndoor);
        stayHydrated = rootView.findViewById(R.id.stayHydrated);
        more = rootView.findViewById(R.id.more);


        listofcity.setTitle("Select City");


        listofcity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
             // pos is shared with getLocation, the location handler and onOtherButtonClick. A
             // later selection changes the city that any reply still in flight builds its next
             // request from.
             pos = position;
                // The weather lookup runs on its own thread, while getLocation starts a separate
                // APIcall, so the two replies can arrive in either order.
                updateWeatherData(cityNames.get(pos).getTitle()+",Pakistan");
                getLocation();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A recreated view replaces the clock of the previous one instead of adding a second.
        mHandler.removeCallbacks(runnable);
        runnable = new Runnable() {
            @Override
            public void run() {
                // Re-posting before formatting keeps the tick going every second until onDetach
                // sets mStopHandler.
                if (!mStopHandler) {
                    mHandler.postDelayed(this, 1000);


                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

                    // set the current time (as String) to your TextView
                    currentTime.setText(sdf.format(Calendar.getInstance().getTime()));

                    // The date line is rewritten on every tick as well, so it rolls over at
                    // midnight without any other trigger.
                    dateTime.setText(new SimpleDateFormat("EEE, d MMM yyyy")
                            .format(Calendar.getInstance().getTime()));

                }
            }
        };


        // APIcall takes the URL first and the method name second; the name comes back unchanged to
        // pick the case in apiCallResponse.
        String key[] = {city, "city"};

        new APIcall().execute(key);

        // The first tick runs at once, so the time shows before a full second passes.
        mHandler.post(runnable);

        wearMask.setOnClickListener(this);
        wearGlasses.setOnClickListener(this);
        stayIndoor.setOnClickListener(this);
        stayHydrated.setOnClickListener(this);
        more.setOnClickListener(this);



        return rootView;
    }

   /**
    * Requests the locations of the city at pos, tagged "location". Any exception while building
    * the request is printed, and no request is sent.
    */
   public void getLocation(){
       try{
           String key[] = {"http://203.0.113.10/air_quality_indicator/api/get_location_by_city/" + cityNames.get(pos).getId(),
                   "location"};

           new APIcall().execute(key);
       }catch(Exception e) {
           e.printStackTrace();
       }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weatherFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/weather.ttf");

    }


    private void setSpinnerError(Spinner spinner, String error) {
        View selectedView = spinner.getSelectedView();
        if (selectedView != null && selectedView instanceof TextView) {
            spinner.requestFocus();
            TextView selectedTextView = (TextView) selectedView;
            selectedTextView.setError("error"); // any name of the error will do
            selectedTextView.setTextColor(Color.RED); //text color in which you want your error message to be displayed
            selectedTextView.setText(error); // actual error message
            spinner.performClick(); // to open the spinner list if error is found.

        }
    }


    @Override
    public void apiCallResponse(String response, String apiMethodName) {

        // Every reply, including the city and location ones, first clears the indicator text and
        // restores the plain mask and glasses icons.
        windDirection.setText("");
        aqiStatus.setText("");
        aqiValue.setText("");
        wearMask.setImageResource(R.drawable.mask);
        wearGlasses.setImageResource(R.drawable.glasses);

        JSONObject jsonObject;


        // APIcall puts this text in place of the body when the request throws, so a substring test
        // is enough to tell failures apart.
        if (response.contains("Something went wrong")) {
            Toast.makeText(getActivity(), response, Toast.LENGTH_LONG).show();

        } else {

            switch (apiMethodName) {

                case "indicator":

                    try {
                        jsonObject = new JSONObject(response);
                        // Only a status containing "success" is read; any other status shows the
                        // server's message field at the else branch.
                        if (jsonObject.getString("status").contains("success")) {

                            JSONArray ja_data = new JSONArray(jsonObject.getString("data"));

                                // Only the first element of data is used. An empty array makes
                                // get(0) throw, which the catch below logs.
                                JSONObject data_object1 = new JSONObject(ja_data.get(0).toString());
                                aqiValue.setText("USAQI Value: " + data_object1.getString("aqi_value"));
                                aqiStatus.setText(data_object1.getString("aqi_status"));
                                windDirection.setText(data_object1.getString("wind_direction"));
                            // Kept for the "More" dialog in onClick, which shows the values from
                            // the latest indicator reply.
                            noValue = data_object1.getString("no");
                            no2Value = data_object1.getString("no2");
                            so2Value = data_object1.getString("so2");

                            // The value is parsed as an int, so a non-numeric value throws into
                            // the catch below. For example, 250 gives yellow icons, 350 gives red
                            // ones, and 150 or 200 take the else branch.
                            if(Integer.parseInt(data_object1.getString("aqi_value")) > 200 &&  Integer.parseInt(data_object1.getString("aqi_value")) <= 300) {
                                wearMask.setImageResource(R.drawable.mask_yellow);
                                wearMask.setEnabled(true);
                                wearMask.setClickable(true);
                                wearGlasses.setImageResource(R.drawable.glasses_yellow);
                                wearGlasses.setEnabled(true);
                                wearGlasses.setClickable(true);
                                stayIndoor.setImageResource(R.drawable.indoor);
                                stayIndoor.setEnabled(true);
                                stayIndoor.setClickable(true);
                                stayHydrated.setImageResource(R.drawable.hyd);
                                stayHydrated.setEnabled(true);
                                stayHydrated.setClickable(true);
                            }else if (Integer.parseInt(data_object1.getString("aqi_value")) > 300){
                                wearMask.setImageResource(R.drawable.mask_red);
                                wearMask.setEnabled(true);
                                wearMask.setClickable(true);
                                wearGlasses.setImageResource(R.drawable.glasses_red);
                                wearGlasses.setEnabled(true);
                                wearGlasses.setClickable(true);
                                stayIndoor.setImageResource(R.drawable.indoor);
                                stayIndoor.setEnabled(true);
                                stayIndoor.setClickable(true);
                                stayHydrated.setImageResource(R.drawable.hyd);
                                stayHydrated.setEnabled(true);
                                stayHydrated.setClickable(true);
                            }else {
                                wearMask.setEnabled(false);
                                wearMask.setClickable(false);
                                wearGlasses.setEnabled(false);
                                wearGlasses.setClickable(false);
                                stayIndoor.setEnabled(false);
                                stayIndoor.setClickable(false);
                                stayHydrated.setEnabled(false);
                                stayHydrated.setClickable(false);
                            }



                        } else {

                            Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        // Also covers the NumberFormatException from parseInt, so a bad reply only
                        // leaves the cleared fields empty.
                        Log.e("Response", "Indicator reply not shown", e);

                    }

                    break;

                case "city":

                    // The list is emptied before parsing, so a reply that fails to parse leaves it
                    // empty rather than holding old cities.
                    cityNames.clear();
                    wearMask.setImageResource(R.drawable.mask);
                    wearGlasses.setImageResource(R.drawable.glasses);

                    try {
                        jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").contains("success")) {

                            JSONArray ja_data = new JSONArray(jsonObject.getString("data"));
                            // The anonymous TypeToken subclass keeps the generic element type, so
                            // Gson builds CityList objects instead of maps.
                            Type type = new TypeToken<ArrayList<CityList>>() {
                            }.getType();
                            ArrayList<CityList> cities = new Gson().fromJson(ja_data.toString(), type);
                            cityNames.addAll(cities);

                            // ArrayAdapter shows each CityList through its toString() in the
                            // city_list layout.
                            ArrayAdapter<CityList> adapter = new ArrayAdapter<CityList>(getActivity(), R.layout.city_list, cityNames);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                            listofcity.setAdapter(adapter);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;


                case "location":

                    locNames.clear();

                    try {
                        jsonObject = new JSONObject(response);

                        // The whole reply text is searched for "No record found". In that case
                        // there is no location list, and the city-level indicators are requested
                        // straight away.
                        if(jsonObject.toString().contains("No record found")){
                            String key[] = {"http://203.0.113.10/air_quality_indicator/api/indicators_by_city/" + cityNames.get(pos).getId(),
                                    "indicator"};

                            new APIcall().execute(key);

                        }else {
                            JSONArray ja_data = new JSONArray(jsonObject.getString("data"));
                            Type type = new TypeToken<ArrayList<LocationList>>() {
                            }.getType();
                            ArrayList<LocationList> locations = new Gson().fromJson(ja_data.toString(), type);
                            locNames.addAll(locations);
                            // Titles are copied in reply order, matching locNames, which is what
                            // lets onOtherButtonClick use the button index on locNames.
                            String s_loc[] = new String[ja_data.length()];
                            String s_loc_id[] = new String[ja_data.length()];
                            for (int i = 0; i < ja_data.length(); i++) {
                                s_loc[i] = ja_data.getJSONObject(i).getString("title");
                                s_loc_id[i] = ja_data.getJSONObject(i).getString("id");
                            }

                            // This fragment is the listener, so tapping a title calls
                            // onOtherButtonClick with that title's index.
                            ActionSheet.createBuilder(getActivity(), getFragmentManager())
                                    .setCancelButtonTitle("Cancel")
                                    .setOtherButtonTitles(
                                            s_loc)
                                    .setCancelableOnTouchOutside(true).setListener(this).show();

                          // City-level indicators are fetched while the sheet is still open;
                          // choosing a location later replaces them with that location's values.
                          String key[] = {"http://203.0.113.10/air_quality_indicator/api/indicators_by_city/" + cityNames.get(pos).getId(),
                                    "indicator"};

                            new APIcall().execute(key);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

            }

        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the pending clock tick; the flag keeps a tick already running from re-posting.
        mStopHandler = true;
        // Together with the flag, this also stops any tick already queued.
        mHandler.removeCallbacks(runnable);

    }

    /**
     * Runs RemoteFetch.getJSON on a new thread and posts the outcome through mHandler, because
     * views may only be changed on the main thread. A null result shows a toast, and any exception
     * is dropped without a message.
     */
    private void updateWeatherData(final String city) {
        new Thread() {
            public void run() {
                try {
                    final JSONObject json = RemoteFetch.getJSON(getActivity(), city);
                    if (json == null) {
                        mHandler.post(new Runnable() {
                            public void run() {
                                Toast.makeText(activity, "Place not found!",  Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        mHandler.post(new Runnable() {
                            public void run() {
                                renderWeather(json);
                            }
                        });
                    }
                } catch (Exception e) {
                    // weather lookup failures are ignored
                }
            }
        }.start();
    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    private void renderWeather(JSONObject json) {
        try {
            // Locale.US keeps the upper-casing the same on every device locale, e.g. "karachi"
            // becomes "KARACHI" followed by a comma and the value of sys.country.
            cityName.setText(json.getString("name").toUpperCase(Locale.US) +
                    ", " +
                    json.getJSONObject("sys").getString("country"));


            JSONObject details = json.getJSONArray("weather").getJSONObject(0);
            JSONObject main = json.getJSONObject("main");
            // Two decimals in the default locale, then 0x2103, the degree Celsius sign, e.g.
            // 31.456 becomes "31.46 ℃".
            tempValue.setText(String.format("%.2f", main.getDouble("temp")) + " "+ (char) 0x2103);

            // The times are multiplied by 1000 so they compare with Date.getTime(), which is in
            // milliseconds.
            setWeatherIcon(details.getInt("id"),
                    json.getJSONObject("sys").getLong("sunrise") * 1000,
                    json.getJSONObject("sys").getLong("sunset") * 1000);

        } catch (Exception e) {
            // Fields set before the missing one stay on screen; for example, the city name stays
            // even if main is missing.
            Log.e("SimpleWeather", "One or more fields not found in the JSON data");
        }

    }

    private void setWeatherIcon(int actualId, long sunrise, long sunset) {
        // Codes are grouped by hundreds, e.g. 501 gives 5 (rainy) and 803 gives 8 (cloudy). Code
        // 800 alone is split into day and night. Groups not listed below leave the image
        // unchanged.
        int id = actualId / 100;
        if (actualId == 800) {
            long currentTime = new Date().getTime();
            // Counts as day from sunrise up to, but not including, sunset.
            if(currentTime>=sunrise && currentTime<sunset) {
                weatherImg.setImageResource(R.drawable.weather_sunny);
            } else {
                weatherImg.setImageResource(R.drawable.weather_clear_night);
            }
        } else {
            switch (id) {
                case 2:
                    weatherImg.setImageResource(R.drawable.weather_thunder);
                    break;
                case 3: weatherImg.setImageResource(R.drawable.weather_drizzle);
                    break;
                case 5:
                    weatherImg.setImageResource(R.drawable.weather_rainy);
                    break;
                case 6:weatherImg.setImageResource(R.drawable.weather_snowy);
                    break;
                case 7:weatherImg.setImageResource(R.drawable.weather_foggy);
                    break;
                case 8:weatherImg.setImageResource(R.drawable.weather_cloudy);
                    break;
            }
        }

    }

    String noValue;
    String no2Value;
    String so2Value;
    @Override
    public void onClick(View view) {

        // If the view is none of the cases below, the dialog opens with an empty title and message
        // and icon id 0.
        String message="", title="";
        int iconResourceId = 0;

        Spanned noLabel = Html.fromHtml("<b><font color='#0b9444'>NO :  </font> </b> ");
        Spanned no2Label =  Html.fromHtml("<font color='#00000'>NO2 :  </font>");

        Spanned so2Label = Html.fromHtml("<b><font color='#0b9444'>SO2 :  </font> </b>");
        // Concatenating a Spanned with a String uses its toString(), so the HTML styling is
        // dropped and only the label text remains. Before any indicator reply, the values are
        // null and become the text "null".
        String s = noLabel + noValue + "\n" + no2Label + no2Value + "\n" + so2Label + so2Value + "\n";



        switch (view.getId()){
            case R.id.wearMask:
                iconResourceId = R.drawable.mask_icon;
                title = "Wear Mask";
                message = "Stay save from Pollution";
                break;
           case R.id.wearGlasses:
                iconResourceId = R.drawable.glasses_icon;
                title = "Wear Glasses";
                message = "To Protect your Eyes";
                break;

            case R.id.stayIndoor:
                iconResourceId = R.drawable.indoor_icon;
               title = "Stay Indoor";
               message = "Prevent yourself from Pollution";
                break;

            case R.id.stayHydrated:
                iconResourceId = R.drawable.hyd_icon;
                title = "Stay Hydrated";
                message = "Drink Plenty of Water";
                break;
            // Only "More" shows the pollutant values kept from the last indicator reply.
            case R.id.more:
                iconResourceId = R.drawable.more_icon;
                title = "More";
                message = s;
                break;



        }

        // The OK button and a tap outside both close the dialog; nothing else happens on close.
        final PrettyDialog prettyDialog = new PrettyDialog(getActivity());
        prettyDialog.setTitle(title)
                .setMessage(message)
                .setIcon(iconResourceId)
                .setIconTint(R.color.colorPrimary)
                .addButton(
                        "OK",
                        R.color.white,
                        R.color.colorPrimary,
                        new PrettyDialogCallback() {
                            @Override
                            public void onClick() {
                                // Dismiss
                                prettyDialog.dismiss();
                            }
                        });
                prettyDialog.setCancelable(true);
        prettyDialog.show();

    }


    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    int pos;

    @SuppressLint("WrongConstant")
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {

        // With no stored locations, the city-level indicators are requested again.
        if (locNames.size()==0){

            String key[] = {"http://203.0.113.10/air_quality_indicator/api/indicators_by_city/" + cityNames.get(pos).getId(),
                    "indicator"};

            new APIcall().execute(key);

        }else {
            cityName.setText(locNames.get(index).getTitle()+","+cityNames.get(pos).getTitle()+",Pakistan" );


            // The location id is appended as an extra path segment after the city id, so the reply
            // holds that location's readings.
            String key[] = {"http://203.0.113.10/air_quality_indicator/api/indicators_by_city/" + cityNames.get(pos).getId() + "/" + locNames.get(index).getId(),
                    "indicator"};

            new APIcall().execute(key);
        }

    }
}
