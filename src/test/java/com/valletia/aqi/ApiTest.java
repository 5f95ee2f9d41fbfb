/*
 * Each test starts a local HTTP server on the port named by the http.proxyPort system property,
 * builds MainActivity with Robolectric, and waits in start until the first city's name and AQI
 * value are shown. The tests then check the city spinner, the weather, the location sheet, the
 * indicator bands and the advice dialogs against the replies that server computes. select clears
 * the AQI text before it changes the spinner, so a wait for the expected value cannot pass on the
 * previous city's text. Screen.waitFor keeps running the main looper so that network replies
 * delivered to it reach the views.
 */
package com.valletia.aqi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

/** The app started with the stand-in server answering: the city list, weather, locations and indicators. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    private HttpServer server;
    private MainActivity activity;
    private HomeFragment home;
    private Spinner cities;
    private TextView cityName;
    private TextView aqiValue;
    private ImageView[] advice;

    @Before
    public void start() throws Exception {
        // http.proxyPort must be set for the test run, because unboxing the null that
        // Integer.getInteger returns for a missing property throws a NullPointerException.
        server = StandInServer.start(Integer.getInteger("http.proxyPort"));
        // setup() runs the activity through create, start and resume, so HomeFragment is attached
        // and has made its first requests before the lookups below.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        cities = activity.findViewById(R.id.citylist);
        cityName = activity.findViewById(R.id.cityName);
        aqiValue = activity.findViewById(R.id.aqiValue);
        // The order fixes the indexes the tests use: 0 is the mask, 1 the glasses, 2 stay indoor
        // and 3 stay hydrated.
        advice = new ImageView[] {activity.findViewById(R.id.wearMask), activity.findViewById(R.id.wearGlasses),
                activity.findViewById(R.id.stayIndoor), activity.findViewById(R.id.stayHydrated)};
        // The first city's weather, and its indicators, after the location sheet has opened.
        Screen.waitFor(() -> cityName.length() > 0 && aqiValue.length() > 0);
    }

    @After
    public void stop() {
        // A delay of zero frees the port at once, so the next test's start can bind it again.
        server.stop(0);
    }

    /**
     * The caller passes the full expected label, such as "USAQI Value: 150". Clearing the text
     * first means the wait only ends once the newly selected city's reply has been written.
     */
    private void select(int position, String aqi) throws InterruptedException {
        aqiValue.setText("");
        cities.setSelection(position);
        Screen.waitFor(() -> aqiValue.getText().toString().equals(aqi));
    }

    @Test
    public void spinnerListsTheCitiesAndSelectsTheFirst() {
        assertEquals("Select City", cities.getPrompt());
        // There are four cities, and the first one, shown in the other tests as Lahore, is
        // selected when the screen starts.
        assertEquals(4, cities.getCount());
        assertEquals("Karachi", cities.getItemAtPosition(1).toString());
        assertEquals(0, cities.getSelectedItemPosition());
    }

    @Test
    public void weatherOfTheSelectedCity() throws Exception {
        TextView temperature = activity.findViewById(R.id.tempValue);
        ImageView weather = activity.findViewById(R.id.weatherImg);
        assertEquals("LAHORE, PK", cityName.getText().toString());
        // The temperature is shown with two decimals and the Celsius sign.
        assertEquals("24.50 \u2103", temperature.getText().toString());
        JSONObject sun = RemoteFetch.getJSON(activity, "Lahore,Pakistan").getJSONObject("sys");
        long now = System.currentTimeMillis();
        // The server's sunrise and sunset are epoch seconds, so they are multiplied by 1000 to
        // compare with milliseconds. The expected icon therefore depends on the time of day the
        // test runs.
        boolean day = now >= sun.getLong("sunrise") * 1000 && now < sun.getLong("sunset") * 1000;
        assertTrue(Screen.shows(weather, day ? R.drawable.weather_sunny : R.drawable.weather_clear_night));

        select(1, "USAQI Value: 150");
        // The city name is waited for separately, because the wait on the AQI value does not cover
        // the weather reply.
        Screen.waitFor(() -> cityName.getText().toString().equals("KARACHI, PK"));
        assertTrue(Screen.shows(weather, R.drawable.weather_cloudy));

        select(2, "USAQI Value: 270");
        // The third city has indicators, but its weather lookup fails, and the app shows this
        // toast.
        Screen.waitFor(() -> "Place not found!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void locationsOpenASheetOrGoStraightToTheCityIndicators() throws InterruptedException {
        AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(sheet.isShowing());
        assertArrayEquals(new CharSequence[] {"Gulberg", "Mall Road"}, shadowOf(sheet).getItems());
        assertEquals("Cancel", sheet.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The sheet lists the city's two locations, while the AQI shown is still the city's own
        // value.
        assertEquals("USAQI Value: 250", aqiValue.getText().toString());

        select(1, "USAQI Value: 150");
        // Karachi has no locations, so no new dialog is created and the latest one is still the
        // first city's sheet.
        assertSame(sheet, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void indicatorsSetTheLabelsAndTheAdviceIconsOfEachBand() throws InterruptedException {
        assertEquals("Very Unhealthy", ((TextView) activity.findViewById(R.id.aqiStatus)).getText().toString());
        assertEquals("North-East", ((TextView) activity.findViewById(R.id.windDirection)).getText().toString());
        assertTrue(Screen.shows(advice[0], R.drawable.mask_yellow));
        assertTrue(Screen.shows(advice[1], R.drawable.glasses_yellow));
        for (ImageView icon : advice) {
            assertTrue(icon.isEnabled());
        }

        // At 150 the mask shows its plain icon and all four advice icons are disabled, while at
        // 250 they are yellow and enabled.
        select(1, "USAQI Value: 150");
        assertTrue(Screen.shows(advice[0], R.drawable.mask));
        for (ImageView icon : advice) {
            assertFalse(icon.isEnabled());
        }

        // select is not used here because no AQI value will arrive. Since the test does not clear
        // the text, the empty value checked at the end shows that the app blanked the previous
        // "USAQI Value: 150".
        cities.setSelection(3);
        Screen.waitFor(() -> "No indicators found for this place".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", aqiValue.getText().toString());
    }

    @Test
    public void pickingALocationShowsItAndItsIndicators() throws InterruptedException {
        // Item 0 is Gulberg. Picking it asks for that location's indicators, 320, and shows its
        // full query as the city name.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Screen.waitFor(() -> aqiValue.getText().toString().equals("USAQI Value: 320"));
        assertEquals("Gulberg,Lahore,Pakistan", cityName.getText().toString());
        assertTrue(Screen.shows(advice[0], R.drawable.mask_red));
        assertTrue(Screen.shows(advice[1], R.drawable.glasses_red));

        // Without locations, a pick falls back to the city's indicators.
        select(1, "USAQI Value: 150");
        aqiValue.setText("");
        // Karachi, which has no locations, is selected at this point, so index 0 refers to no
        // location and the app shows the city's 150 again. The text is cleared just before, so the
        // wait proves that a new reply arrived.
        home.onOtherButtonClick(null, 0);
        Screen.waitFor(() -> aqiValue.getText().toString().equals("USAQI Value: 150"));
    }

    @Test
    public void adviceIconsOpenTheirDialogs() {
        int[][] icons = {{R.id.wearMask, R.drawable.mask_icon}, {R.id.wearGlasses, R.drawable.glasses_icon},
                {R.id.stayIndoor, R.drawable.indoor_icon}, {R.id.stayHydrated, R.drawable.hyd_icon},
                {R.id.more, R.drawable.more_icon}};
        String[][] shown = {{"Wear Mask", "Stay save from Pollution"}, {"Wear Glasses", "To Protect your Eyes"},
                {"Stay Indoor", "Prevent yourself from Pollution"}, {"Stay Hydrated", "Drink Plenty of Water"},
                {"More", "NO : 41\nNO2 : 62\nSO2 : 17\n"}};
        for (int i = 0; i < icons.length; i++) {
            activity.findViewById(icons[i][0]).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            List<String> texts = Screen.texts(dialog.getWindow().getDecorView());
            // Only the last three texts are compared: title, message and the OK button. The "More"
            // message lists the NO, NO2 and SO2 values of the first city's indicators.
            assertEquals(List.of(shown[i][0], shown[i][1], "OK"), texts.subList(texts.size() - 3, texts.size()));
            assertTrue(Screen.shows(Screen.views(dialog.getWindow().getDecorView(), ImageView.class).get(0), icons[i][1]));
            // The first Button in the dialog is OK, and clicking it must dismiss the dialog.
            Screen.views(dialog.getWindow().getDecorView(), Button.class).get(0).performClick();
            assertFalse(dialog.isShowing());
        }
    }
}
