/*
 * Shows a list in a RecyclerView with one simple_list_item row per entry, binding each entry's
 * toString to the row's text1 view and reporting taps by position to the optional listener.
 */
package com.norrolio.campusapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrolio.campusapp.R;
import com.norrolio.campusapp.callback.SimpleRecyclerItemClickCallBack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecyclerViewArrayAdapter extends RecyclerView.Adapter<RecyclerViewArrayAdapter.SimpleArrayItemHolder>{
    Context context;
    /**
     * Kept as a raw List: the first constructor keeps the caller's list by reference, while the
     * second copies the array into a new ArrayList.
     */
    List arrayList;
    SimpleRecyclerItemClickCallBack listener;

    public RecyclerViewArrayAdapter(Context context, List<String> arrayList, SimpleRecyclerItemClickCallBack listener) {
        this.context = context;
        this.arrayList = arrayList;
        this.listener = listener;
    }

    /**
     * No listener is set here, so taps on rows built through this constructor are ignored by the
     * null check in onClick.
     */
    public RecyclerViewArrayAdapter(Context context, String[] arrayList) {
        this.context = context;
        this.arrayList = new ArrayList<String>(Arrays.asList(arrayList));
    }

    @Override
    public SimpleArrayItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.simple_list_item, parent, false);
        return new SimpleArrayItemHolder(v);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(SimpleArrayItemHolder holder, final int position) {
        holder.textView.setText(arrayList.get(position).toString());
        // A new listener is set on every bind, so a recycled holder reports the position it was
        // last bound to, not its first one.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(v,position);
            }
        });
    }

    static class SimpleArrayItemHolder extends RecyclerView.ViewHolder  {
        TextView textView;
        public SimpleArrayItemHolder(View itemView) {
            super(itemView);
            // Looks up the platform text1 id, so simple_list_item must contain a TextView with
            // that id.
            textView = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }

}
