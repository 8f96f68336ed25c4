package com.obsalio.bbclearningenglish.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public final class FolderPicker$7 extends ArrayAdapter<String> {
    final FolderPicker picker;

    public FolderPicker$7(FolderPicker picker, Context context, List folders) {
        super(context, android.R.layout.select_dialog_item, android.R.id.text1, folders);
        this.picker = picker;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.getLayoutParams().height = -2;
            tv.setEllipsize(null);
        }
        return view;
    }
}
