/*
 * Binds dictionary entries to rows. Each row shows an entry's key as a heading and its list of
 * strings in a nested list. getView reuses a recycled row through its ViewHolder, then rebinds the
 * text and a fresh ArrayAdapter each time, so rows are built from the position's entry alone.
 */
package com.obsalio.bbclearningenglish.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obsalio.bbclearningenglish.R;

import java.util.ArrayList;
import java.util.Map;

public class ListDictAdapter extends BaseAdapter {
    private ArrayList<Map.Entry<String, ArrayList<String>>> listData;

    public ListDictAdapter(ArrayList<Map.Entry<String, ArrayList<String>>> listData) {
        this.listData = listData;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        View view;
        // Only a newly inflated row looks up its child views; recycled rows reuse the holder
        // stored in the tag.
        if (v == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dict, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.txtPos = (TextView) view.findViewById(R.id.txt_pos);

            viewHolder.listDefinition = (ListView) view.findViewById(R.id.list_definition);
            view.setTag(viewHolder);
        } else {
            view = v;
        }
        final Map.Entry<String, ArrayList<String>> dictItem = listData.get(position);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.txtPos.setText(dictItem.getKey());
        // A new adapter is built on every bind because a recycled row may still show another
        // entry's definitions.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(parent.getContext(), android.R.layout.simple_list_item_1, dictItem.getValue());
        viewHolder.listDefinition.setAdapter(arrayAdapter);
        return view;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int arg0) {
        return listData.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the row id.
        return arg0;
    }

    private class ViewHolder {
        public TextView txtPos;
        public ListView listDefinition;
    }

}
