/*
 * Builds the rows of a list that edits a candidate filter from one mixed list: element 0 is an
 * Event holding the date range, element 1 carries the final-status codes to pre-check, and each
 * element from index 2 on is a FilterRoundDetails for one round. getItemViewType picks a layout
 * from each element's runtime type, and getView binds that row. Checkbox listeners write choices
 * straight into finalStatusList and each round's selection list, which callers read back through
 * getFinalStatusList and getDataList. Tapping a date field opens DatePickerFragment; the picked
 * date comes back through onFragmentInteraction, which stores it in the Event and redraws the
 * list.
 */
package com.norrolio.campusapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.norrolio.campusapp.R;
import com.norrolio.campusapp.dialog.DatePickerFragment;
import com.norrolio.campusapp.model.FilterRoundDetails;
import com.norrolio.campusapp.model.eventModel.Event;
import com.norrolio.campusapp.utility.Constant;

import java.util.ArrayList;

public class RoundFilterAdapter extends BaseAdapter implements DatePickerFragment.OnDateChangeListener {

    private Context context;
    /**
     * getItemViewType returns one of the three type values 0 to 2, and getViewTypeCount reports 3,
     * so the list recycles each layout only into rows of the same type.
     */
    private final int VIEW_TYPE_COUNT = 3, CALENDAR_VIEW_TYPE = 0, FINAL_STATUS_VIEW_TYPE = 1, ROUNDS_FILTER_VIEW_TYPE = 2;
    /**
     * The caller's list is stored as given, so the caller and this adapter share one list object.
     */
    private ArrayList<Object> filterList;
    /**
     * Holds the same FilterRoundDetails objects as positions 2 onward of filterList, so selections
     * made in the round rows are visible through getDataList.
     */
    private ArrayList<FilterRoundDetails> filterRoundDetails;
    /**
     * Assigned only when the calendar row is first inflated; openCalendarListener and
     * onFragmentInteraction read it, so the calendar row must have been drawn before either runs.
     */
    private Event event;
    private ArrayList<String> finalStatusList;
    /**
     * Codes applied to the status checkboxes on the first bind of that row, then set to "" so they
     * are not applied again.
     */
    private String finalStatusCss;
    /**
     * Passed unchanged to every DatePickerFragment this adapter opens.
     */
    private String initFromDate, initToDate;
    /**
     * View ids of the two date fields, taken when the calendar row is inflated and compared in
     * onFragmentInteraction to tell which field a picked date belongs to.
     */
    private int etFromDateId, etToDateID;

    /**
     * filterData needs at least two elements, because element 1 is read here; its String.valueOf
     * form becomes the initial status codes.
     */
    public RoundFilterAdapter(Context context, @NonNull ArrayList<Object> filterData, String initFromDate, String initToDate) {
        this.context = context;
        this.filterList = filterData;
        this.finalStatusCss = String.valueOf(filterData.get(1));
        this.initFromDate = initFromDate;
        this.initToDate = initToDate;
        initRoundList();
    }

    public String getFinalStatusCss() {
        return finalStatusCss;
    }
    public void setFinalStatusCss(String finalStatusCss) {
        this.finalStatusCss = finalStatusCss;
    }
    public ArrayList<String> getFinalStatusList() {
        return finalStatusList;
    }
    public void setFinalStatusList(ArrayList<String> finalStatusList) {
        this.finalStatusList = finalStatusList;
    }

    /**
     * Starts finalStatusList empty and copies the round entries out of filterList: a 5-element
     * list gives 3 rounds, from indexes 2, 3 and 4. Any element at index 2 or above must be a
     * FilterRoundDetails, or the cast throws.
     */
    private void initRoundList() {
        finalStatusList = new ArrayList<>();
        filterRoundDetails = new ArrayList<>();
        for (int i=2; i < filterList.size(); i++) {
            filterRoundDetails.add((FilterRoundDetails) filterList.get(i));
        }
    }

