/*
 * Drives an expandable list of interview stages: each group is a StagesModel round showing its
 * name, a type icon and an optional average-time label, and each group's children are its
 * candidate status counts. Registered as the list's group-click listener, onGroupClick expands the
 * clicked group and collapses the one it last opened, so clicks handled here keep at most one
 * group open. It also sets showHideEvent and sameView, which getGroupView reads to decide whether
 * the average-time label is visible, invisible or left as it is. The Round type constants choose
 * both the label text and the icon.
 */
package com.norrolio.campusapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrolio.campusapp.R;
import com.norrolio.campusapp.model.StagesModel;
import com.norrolio.campusapp.model.processModel.Round;

import java.util.ArrayList;

public class StagesAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnGroupClickListener {
    private Context context;
    private ArrayList<StagesModel> expandleGroupList;
    private boolean showAvgTime;
    private static class GroupViewHolder {
        ImageView roundIconImageView, arrowIcon;
        TextView roundName, avgTime;
        View bottomDivider;
    }

    private static class ChildViewHolder {
        TextView candidateStatus, candidateCount;
        View bottomLine;
    }

    /**
     * Index of the group this adapter last expanded, or -1 before any group has been expanded.
     */
    private int lastExpandedGroup = -1;
    /**
     * showHideEvent becomes true on the first expansion and is never reset; sameView is true at
     * first and after a collapse, and false after an expansion.
     */
    private boolean showHideEvent, sameView;

    public StagesAdapter(Context context, ArrayList<StagesModel> expendableModelList, boolean showAvgTime) {
        this.context = context;
        this.expandleGroupList = expendableModelList;
        this.showAvgTime = showAvgTime;
        this.showHideEvent = false;
        sameView = true;
    }

    @Override
    public int getGroupCount() {
        return expandleGroupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group's child count is the size of its candidate status list.
        return expandleGroupList.get(groupPosition).getCandidateStatusList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return expandleGroupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return expandleGroupList.get(groupPosition).getCandidateStatusList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The id is the group object's hashCode.
        return getGroup(groupPosition).hashCode();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Uses the group's hashCode as well, so all children of a group share one id.
        return getGroup(groupPosition).hashCode();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        if(convertView == null){
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_interview_stages, parent, false);
            holder.roundIconImageView = convertView.findViewById(R.id.adapter_interview_stages_round_type_iv);
            holder.roundName = convertView.findViewById(R.id.adapter_interview_stages_round_name_text);
            holder.avgTime = convertView.findViewById(R.id.adapter_interview_stages_avg_time_text);
            holder.arrowIcon = convertView.findViewById(R.id.adapter_interview_stages_arrow_iv);
            holder.bottomDivider = convertView.findViewById(R.id.adapter_interview_stagees_bottom_divider);
            convertView.setTag(holder);
        }
        else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // Only the last group shows its bottom divider, and even that one hides it while the group
        // is expanded.
        if (groupPosition == (getGroupCount()-1)) {
            holder.bottomDivider.setVisibility(View.VISIBLE);
        }
        else {
            holder.bottomDivider.setVisibility(View.GONE);
        }

        Integer imageId = null;
        // Only round types 3 and 4 have an average-time text. For other types, and groups without
        // a time, the label stays empty, whatever group a recycled view showed before.
        holder.avgTime.setText("");
        // The label is filled only when average times are enabled, the group has a time and its
        // type is group discussion or interview.
        if (showAvgTime) {
            if (expandleGroupList.get(groupPosition).getAvgTimeTaken() != null) {
                String value = null;
                switch (expandleGroupList.get(groupPosition).getRoundTypeId()) {
                    case Round.ROUND_TYPE_GROUP_DISCUSSION:
                        value = context.getResources().getString(R.string.avg_time_group_discussion, expandleGroupList.get(groupPosition).getAvgTimeTaken());
                        break;

                    case Round.ROUND_TYPE_INTERVIEW:
                        value = context.getResources().getString(R.string.avg_time_interview, expandleGroupList.get(groupPosition).getAvgTimeTaken());
                        break;

                    default:
                        break;
                }

                if (value != null && !value.isEmpty()) {
                    // Until the first expansion, a label with text is made visible here; after
                    // that, visibility is set only by the expanded and collapsed branches below.
                    if (!showHideEvent) {
                        holder.avgTime.setVisibility(View.VISIBLE);
                    }
                    holder.avgTime.setText(value);
                }
            }
        }

