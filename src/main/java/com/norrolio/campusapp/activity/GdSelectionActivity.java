/*
 * Shows the group-discussion rounds passed in by the launching screen as a list. Tapping a round
 * opens ScanCandidateActivity in GD mode. That launch carries the selected round plus the event,
 * contact person and process that fetchExtra read from this screen's own intent.
 */
package com.norrolio.campusapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norrolio.campusapp.R;
import com.norrolio.campusapp.activity.generic.CampBaseActivity;
import com.norrolio.campusapp.adapter.GdRoundAdapter;
import com.norrolio.campusapp.model.eventModel.ContactPerson;
import com.norrolio.campusapp.model.eventModel.Event;
import com.norrolio.campusapp.model.processModel.Process;
import com.norrolio.campusapp.model.processModel.Round;

import java.util.List;

/**
 * Responsibility: allows the user to select which group discussion round to scan candidates for.
 */
public class GdSelectionActivity extends CampBaseActivity{
    /**
     * Keys this screen reads; startGd passes the event, contact person and process on under
     * ScanCandidateActivity's own extra keys.
     */
    public static final String EXTRA_PROCESS = "processExtra";
    public static final String EXTRA_EVENT = "eventExtra";
    public static final String EXTRA_CONTACT_PERSON = "contactPersonExtra";
    /**
     * Holds the parcelable ArrayList of rounds that fills the list.
     */
    public static final String EXTRA_ROUND_INFO_LIST = "roundInfoListExtra";
    private Process process;
    private Event event;
    private ContactPerson contactPerson;
    private List<Round> roundList;




    /**
     * Acts only when the list is backed by a GdRoundAdapter; the tapped position indexes that
     * adapter's rounds.
     */
    private AdapterView.OnItemClickListener roundClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent.getAdapter() != null && parent.getAdapter() instanceof GdRoundAdapter) {
                GdRoundAdapter gdRoundAdapter = (GdRoundAdapter)parent.getAdapter();
                Round round = gdRoundAdapter.getItem(position);
                startGd(round);
            }
        }
    };


    /**
     * start the gd flow.
     * @param round : this is the round selected by the user for scanning candidate.
     */
    private void startGd(Round round) {
        // Each value is forwarded under ScanCandidateActivity's keys and may be null if this
        // screen's intent lacked it.
        Intent intent = new Intent(getApplicationContext(), ScanCandidateActivity.class);
        intent.putExtra(ScanCandidateActivity.EXTRA_PROCESS_TYPE, ScanCandidateActivity.PROCESS_TYPE_GD);
        intent.putExtra(ScanCandidateActivity.EXTRA_EVENT, event);
        intent.putExtra(ScanCandidateActivity.EXTRA_ROUND_INFO, round);
        intent.putExtra(ScanCandidateActivity.EXTRA_CONTACT_PERSON, contactPerson);
        intent.putExtra(ScanCandidateActivity.EXTRA_PROCESS, process);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gd_selection);
        // Extras must be read first, because initWidget passes contactPerson to the toolbar and
        // roundList to the adapter.
        fetchExtra();
        initWidget();

    }


    private void initWidget() {
        setToolBar(R.string.gd_selection_activity_title, true, contactPerson);
        GdRoundAdapter roundAdapter = new GdRoundAdapter(this);
        roundAdapter.setRoundList(roundList);
        ListView listView = (ListView) findViewById(R.id.activity_gd_selection_lv);
        listView.setAdapter(roundAdapter);
        listView.setOnItemClickListener(roundClickListener);
    }

    private void fetchExtra() {
        Intent intent = getIntent();
        // If the intent has no extras, every field stays null and the adapter receives a null
        // round list.
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            event = bundle.getParcelable(EXTRA_EVENT);
            roundList = bundle.getParcelableArrayList(EXTRA_ROUND_INFO_LIST);
            contactPerson = bundle.getParcelable(EXTRA_CONTACT_PERSON);
            process = bundle.getParcelable(EXTRA_PROCESS);
        }
    }


}
