/*
 * Binds a list of tag strings to rows that each show the tag name and a selection tick, and ticks
 * the row whose index matches the stored selected position. Unless the adapter is read-only,
 * tapping a row reports its position through the callback, then moves the tick by hiding the last
 * ticked view and showing the tapped one. updateList swaps the list and the selected position
 * together and redraws every row.
 */
package com.norrolio.campusapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrolio.campusapp.R;
import com.norrolio.campusapp.callback.SimpleRecyclerItemClickCallBack;

import java.util.ArrayList;

public class TagsListAdapter extends RecyclerView.Adapter<TagsListAdapter.MyViewHolder> {
    private ArrayList<String> mItemsList;
    private SimpleRecyclerItemClickCallBack mResultListener;
    /**
     * Holds the tick view that was last shown, so a tap can hide it directly instead of rebinding
     * the list; it is set both when a selected row binds and when a row is tapped.
     */
    private View prevSelectedItem;
    /**
     * Integer rather than int so that null can mean no row is ticked.
     */
    private Integer mSelectedPosition;
    private Context mContext;
    private boolean mIsReadOnly;

    public TagsListAdapter(Context context, ArrayList<String> itemsList, SimpleRecyclerItemClickCallBack resultListener, Integer selectedPosition, boolean isReadOnly) {
        mContext = context;
        mItemsList = itemsList;
        mResultListener = resultListener;
        mSelectedPosition = selectedPosition;
        mIsReadOnly = isReadOnly;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_tag_selection_list, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.tvTagName.setText(mItemsList.get(position));
        // The null check has to come first, because comparing a null Integer with an int unboxes
        // it and throws a NullPointerException.
        if (mSelectedPosition != null && position == mSelectedPosition) {
            holder.ivSelectionTick.setVisibility(View.VISIBLE);
            prevSelectedItem = holder.ivSelectionTick;
        } else {
            holder.ivSelectionTick.setVisibility(View.INVISIBLE);
        }
        // Read-only mode is fixed at construction, so either every row gets a click listener or
        // none does.
        if(!mIsReadOnly) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The callback runs before the tick moves. mSelectedPosition follows the tap,
                    // so a later rebind ticks this row and no other.
                    mResultListener.onItemClick(view, position);
                    mSelectedPosition = position;
                    if (prevSelectedItem != null) {
                        prevSelectedItem.setVisibility(View.INVISIBLE);
                    }
                    prevSelectedItem = holder.ivSelectionTick;
                    holder.ivSelectionTick.setVisibility(View.VISIBLE);

                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return mItemsList.size();
    }

    /**
     * The parameter shadows the field of the same name, so the assignment needs this; an int can't
     * be null, so after this call some position is always treated as selected.
     */
    public void updateList(ArrayList<String> list, int mSelectedPosition) {
        this.mSelectedPosition = mSelectedPosition;
        this.mItemsList = list;
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTagName;
        private ImageView ivSelectionTick;
        private LinearLayout llTagItemView;
        public MyViewHolder(View itemView) {
            super(itemView);
            tvTagName = (TextView) itemView.findViewById(R.id.action_item_title);
            ivSelectionTick = (ImageView) itemView.findViewById(R.id.iv_select_tick);
            llTagItemView = (LinearLayout) itemView.findViewById(R.id.llTagItemView);
        }
    }
}
