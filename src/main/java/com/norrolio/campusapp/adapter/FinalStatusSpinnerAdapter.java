package com.norrolio.campusapp.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Spinner adapter whose last item is a hint: it is not offered in the list, but
 * setSelection(getCount()) still shows it.
 */
public class FinalStatusSpinnerAdapter extends ArrayAdapter<String> {

    public FinalStatusSpinnerAdapter(Context context, List<String> statusList) {
        super(context, android.R.layout.simple_spinner_item, statusList);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public int getCount() {
        return super.getCount() - 1;
    }
}
