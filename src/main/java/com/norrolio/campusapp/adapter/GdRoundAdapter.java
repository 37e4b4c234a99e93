/*
 * Shows a list of rounds, each row giving the round name and its candidates per group.
 * setRoundList replaces the rows and redraws, and getView reuses row views through a ViewHolder
 * tag.
 */
package com.norrolio.campusapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrolio.campusapp.R;
import com.norrolio.campusapp.model.processModel.Round;

import java.util.ArrayList;
import java.util.List;

public class GdRoundAdapter extends BaseAdapter {
    private Context context;
    private List<Round> roundList = new ArrayList<>();

    public GdRoundAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list are
     * not shown. A null argument is ignored and the current rows stay.
     */
    public void setRoundList(List<Round> roundList) {
        if (roundList != null) {
            this.roundList.clear();
            this.roundList.addAll(roundList);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return roundList.size();
    }

    @Override
    public Round getItem(int position) {
        return roundList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new view gets a holder stored as its tag; a recycled view reuses that holder and skips
        // findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gd_round_list, parent, false);
            viewHolder.titleTv = (TextView) convertView.findViewById(R.id.item_gd_round_list_title_tv);
            viewHolder.slotCount = (TextView) convertView.findViewById(R.id.item_gd_round_list_slot_count);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Round round = getItem(position);
        viewHolder.titleTv.setText(round.getRoundName());
        // Label and count are joined with no space, e.g. a slot count of 4 shows "Candidates per
        // group:4".
        viewHolder.slotCount.setText("Candidates per group:"+round.getSlotCount());
        return convertView;
    }

     static class ViewHolder {
        TextView titleTv,slotCount;
    }
}
