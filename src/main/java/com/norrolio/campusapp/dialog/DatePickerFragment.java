/*
 * Shows a calendar-style date picker dialog and reports the chosen date as text in
 * Constant.FILTER_DATE_FORMAT_MDY with the US locale. The date goes either to the static
 * DateChangeCallback, or, wrapped in an Intent with the view id, to the host activity's
 * OnDateChangeListener. newInstance packs the range bounds and view id into the arguments, and
 * onCreate reads them back depending on the host activity's type. onCreateDialog opens on today
 * and limits the picker to the initial bounds when both are present. Attaching to a host that does
 * not implement OnDateChangeListener throws.
 */
package com.norrolio.campusapp.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;

import com.norrolio.campusapp.activity.InterviewActivity;
import com.norrolio.campusapp.activity.RoundSelectionFilterActivity;
import com.norrolio.campusapp.callback.DateChangeCallback;
import com.norrolio.campusapp.utility.Constant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickerFragment extends DialogFragment {

    private OnDateChangeListener mListener;
    private Context context;
    private String selectedDate;
    private DatePickerDialog datePickerDialog;
    /**
     * Static, so every instance shares it: newFeedbackInstance sets it and newInstance clears it.
     * The most recent factory call decides where all pickers report.
     */
    private static DateChangeCallback dateChangeCallback;
    /**
     * Returned as EXTRA_VIEW_ID so one host can tell several date fields apart; it stays 0 when
     * onCreate reads no arguments.
     */
    private int viewId;


    DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // Only year, month and day are overwritten, so the formatted value keeps the current
            // time of day if the pattern includes it. monthOfYear is zero-based like
            // Calendar.MONTH, so the third month arrives as 2 and is set unchanged.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            SimpleDateFormat sdf = new SimpleDateFormat(Constant.FILTER_DATE_FORMAT_MDY, Locale.US);
            selectedDate = sdf.format(cal.getTime());

            // The Intent is built on every selection but only reaches the host in the listener
            // branch below.
            Intent intent = new Intent(Constant.ACTION_SELECTED_DATE);
            intent.putExtra(Constant.EXTRA_SELECTED_DATE, selectedDate);
            intent.putExtra(Constant.EXTRA_VIEW_ID, viewId);
            // A callback set through newFeedbackInstance wins over the host listener; newInstance
            // clears it, so the filter's pickers report to their host.
            if (dateChangeCallback != null) {
                dateChangeCallback.onDateChange(selectedDate);
            } else {
                mListener.onFragmentInteraction(intent);
            }

        }
    };
    private String fromDate;
    private String toDate;
    /**
     * Both are strings in FILTER_DATE_FORMAT_MDY; when both are non-null they become the picker's
     * minimum and maximum.
     */
    private String initFromDate;
    private String initToDate;

    public DatePickerFragment() {
    }

    public static DatePickerFragment newInstance(String fromDate, String toDate, int id, String initFromDate, String initToDate) {
        // Clearing the shared callback routes this picker's result to the host listener, as the
        // comment in onDateSet relies on.
        DatePickerFragment.dateChangeCallback = null;
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putString(Constant.EXTRA_FROM_DATE, fromDate);
        bundle.putString(Constant.EXTRA_INIT_FROM_DATE, initFromDate);
        bundle.putString(Constant.EXTRA_INIT_TO_DATE, initToDate);
        bundle.putString(Constant.EXTRA_TO_DATE, toDate);
        bundle.putInt(Constant.EXTRA_VIEW_ID, id);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static DatePickerFragment newFeedbackInstance(final DateChangeCallback dateChangeCallback, int calendarViewId) {
        // The returned fragment has no arguments, so onCreate reads nothing: viewId stays 0 and no
        // range limit is applied.
        DatePickerFragment.dateChangeCallback = dateChangeCallback;
        Intent data = new Intent();
        data.putExtra(Constant.EXTRA_VIEW_ID, calendarViewId);
        return new DatePickerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Arguments are read only for these two host types; InterviewActivity gets the view id
            // alone, so its picker has no range.
            if (getActivity() instanceof RoundSelectionFilterActivity) {
                fromDate = getArguments().getString(Constant.EXTRA_FROM_DATE);
                toDate = getArguments().getString(Constant.EXTRA_TO_DATE);
                initFromDate = getArguments().getString(Constant.EXTRA_INIT_FROM_DATE);
                initToDate = getArguments().getString(Constant.EXTRA_INIT_TO_DATE);
                viewId = getArguments().getInt(Constant.EXTRA_VIEW_ID);
            }else if(getActivity() instanceof InterviewActivity){
                viewId = getArguments().getInt(Constant.EXTRA_VIEW_ID);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog opens on today's date in the device's default time zone.
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        datePickerDialog = new DatePickerDialog(getActivity(),
                onDateSetListener, year, month, day);
        datePickerDialog.setTitle("");
        datePickerDialog.getDatePicker().setCalendarViewShown(true);
        datePickerDialog.getDatePicker().setSpinnersShown(false);

        // The range is applied only when both bounds exist; with either one null the picker is
        // unrestricted.
        if (initToDate != null && initFromDate != null) {
            datePickerDialog.getDatePicker().setMinDate(getMinMillies());
            datePickerDialog.getDatePicker().setMaxDate(getMaxMillies());
        }

        return datePickerDialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnDateChangeListener) {
            mListener = (OnDateChangeListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnDateChangeListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnDateChangeListener) {
            mListener = (OnDateChangeListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnDateChangeListener");
        }

    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the fragment from holding the activity after it detaches.
        mListener = null;
    }

    public interface OnDateChangeListener {
        void onFragmentInteraction(Intent intent);
    }

    private long getMinMillies() {
        // Parses with the same pattern used for the output, so bounds and selected dates share one
        // text format.
        SimpleDateFormat dateFormat = new SimpleDateFormat(Constant.FILTER_DATE_FORMAT_MDY, Locale.US);

        Date date = null;
        try {
            date = dateFormat.parse(initFromDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.getTimeInMillis();
    }

    private long getMaxMillies() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(Constant.FILTER_DATE_FORMAT_MDY, Locale.US);

        Date date = null;
        try {
            date = dateFormat.parse(initToDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.getTimeInMillis();
    }

}
