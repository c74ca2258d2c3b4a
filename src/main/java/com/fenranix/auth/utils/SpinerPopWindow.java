/*
 * The constructor inflates spiner_window, sizes the popup to its content and fills its ListView
 * with an ArrayAdapter over the given list. The click listener is attached straight to the
 * ListView, so it receives the adapter position of the clicked row.
 */
package com.fenranix.auth.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fenranix.auth.R;

import java.util.List;

/**
 * A drop-down list of the given items; a click on a row goes to the listener with its position.
 */
public class SpinerPopWindow<T> extends PopupWindow {

    public SpinerPopWindow(Context context, List<T> list, AdapterView.OnItemClickListener clickListener) {
        super(context);
        setContentView(LayoutInflater.from(context).inflate(R.layout.spiner_window, null));
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // With a background drawable set, a focusable PopupWindow closes on a touch outside it or
        // on back.
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        ListView listView = (ListView) getContentView().findViewById(R.id.listview);
        // ArrayAdapter puts each item's toString() into the tv_item view of a spiner_item row.
        listView.setAdapter(new ArrayAdapter<T>(context, R.layout.spiner_item, R.id.tv_item, list));
        listView.setOnItemClickListener(clickListener);
    }
}