    @Override
    public int getCount() {
        // The date row and the status row count as rows too, so a list holding 3 rounds has 5
        // rows.
        return filterList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the element at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // The first matching runtime type decides the row layout; an element of none of the three
        // types gets BaseAdapter's default type.
        return filterList.get(position) instanceof Event ? CALENDAR_VIEW_TYPE :
                filterList.get(position) instanceof String ? FINAL_STATUS_VIEW_TYPE :
                        filterList.get(position) instanceof FilterRoundDetails ? ROUNDS_FILTER_VIEW_TYPE : super.getItemViewType(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each case either inflates its layout and stores a ViewHolder as the tag, or reuses the
        // tag of a recycled view of the same type, then binds the data.
        ViewHolder holder = null;

        switch (getItemViewType(position)) {
            case CALENDAR_VIEW_TYPE:
                if (convertView == null) {
                    holder = new ViewHolder();
                    this.event = (Event) filterList.get(0);
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_calendar_filter_layout, parent, false);
                    holder.etFromDate = convertView.findViewById(R.id.et_date_from);
                    holder.etToDate = convertView.findViewById(R.id.et_date_to);
                    // Saves the ids so that the result of a date picker opened from either field
                    // can be matched back to that field.
                    etFromDateId = holder.etFromDate.getId();
                    etToDateID = holder.etToDate.getId();
                    holder.etFromDate.setOnClickListener(openCalendarListener);
                    holder.etToDate.setOnClickListener(openCalendarListener);
                    convertView.setTag(holder);
                }
                else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Set on every bind, so a date stored by onFragmentInteraction appears after
                // notifyDataSetChanged redraws this row.
                holder.etFromDate.setText(event.getFilteredFromDate());
                holder.etToDate.setText(event.getFilteredToDate());
                break;
            case FINAL_STATUS_VIEW_TYPE:
                // On a recycled view this new holder is replaced by the one stored in the view's
                // tag.
                holder = new ViewHolder();
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_final_status_filter_layout, parent, false);
                    holder.finalStatusReject = convertView.findViewById(R.id.cb_final_status_reject);
                    holder.finalStatusSelect = convertView.findViewById(R.id.cb_final_status_select);
                    holder.finalStatusOnHold = convertView.findViewById(R.id.cb_final_status_on_hold);
                    convertView.setTag(holder);
                }
                else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // Codes are matched as substrings, so "1,3" checks Reject and On hold and appends
                // "1" and "3" to finalStatusList. The codes handed in are taken once; later binds
                // leave the boxes and finalStatusList to the listeners below.
                if (!finalStatusCss.isEmpty() || finalStatusList.size() > 0) {
                    if (finalStatusCss.contains(Constant.FINAL_STATUS_REJECT)) {
                        holder.finalStatusReject.setChecked(true);
                        finalStatusList.add(Constant.FINAL_STATUS_REJECT);
                    }
                    if (finalStatusCss.contains(Constant.FINAL_STATUS_SELECT)) {
                        holder.finalStatusSelect.setChecked(true);
                        finalStatusList.add(Constant.FINAL_STATUS_SELECT);
                    }
                    if (finalStatusCss.contains(Constant.FINAL_STATUS_ON_HOLD)) {
                        holder.finalStatusOnHold.setChecked(true);
                        finalStatusList.add(Constant.FINAL_STATUS_ON_HOLD);
                    }
                    finalStatusCss = "";
                }
                else {
                    // With no codes handed in and no status chosen, all three boxes start
                    // unchecked.
                    holder.finalStatusSelect.setChecked(false);
                    holder.finalStatusReject.setChecked(false);
                    holder.finalStatusOnHold.setChecked(false);
                }

