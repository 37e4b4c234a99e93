/*
 * Lets the user narrow an event's round list by date range, final status and round choices, then
 * hands those choices back to the calling screen. onCreate reads the event, the optional round
 * details and the final-status string from the intent, and works out the event's full date range.
 * It then either builds the list at once or first fetches the process details. RoundFilterAdapter
 * shows one mixed list of event, final status and rounds, and picked dates reach that adapter
 * through onFragmentInteraction. Apply checks the chosen dates against the full range and returns
 * everything as an OK result, while the reset menu item restores the starting state.
 */
package com.norrolio.campusapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.norrolio.campusapp.R;
import com.norrolio.campusapp.adapter.RoundFilterAdapter;
import com.norrolio.campusapp.dialog.DatePickerFragment;
import com.norrolio.campusapp.model.FilterRoundDetails;
import com.norrolio.campusapp.model.eventModel.Event;
import com.norrolio.campusapp.model.processModel.Process;
import com.norrolio.campusapp.network.ApiHandler;
import com.norrolio.campusapp.utility.CampUtil;
import com.norrolio.campusapp.utility.Constant;
import com.norrolio.campusapp.utility.ErrorViewType;
import com.norrolio.campusapp.view.ErrorView;
import com.norrolio.commonslib.network.RequestComplete;
import com.norrolio.commonslib.network.ResponseObject;
import com.norrolio.commonslib.utils.AMLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Implements the date picker's listener so that a picked date can be forwarded to the adapter.
 */
public class RoundSelectionFilterActivity extends AppCompatActivity implements DatePickerFragment.OnDateChangeListener {

