/*
 * Spinner adapter that shows each string of a list passed in by the caller in the spinner_raw
 * layout. The closed spinner view adds a dropdown icon to the right of the text, while the
 * dropdown rows show the text alone.
 */
package com.fenbevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenbevia.R;

import java.util.List;

/**
 * Spinner adapter that reads from the given list, not ArrayAdapter's own storage, which is why
 * getCount and getItem are overridden.
 */
public class PowerUnitAdapter extends ArrayAdapter<String> {

	Context context;
	List<String> arrayList;
	LayoutInflater mInflater;

	public PowerUnitAdapter(Context context,List<String> arrayList) {
		super(context,R.layout.spinner_raw);
		this.context=context;
		// The list is held by reference; getCount and getItem read it on every call.
		this.arrayList=arrayList;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public String getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call and ignores convertView, so no row is reused.
		View view =  mInflater.inflate(R.layout.spinner_raw, null);
		TextView name_tv = (TextView)view.findViewById(R.id.tvYLegend);

		name_tv.setText(arrayList.get(position));

		return view;
	}

	@Override
	public View getView (int position, View convertView, ViewGroup parent) {
		return getCustomView (position, convertView, parent);
	}

	public View getCustomView (final int position, final View convertView, ViewGroup parent) {
		// Passing parent with attachToRoot false applies the parent's layout params without adding
		// the view to it.
		View view = mInflater.inflate(R.layout.spinner_raw, parent, false);
		TextView main_text = (TextView) view.findViewById(R.id.tvYLegend);

		main_text.setText (arrayList.get(position));
		// Padding is in pixels and sets the gap between the text and the icon.
		main_text.setCompoundDrawablePadding(5);
		// The third argument is the right-hand drawable, so the icon sits after the text.
		main_text.setCompoundDrawablesWithIntrinsicBounds (0, 0, R.drawable.unit_dropdown_icon, 0);
		return view;
	}
}
