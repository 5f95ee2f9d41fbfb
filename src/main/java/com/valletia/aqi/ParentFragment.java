/*
 * Base fragment holding helpers its subclasses share: keyboard hiding, a layout watcher that hides
 * a view while the soft keyboard is up, a background HTTP GET task, and a transparent progress
 * dialog. APIcall fetches a URL off the main thread and passes the body, together with a name the
 * caller chooses, to the abstract apiCallResponse on the main thread. Each subclass routes its
 * replies by that name.
 */
package com.valletia.aqi;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.wang.avi.AVLoadingIndicatorView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class ParentFragment extends Fragment {

    /**
     * Called when the fragment is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    public void hideKeyboard() {
        // Check if no view has focus:
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token to hide against, so nothing is done.
        View focusedView = getActivity().getCurrentFocus();
        if (focusedView != null) {
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    /**
     * Runs on every layout pass of rootView. For example, with a root height of 2000 and r.bottom
     * at 1200, the gap of 800 is over 300 (15%), so hideViewHere is gone. With r.bottom at 1900,
     * the gap of 100 shows it again.
     */
    public void myKeyboardObserver(final View rootView, final View hideViewHere) {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        //r will be populated with the coordinates of your view that area still visible.
                        rootView.getWindowVisibleDisplayFrame(r);
                        int screenHeight = rootView.getRootView().getHeight();
                        // r.bottom is the position above soft keypad or device button.
                        // if keypad is shown, the r.bottom is smaller than that before.
                        int keypadHeight = screenHeight - r.bottom;
                        Log.d("", "keypadHeight = " + keypadHeight);
                        if (keypadHeight > screenHeight * 0.15) {
                            // 0.15 ratio is perhaps enough to determine keypad height.

                            hideViewHere.setVisibility(View.GONE);
                            // keyboard is opened
                        } else {
                            hideViewHere.setVisibility(View.VISIBLE);

                            // keyboard is closed
                        }
                    }
                });
    }


    /**
     * Each instance keeps its own method name and body, and an AsyncTask instance runs once, so
     * every request needs a new APIcall.
     */
    public class APIcall extends AsyncTask<String, Void, String> {

        String apiMethodName;
        String server_response;
        @Override
        protected String doInBackground(String... strings) {
            try {
                URL url = new URL(strings[0]);
                // The name is read after the URL is built, so a malformed URL leaves apiMethodName
                // null, and no case in apiCallResponse's switch matches it.
                apiMethodName=strings[1];
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                int responseCode = urlConnection.getResponseCode();
                // Any status other than OK skips the read and leaves server_response null, and
                // that null is what onPostExecute passes on.
                if(responseCode == HttpURLConnection.HTTP_OK){
                    server_response = readStream(urlConnection.getInputStream());

                    Log.v("CatalogClient", server_response);
                }
                urlConnection.disconnect();

            } catch (Exception e) {
                // Any exception here, including a failed read, swaps the body for this text, which
                // apiCallResponse checks for.
                server_response = "Something went wrong! Please try again later";
            }
            return server_response;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);


            Log.e("Response", "" + server_response);
            try {
                // Exceptions thrown by the handler are logged here.
                apiCallResponse(s,apiMethodName);

            }catch (Exception e){
                Log.e("Response", "apiCallResponse failed for " + apiMethodName, e);
            }
        }

    }



    /**
     * Lines are joined without separators, so line breaks in the body are lost. A failed read is
     * thrown on, so a partial body is never returned.
     */
    private String readStream(InputStream in) throws IOException {

        StringBuilder sb = new StringBuilder();
        BufferedReader r = null;
        try {
             r = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = r.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (r != null) {
                try {
                    r.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * Subclasses get every APIcall result here, with apiName set to the second value passed to
     * execute.
     */
    public abstract void apiCallResponse(String response, String apiName);


    /**
     * Not cancelable by back press or an outside tap, so it stays until it is dismissed in code.
     */
    public class TransparentProgressDialog extends Dialog {

        Handler h;

        Context mCtx;

        TransparentProgressDialog(Context context) {
            super(context);

            // A transparent window background leaves only the loader from progress_dialog visible.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            h = new Handler();
            this.setTitle(null);
            this.setCancelable(false);
            this.setOnCancelListener(null);

            mCtx = context;

            setContentView(R.layout.progress_dialog);

            AVLoadingIndicatorView avi = findViewById(R.id.avi_loader);
            // getActivity() is the enclosing fragment's activity, not the context passed in, so
            // this must be built while that fragment is attached.
            avi.setIndicatorColor(ContextCompat.getColor(getActivity(),R.color.colorPrimaryDark));
        }

        @Override
        public void show() {
            super.show();
        }
    }

}
