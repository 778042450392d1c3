package app.galronia.acecalculator.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.galronia.acecalculator.feedback.FeedbackOption;

import java.util.ArrayList;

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
        return convertView;
    }
}
