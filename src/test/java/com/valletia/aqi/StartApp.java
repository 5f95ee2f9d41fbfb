package com.valletia.aqi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Starts the app the way its launcher does, with the stand-in server answering, lets it run for a
 * few seconds, then prints what the screen shows and writes target/screen.png. Run it with
 * mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        HttpServer server = StandInServer.start(Integer.getInteger("http.proxyPort"));
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Each round sleeps 60 ms of real time, so server threads can answer, and moves the
            // looper clock 100 ms. Over 50 rounds that is about 3 s of waiting and 5 s of app
            // time.
            for (int i = 0; i < 50; i++) {
                Thread.sleep(60);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            View screen = activity.getWindow().getDecorView();
            print(screen);
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("dialog: " + Screen.texts(dialog.getWindow().getDecorView()));
            }
            // The decor view must have been laid out, because Bitmap.createBitmap throws on a zero
            // width or height.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The path is relative to the working directory, so target must already exist there or
            // the stream cannot be opened.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/screen.png");
        } finally {
            // The server is stopped even when a step above throws, freeing the port for the next
            // run.
            server.stop(0);
        }
    }

    private static void print(View view) throws IllegalAccessException {
        // Views without an id print an empty name. Buttons are TextViews, so their labels are
        // printed too.
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        if (view instanceof TextView) {
            System.out.println(id + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView) {
            ImageView image = (ImageView) view;
            System.out.println(id + ": image " + (image.getDrawable() == null ? "none" : drawableName(image))
                    + (view.isEnabled() ? "" : " (disabled)"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static String drawableName(ImageView view) throws IllegalAccessException {
        // getInt(null) reads each static resource id. Drawables that are not bitmaps, such as
        // vectors or shapes, never match in Screen.shows and end up as "other".
        for (Field field : R.drawable.class.getFields()) {
            if (Screen.shows(view, field.getInt(null))) {
                return field.getName();
            }
        }
        return "other";
    }
}
