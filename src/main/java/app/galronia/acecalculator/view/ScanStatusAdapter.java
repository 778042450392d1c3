/*
 * Adapts a list of FeedbackOption steps for a ListView: getView inflates item_scan_status once per
 * row view, then sets the title and shows the done mark when the step is selected. setItems only
 * swaps the list reference, so the rows change on screen after the caller calls
 * notifyDataSetChanged.
 */
package app.galronia.acecalculator.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.galronia.acecalculator.R;
import app.galronia.acecalculator.feedback.FeedbackOption;

import java.util.ArrayList;

/**
 * Rows of the network check: each step's title, with a done mark once the step is selected.
 */
public class ScanStatusAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<FeedbackOption> items = new ArrayList<FeedbackOption>();

    public ScanStatusAdapter(Context context) {
        this.context = context;
    }

    public void setItems(ArrayList<FeedbackOption> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row still shows its last item's state, so both the title and the mark are set
        // on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_scan_status, parent, false);
        }
        FeedbackOption item = items.get(position);
        ((TextView) convertView.findViewById(R.id.status_title)).setText(item.getTitle());
        // INVISIBLE keeps the mark's space, so a row keeps the same layout whether it is done or
        // not.
        convertView.findViewById(R.id.status_done).setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
