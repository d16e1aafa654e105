/*
 * Supplies views for both editor strips from a count and a kind, with the position serving as item
 * and id; each call builds a new view and ignores convertView.
 */
package com.selvinex.magazine.editing;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/** Items of the editor's strips: kind 0 shows the frames, kind 1 numbers the filters. */
public class ListAdapter extends BaseAdapter {

	static final int FRAMES = 0;

	Context context;
	int count;
	int kind;

	public ListAdapter(Context context, int count, int kind) {
		this.context = context;
		this.count = count;
		this.kind = kind;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (kind == FRAMES) {
			ImageView frame = new ImageView(context);
			// Positions start at 0 but drawable names at 1, so position 0 loads big_frame_1.
			frame.setImageResource(context.getResources().getIdentifier("big_frame_" + (position + 1), "drawable", context.getPackageName()));
			return frame;
		}
		TextView filter = new TextView(context);
		// Filter items show their bare position, so the first one reads 0.
		filter.setText(String.valueOf(position));
		filter.setGravity(Gravity.CENTER);
		filter.setTextColor(Color.WHITE);
		return filter;
	}
}
