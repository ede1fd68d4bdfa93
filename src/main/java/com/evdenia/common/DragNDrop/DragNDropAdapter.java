package com.evdenia.common.DragNDrop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * List adapter over strings whose items can be moved by drag and drop. Each row is inflated from
 * layouts[0] and shows its string in the TextView with id ids[0].
 */
public class DragNDropAdapter extends BaseAdapter implements DropListener {

	private LayoutInflater mInflater;
	private int[] mLayouts;
	private int[] mIds;
	private ArrayList<String> mContent;

	public DragNDropAdapter(Context context, int[] itemLayouts, int[] itemIds, ArrayList<String> content) {
		mInflater = LayoutInflater.from(context);
		mLayouts = itemLayouts;
		mIds = itemIds;
		mContent = content;
	}

	public int getCount() {
		return mContent.size();
	}

	public String getItem(int position) {
		return mContent.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(mLayouts[0], parent, false);
		}
		TextView text = (TextView) view.findViewById(mIds[0]);
		text.setText(mContent.get(position));
		return view;
	}

	/**
	 * Moves the item at from to to; the items between shift by one. The caller refreshes the list.
	 */
	public void onDrop(int from, int to) {
		String item = mContent.remove(from);
		mContent.add(to, item);
	}
}
