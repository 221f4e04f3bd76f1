/*
 * Adapts a list of DataItem results to a ListView as one plain text row per item, showing only the
 * item's title.
 */
package com.obsarix.downloader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obsarix.downloader.model.DataItem;

import java.util.ArrayList;

/**
 * Shows each search result's title as one row.
 */
public class ListviewAdapter extends ArrayAdapter<DataItem> {

	public ListviewAdapter(Context context, ArrayList<DataItem> items) {
		super(context, android.R.layout.simple_list_item_1, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because simple_list_item_1's root is a TextView; super recycles
		// convertView and fills in the item's toString(), which the next line overwrites with the
		// title.
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setText(getItem(position).title);
		return row;
	}

}