                // Each status box adds its code to finalStatusList when checked and removes one
                // occurrence of it when unchecked, and switches its text between the primary and
                // secondary text colours.
                holder.finalStatusReject.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            finalStatusList.add(Constant.FINAL_STATUS_REJECT);
                            buttonView.setTextColor(context.getResources().getColor(R.color.appTextColorPrimary));
                        }
                        else {
                            finalStatusList.remove(Constant.FINAL_STATUS_REJECT);
                            buttonView.setTextColor(context.getResources().getColor(R.color.appTextColorSecondary));
                        }
                    }
                });
                holder.finalStatusSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            finalStatusList.add(Constant.FINAL_STATUS_SELECT);
                            buttonView.setTextColor(context.getResources().getColor(R.color.appTextColorPrimary));
                        }
                        else {
                            finalStatusList.remove(Constant.FINAL_STATUS_SELECT);
                            buttonView.setTextColor(context.getResources().getColor(R.color.appTextColorSecondary));
                        }
                    }
                });

                holder.finalStatusOnHold.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            finalStatusList.add(Constant.FINAL_STATUS_ON_HOLD);
                            buttonView.setTextColor(context.getResources().getColor(R.color.appTextColorPrimary));
                        }
                        else {
                            finalStatusList.remove(Constant.FINAL_STATUS_ON_HOLD);
                            buttonView.setTextColor(context.getResources().getColor(R.color.appTextColorSecondary));
                        }
                    }
                });

                break;

            case ROUNDS_FILTER_VIEW_TYPE:
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.adapter_round_filter, parent, false);
                    holder.roundName = convertView.findViewById(R.id.adapter_round_filter_name);
                    holder.selected = convertView.findViewById(R.id.adapter_round_filter_selected_checkBox);
                    holder.rejected = convertView.findViewById(R.id.adapter_round_filter_rejected_checkBox);
                    holder.onHold = convertView.findViewById(R.id.adapter_round_filter_onHold_checkBox);
                    holder.notEvaluated = convertView.findViewById(R.id.adapter_round_filter_not_evaluated_checkBox);
                    holder.inProgress = convertView.findViewById(R.id.adapter_round_filter_in_progress_checkBox);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // Edits from this row's checkboxes go to the list returned by
                // getFilterSelectionList for this row's round.
                final ArrayList<String> list = ((FilterRoundDetails) filterList.get(position)).getFilterSelectionList();
                holder.roundName.setText(((FilterRoundDetails) filterList.get(position)).getRoundName());

                // The listeners are replaced before the setChecked calls below, so on a recycled
                // row any listener those calls trigger writes to this round's list and not to the
                // round the view showed before. The contains check stops a code from being added
                // twice.
                holder.selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            if (!list.contains("2")) {
                                list.add("2");
                            }
                        } else {
                            list.remove("2");
                        }
                    }
                });

                holder.rejected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            if (!list.contains("1")) {
                                list.add("1");
                            }
                        } else {
                            list.remove("1");
                        }
                    }
                });

                holder.onHold.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            if (!list.contains("3")) {
                                list.add("3");
                            }
                        } else {
                            list.remove("3");
                        }
                    }
                });

                holder.inProgress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked){
                            if (!list.contains("0")) {
                                list.add("0");
                            }
                        }
                        else {
                            list.remove("0");
                        }
                    }
                });

                holder.notEvaluated.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked){
                            if (!list.contains("4")) {
                                list.add("4");
                            }
                        }
                        else {
                            list.remove("4");
                        }
                    }
                });

                // Code to box: "0" In progress, "1" Rejected, "2" Selected, "3" On hold, "4" Not
                // evaluated. For example, a list holding "2" and "4" checks Selected and Not
                // evaluated and unchecks the other three.
                if (!list.isEmpty()) {
                    if (list.contains("0")){
                        holder.inProgress.setChecked(true);
                    }
                    else {
                        holder.inProgress.setChecked(false);
                    }

                    if (list.contains("1")){
                        holder.rejected.setChecked(true);
                    }
                    else {
                        holder.rejected.setChecked(false);
                    }

                    if (list.contains("2")){
                        holder.selected.setChecked(true);
                    }
                    else {
                        holder.selected.setChecked(false);
                    }

                    if (list.contains("3")){
                        holder.onHold.setChecked(true);
                    }
                    else {
                        holder.onHold.setChecked(false);
                    }

                    if (list.contains("4")){
                        holder.notEvaluated.setChecked(true);
                    }
                    else {
                        holder.notEvaluated.setChecked(false);
                    }
                }
                else {
                    // An empty list unchecks every box; the listeners called by this then remove
                    // codes from a list that is already empty, so nothing changes.
                    holder.inProgress.setChecked(false);
                    holder.onHold.setChecked(false);
                    holder.selected.setChecked(false);
                    holder.rejected.setChecked(false);
                    holder.notEvaluated.setChecked(false);
                }
                break;
        }
        return convertView;
    }


    static class ViewHolder {
        TextView roundName;
        CheckBox selected, rejected, onHold, notEvaluated, inProgress, finalStatusReject, finalStatusSelect, finalStatusOnHold;
        EditText etFromDate, etToDate;
    }

    /**
     * Clears the choices of every round and redraws; the status codes and the date range are left
     * as they are.
     */
    public void resetFilterSelection() {
        for (FilterRoundDetails model : filterRoundDetails) {
            model.clearFilterSelection();
        }
        notifyDataSetChanged();
    }

    public ArrayList<FilterRoundDetails> getDataList() {
        return filterRoundDetails;
    }

    /**
     * Opens the picker with the current range, the limits given to the constructor and the id of
     * the tapped field, which comes back in the result intent. The adapter's context must be an
     * Activity for the cast to work.
     */
    private View.OnClickListener openCalendarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DatePickerFragment datePickerFragment = DatePickerFragment.newInstance(event.getFilteredFromDate(),
                    event.getFilteredToDate(), v.getId(), initFromDate, initToDate);
            datePickerFragment.show(((Activity)context).getFragmentManager(), "date picker");
        }
    };

    /**
     * The view id defaults to 0 when the intent has none; a date whose id matches neither field is
     * not stored, though the list is still redrawn.
     */
    @Override
    public void onFragmentInteraction(Intent intent) {
        int viewId = intent.getIntExtra(Constant.EXTRA_VIEW_ID, 0);
        String fragmentSelectedDate = intent.getStringExtra(Constant.EXTRA_SELECTED_DATE);

        if (etFromDateId == viewId) {
            event.setFilteredFromDate(fragmentSelectedDate);
        }
        else if (etToDateID == viewId) {
            event.setFilteredToDate(fragmentSelectedDate);
        }
        notifyDataSetChanged();
    }
}