    private ListView listView;
    private Button applyButton;
    /**
     * The filtered from and to dates are kept on this object; init and reset write them, and Apply
     * reads them back.
     */
    private Event event;
    /**
     * Comes from the intent when the caller passed it, and is otherwise filled by the
     * process-details request; a null value sends onCreate down the network path.
     */
    private ArrayList<FilterRoundDetails> roundDetailsList;
    private ArrayList<Object> filterAdapterList;
    private RoundFilterAdapter roundFilterAdapter;
    /**
     * Set only on the network path, so when the rounds come from the intent the result carries a
     * null process.
     */
    private Process process;
    private String finalStatus;
    /**
     * The event's full range as formatted strings, serving as the default filter dates, the bounds
     * Apply checks against, and the values reset restores; they stay null if the event dates fail
     * to parse.
     */
    private String initFromDate;
    private String initToDate;
    private View viewContainer;
    private ErrorView errorView;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_round_selection_filter);

        setToolBar();
        init();

        // init must run first, because it fills roundDetailsList and the starting dates the
        // adapter is built with.
        if (roundDetailsList != null) {
            setupListView();
        } else {
            getEventRoundsFilterData();
        }

        setupListeners();
    }

    private void setToolBar() {
        Toolbar toolbar = ((Toolbar) findViewById(R.id.activity_round_selection_toolbar));
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            toolbar.setNavigationIcon(R.drawable.cross);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AMLog.d(" onClick() called with: v = [" + v + "]");
                    finish();
                    onBackPressed();
                }
            });
        }
    }

    private void init() {
        event = getIntent().getParcelableExtra(Constant.EVENT);
        roundDetailsList = getIntent().getParcelableArrayListExtra(Constant.FILTER_DATA);
        finalStatus = getIntent().getStringExtra(Constant.EXTRA_FINAL_STATUS_STRING);

        listView = ((ListView) findViewById(R.id.activity_round_selection_listview));
        applyButton = ((Button) findViewById(R.id.activity_round_selection_apply_btn));
        viewContainer = findViewById(R.id.activity_round_selection_view_container);
        errorView = ((ErrorView) findViewById(R.id.activity_round_selection_error_view));

        // Preparing data for from and to date
        try {
            // Event dates arrive in this format and are rewritten in the filter date format, so
            // that Apply can parse them with the same pattern as the picked dates.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

            // For from date
            Date fromDate = simpleDateFormat.parse(event.getScheduledDate());
            Calendar fromDateCal = getCalendarInstance(fromDate);
            initFromDate = new SimpleDateFormat(Constant.FILTER_DATE_FORMAT_MDY, Locale.US).format(fromDateCal.getTime());

            // For to date
            Date toDate = simpleDateFormat.parse(event.getScheduledEndDate());
            Calendar toDateCal = getCalendarInstance(toDate);
            initToDate = new SimpleDateFormat(Constant.FILTER_DATE_FORMAT_MDY, Locale.US).format(toDateCal.getTime());

        } catch (ParseException e) {
            Log.e("Parse Exception", e.toString());
        }

        // Fills the filtered dates only when both are unset, so a range already present on the
        // incoming event is kept.
        if (event.getFilteredFromDate() == null && event.getFilteredToDate() == null) {
            event.setFilteredFromDate(initFromDate);
            event.setFilteredToDate(initToDate);
        }
    }

    /**
     * Returns a Calendar with the given date's year, month and day set again; the other fields
     * keep the values from setTime.
     */
    private Calendar getCalendarInstance(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(year, month, day);
        return calendar;
    }

    private void setupListView() {
        createFilterAdapterList();
        roundFilterAdapter = new RoundFilterAdapter(this, filterAdapterList, initFromDate, initToDate);
        listView.setAdapter(roundFilterAdapter);
    }

    /**
     * Create List for FilterAdapter
     */
    private void createFilterAdapterList() {

        // Builds a fixed layout: index 0 holds the event, index 1 the final-status string, and the
        // rounds start at index 2, so three rounds give a list of five entries.
        filterAdapterList = new ArrayList<>();

        // Add event object
        filterAdapterList.add(0, event);
        // Add final status object
        filterAdapterList.add(1, finalStatus);

        // Finally add round details objects
        int iter = 2;
        // iter always equals i + 2, so each round follows the two leading entries in its original
        // order.
        for (int i = 0; i < roundDetailsList.size(); i++) {
            filterAdapterList.add(iter, roundDetailsList.get(i));
            iter++;
        }
    }

    private void getEventRoundsFilterData() {
        // Without a connection, the error view replaces the list and no request is made; the
        // adapter stays null, so Apply simply closes the screen.
        if (!CampUtil.isInternetConnected(this)) {
            errorView.show(getString(R.string.no_internet), ErrorViewType.NoNetwork);
            viewContainer.setVisibility(View.GONE);
        } else {
            errorView.hide();
            viewContainer.setVisibility(View.VISIBLE);

            showProgress(getString(R.string.common_loading));
            ApiHandler.getProcessDetails(this, event.getProcessId(), null, new RequestComplete() {
                @Override
                public void requestSuccess(ResponseObject object) {
                    // The process and its rounds are both parsed from the same JSON payload, and
                    // the list is built only after the dialog has been hidden.
                    process =  Process.parseResponse((JSONObject) object.getData());
                    roundDetailsList = Process.parseRoundDetails(((JSONObject) object.getData()));
                    hideProgress();
                    setupListView();
                }

                @Override
                public void requestFailed(ResponseObject object) {
                    // On failure the list stays hidden and roundFilterAdapter stays null, so Apply
                    // closes the screen without setting a result.
                    AMLog.i(object.toString());
                    errorView.show(object.getMessage(), ErrorViewType.SomethingWentWrong);
                    viewContainer.setVisibility(View.GONE);
                    hideProgress();
                }
            });
        }
    }

    private void setupListeners() {
        applyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null adapter means the list never loaded, so Apply closes the screen without
                // setting a result.
                if (roundFilterAdapter != null) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Constant.FILTER_DATE_FORMAT_MDY, Locale.US);

                    String startDate = event.getFilteredFromDate();
                    String endDate = event.getFilteredToDate();
                    // CampUtil.listToCss joins the final statuses picked in the adapter into the
                    // single string that goes into the result.
                    String finalStatus = CampUtil.listToCss(roundFilterAdapter.getFinalStatusList());

                    try {
                        Date sDate = simpleDateFormat.parse(startDate);
                        Date eDate = simpleDateFormat.parse(endDate);
                        Date iFDate = simpleDateFormat.parse(initFromDate);
                        Date iTDate = simpleDateFormat.parse(initToDate);

                        // Accepts the range only when start is not after end and both dates lie
                        // inside the starting range, so equal dates pass. With a starting range
                        // from the 1st to the 5th, the 2nd to the 4th passes, while the 3rd to the
                        // 6th fails because its end falls after the last day.
                        if (!sDate.after(eDate) && !sDate.before(iFDate) && !eDate.after(iTDate)) {
                            Intent i = new Intent();
                            // FILTER_DATA and EXTRA_FINAL_STATUS_STRING are the same keys that
                            // init reads, so the returned data has the shape this screen accepts
                            // when it is launched again.
                            i.putExtra(Constant.PROCESS_DATA, process);
                            i.putExtra(Constant.FILTER_DATA, roundFilterAdapter.getDataList());
                            i.putExtra(Constant.EXTRA_FINAL_STATUS_STRING, finalStatus);
                            i.putExtra(Constant.FILTER_START_DATE, startDate);
                            i.putExtra(Constant.FILTER_END_DATE, endDate);

                            setResult(Activity.RESULT_OK, i);
                            finish();
                        } else {
                            Toast.makeText(RoundSelectionFilterActivity.this, getString(R.string.msg_invalid_filter_date),Toast.LENGTH_LONG).show();
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                } else {
                    finish();
                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.round_selection_filter_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Reset needs a built adapter, so before the list loads this item does nothing here.
        if (item.getItemId() == R.id.reset_menu) {
            if (listView != null && roundFilterAdapter != null) {
                roundFilterAdapter.resetFilterSelection();

                // Reset filtered dates on the Event object to the initial range
                event.setFilteredFromDate(initFromDate);
                event.setFilteredToDate(initToDate);

                // Clears both the picked status list and its joined string, then redraws so that
                // every row shows the starting state.
                roundFilterAdapter.getFinalStatusList().clear();
                roundFilterAdapter.setFinalStatusCss("");
                roundFilterAdapter.notifyDataSetChanged();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    protected void showProgress(String message) {
        // A single dialog is created lazily and reused for later loads; it cannot be cancelled, so
        // the user waits until the request succeeds or fails.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }
        if (!isFinishing() && !progressDialog.isShowing()) {
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    protected void hideProgress() {
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // hideProgress skips a finishing screen, so a dialog still loading is dismissed here.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onFragmentInteraction(Intent data) {
        // Forwards a picked date to the adapter, which is set only once the list has been built.
        roundFilterAdapter.onFragmentInteraction(data);
    }
}
