/*
 * Turns DrawerMenuItem objects into list rows, reusing recycled rows through the holder kept in
 * each view's tag. The first row gets extra top padding, the last row gets extra bottom padding,
 * and each row shows its item's count.
 */
package com.zalmerix.bigcentral.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmerix.bigcentral.R;
import com.zalmerix.bigcentral.adapter.ObjectArrayAdapter;

public class DrawerMenuAdapter extends ObjectArrayAdapter<DrawerMenuItem> {
	/**
	 * This is the small padding, in pixels, added above the first row and below the last.
	 */
	private int mPadding;

	public DrawerMenuAdapter(Context context) {
		super(context);
		mPadding = context.getResources().getDimensionPixelSize(R.dimen.padding_small);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DrawerMenuItem item = getItem(position);
		View view = convertView;
		DrawerMenuViewHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			view = inflater.inflate(R.layout.list_item_drawer_menu_item, null);
			holder = new DrawerMenuViewHolder(view, getContext());
			view.setTag(holder);
		}
		else {
			holder = (DrawerMenuViewHolder) view.getTag();
		}
		
		// Padding is set on every branch because a recycled row keeps the padding of its previous
		// position. With a single item, only the top padding is applied.
		if (position == 0)
			view.setPadding(0, mPadding, 0, 0);
		else if (position == getCount() - 1)
			view.setPadding(0, 0, 0, mPadding);
		else
			view.setPadding(0, 0, 0, 0);
		holder.bindData(getContext(), item);
		holder.setCount(item.getCount());
		
		view.setBackgroundResource(R.drawable.row_light);
		
		return view;
	}
}
