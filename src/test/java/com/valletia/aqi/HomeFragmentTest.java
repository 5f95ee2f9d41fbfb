/*
 * No server is started here, so the app's requests fail. These tests check what works without
 * data: the fragment's views, the date and the ticking clock, the failure toast, and
 * ParentFragment's keyboard helpers and loading dialog. They also check the spinner-selection
 * listener. Each test builds a fresh MainActivity with Robolectric and looks up the HomeFragment
 * it placed in fragment_container.
 */
package com.valletia.aqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalTime;
import java.util.Date;

/** The app started with no server listening: the screen, the clock and ParentFragment's helpers. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private MainActivity activity;
    private HomeFragment home;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void startShowsHomeFragmentWithItsViews() {
        assertTrue(home.isResumed());
        for (int id : new int[] {R.id.citylist, R.id.cityName, R.id.dateTime, R.id.currentTime, R.id.aqiValue,
                R.id.aqiStatus, R.id.tempValue, R.id.windDirection, R.id.weatherImg, R.id.wearMask,
                R.id.wearGlasses, R.id.stayIndoor, R.id.stayHydrated, R.id.more}) {
            assertNotNull(home.getView().findViewById(id));
        }
    }

    @Test
    public void clockTicksEachSecondAndStopsOnDetach() {
        TextView time = activity.findViewById(R.id.currentTime);
        TextView date = activity.findViewById(R.id.dateTime);
        // The date uses the default locale's day and month names. The expected value is formatted
        // at check time, so a run that crosses midnight can fail here.
        assertEquals(new SimpleDateFormat("EEE, d MMM yyyy").format(new Date()), date.getText().toString());
        time.setText("");
        // idleFor moves Robolectric's looper clock forward one second, which runs the clock's next
        // tick. The time text must parse as a LocalTime such as 14:05:09.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long late = Math.abs(Duration.between(LocalTime.parse(time.getText()), LocalTime.now()).getSeconds());
        // The upper bound allows for midnight: a shown 23:59:59 against a current 00:00:00 gives
        // -86399 seconds, which is 86399 after abs.
        assertTrue(late <= 2 || late >= 86398);

        // commitNow removes and detaches the fragment synchronously, so the three idle seconds
        // that follow must run no tick that writes the time.
        activity.getSupportFragmentManager().beginTransaction().remove(home).commitNow();
        time.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("", time.getText().toString());
    }

    @Test
    public void networkFailureToasts() throws InterruptedException {
        Screen.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Something went wrong! Please try again later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hideKeyboardClosesItForTheFocusedView() {
        EditText field = new EditText(activity);
        ((ViewGroup) home.getView()).addView(field);
        InputMethodManager keyboard = activity.getSystemService(InputMethodManager.class);
        keyboard.showSoftInput(field, 0);
        home.hideKeyboard();
        // The field was only added and never focused, so hideKeyboard finds no view with focus and
        // leaves the keyboard shown.
        assertTrue("no view has focus", shadowOf(keyboard).isSoftInputVisible());

        field.requestFocus();
        // The shadow's current focus is set explicitly so that the activity reports the field as
        // focused to hideKeyboard.
        shadowOf(activity).setCurrentFocus(field);
        home.hideKeyboard();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void keyboardObserverHidesTheViewWhileTheKeyboardTakesOverFifteenPercent() {
        FrameLayout root = new FrameLayout(activity);
        View hidden = new View(activity);
        root.addView(hidden);
        home.myKeyboardObserver(root, hidden);
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);

        // Below the visible frame: 20% of the root's height, then about 9%.
        root.layout(0, 0, visible.right, visible.bottom * 5 / 4);
        // Dispatching the global layout event fires the listener that myKeyboardObserver
        // registered on the root's tree observer, which then compares the root's height with the
        // visible frame.
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.GONE, hidden.getVisibility());
        root.layout(0, 0, visible.right, visible.bottom * 11 / 10);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.VISIBLE, hidden.getVisibility());
    }

    @Test
    public void loadingDialogIsTransparentNotCancellableAndColoured() {
        // TransparentProgressDialog is an inner class of ParentFragment, so it is created through
        // the fragment instance.
        ParentFragment.TransparentProgressDialog dialog = home.new TransparentProgressDialog(activity);
        dialog.show();
        // After back is pressed the dialog must still be showing, which proves it cannot be
        // cancelled.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertEquals(Color.TRANSPARENT,
                ((ColorDrawable) dialog.getWindow().getDecorView().getBackground()).getColor());
        AVLoadingIndicatorView indicator = dialog.findViewById(R.id.avi_loader);
        assertEquals(ContextCompat.getColor(activity, R.color.colorPrimaryDark),
                indicator.getIndeterminateTintList().getDefaultColor());
    }

    @Test
    public void spinnerSelectionToastsTheItem() {
        Spinner spinner = new Spinner(activity);
        spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, new String[] {"Lahore"}));
        // The listener is called directly with a null view. It only needs the spinner's adapter
        // item at the given position, which it appends to "Clicked : ".
        new OnSpinnerItemClicked().onItemSelected(spinner, null, 0, 0);
        assertEquals("Clicked : Lahore", ShadowToast.getTextOfLatestToast());
    }
}
