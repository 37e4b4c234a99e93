/*
 * Gives a spinner one text row per option, with the row position used as the item id.
 * BaseAdapter's default drop-down view calls getView, so the same row layout fills both the closed
 * spinner and its open list.
 */
package com.norrolio.campusapp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrolio.campusapp.R;

import java.util.ArrayList;

/**
 * Spinner adapter over the option texts of a feedback form drop-down. It holds no Context, so rows
 * are inflated from the parent's.
 */
public class FeedbackFormSpinnerAdapter extends BaseAdapter {

    /**
     * Kept as passed and must not be null, since getCount reads its size.
     */
    private ArrayList<String> options;

    public FeedbackFormSpinnerAdapter(ArrayList<String> options) {
        this.options = options;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public String getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as it is. The row layout's root must itself be a TextView,
            // because the view is cast directly when its text is set.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_form_spinner, parent, false);
        }
        ((TextView) convertView).setText(getItem(position));
        return convertView;
    }
}