        // An expanded group gets the up arrow, the highlighted name colour and the selected
        // variant of its type icon.
        if(isExpanded){
            if (groupPosition == (getGroupCount()-1)) {
                holder.bottomDivider.setVisibility(View.GONE);
            }

            holder.arrowIcon.setImageResource(R.drawable.ic_expandable_list_view_indicator_up);
            holder.roundName.setTextColor(context.getResources().getColor(R.color.color_high_lighted));
            switch (expandleGroupList.get(groupPosition).getRoundTypeId()) {
                case Round.ROUND_TYPE_GROUP_DISCUSSION:
                    imageId = R.drawable.gd_selected;
                    break;

                case Round.ROUND_TYPE_INTERVIEW:
                    imageId = R.drawable.tech_selected;
                    break;

                default:
                    break;
            }

            // After the first expansion, the open group always shows its label.
            if (showHideEvent && showAvgTime) {
                holder.avgTime.setVisibility(View.VISIBLE);
            }
        }
        else {
            holder.arrowIcon.setImageResource(R.drawable.ic_expandable_list_view_indicator_down);
            holder.roundName.setTextColor(context.getResources().getColor(R.color.appTextColorPrimary));
            switch (expandleGroupList.get(groupPosition).getRoundTypeId()) {
                case Round.ROUND_TYPE_GROUP_DISCUSSION:
                    imageId = R.drawable.gd;
                    break;

                case Round.ROUND_TYPE_INTERVIEW:
                    imageId = R.drawable.tech;
                    break;

                default:
                    break;
            }
            // While a group opened by a click is expanded, sameView is false, so collapsed groups
            // make the label INVISIBLE, keeping its space; after that group is collapsed, sameView
            // is true and every collapsed group shows the label again.
            if (showAvgTime) {
                if (sameView) {
                    holder.avgTime.setVisibility(View.VISIBLE);
                }
                else {
                    holder.avgTime.setVisibility(View.INVISIBLE);
                }
            }
        }

        // Round types other than 3 and 4 show no icon.
        if (imageId != null) {
            holder.roundIconImageView.setImageResource(imageId);
        } else {
            holder.roundIconImageView.setImageDrawable(null);
        }
        holder.roundName.setText(expandleGroupList.get(groupPosition).getRoundName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent
    ) {
        ChildViewHolder holder = null;
        if(convertView == null){
            holder = new ChildViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_interview_stages_child, parent, false);
            holder.candidateStatus = convertView.findViewById(R.id.adapter_interview_stages_child_candidate_status);
            holder.candidateCount = convertView.findViewById(R.id.adapter_interview_stages_child_candidate_count);
            holder.bottomLine = convertView.findViewById(R.id.adapter_interview_stages_child_botton_line);
            convertView.setTag(holder);
        }
        else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // Each child row shows one status text with its count from the group's candidate status
        // list.
        StagesModel.CandidateStatus candidateStatus = expandleGroupList.get(groupPosition).getCandidateStatusList().get(childPosition);
        holder.candidateStatus.setText(candidateStatus.getCandidateStatusText());
        holder.candidateCount.setText(candidateStatus.getCandidateStatusCount());

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows cannot be selected.
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView listview, View v, int groupPosition, long id) {


        // Returning true below means the list does not run its own expand or collapse for this
        // click. For example, with group 1 open, clicking group 3 expands 3, collapses 1 and
        // stores 3; clicking 3 again collapses it and leaves lastExpandedGroup at 3.
        if(listview.isGroupExpanded(groupPosition)){
            listview.collapseGroup(groupPosition);
            if (showAvgTime) {
                sameView = true;
            }
        }
        else {

            listview.expandGroup(groupPosition);

            if ((lastExpandedGroup != -1) && (lastExpandedGroup != groupPosition)) {
                listview.collapseGroup(lastExpandedGroup);
            }
            lastExpandedGroup = groupPosition;

            if (showAvgTime) {
                if (!showHideEvent) {
                    showHideEvent = true;
                }

                sameView = false;
            }
        }
        return true;
    }
}
