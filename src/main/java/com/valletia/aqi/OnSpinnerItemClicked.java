/*
 * Shows a long toast with the chosen item's text each time a spinner it is attached to reports a
 * selection, and does nothing when the selection is cleared.
 */
package com.valletia.aqi;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

public class OnSpinnerItemClicked implements AdapterView.OnItemSelectedListener {

        //  implement the two abstract methods for Spinner


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        Toast.makeText(parent.getContext(), "Clicked : " +
                parent.getItemAtPosition(position).toString(),Toast.LENGTH_LONG).show();
    }

    @Override
    public void onNothingSelected(AdapterView parent) {


    }
}
