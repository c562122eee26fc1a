/*
 * Supplies a grid or list with one square image cell per icon style, covering every style index
 * from the start style to the end style inclusive. A position becomes a style index by adding the
 * start style in getItemId. getView uses that index to look up the style's internal icon in
 * Globals.GlobalIconStyles. It builds a new ImageView only when no convertView is passed in, and
 * otherwise reuses the given one.
 */
package com.jaltemex.OfflineWaypoints.Adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jaltemex.OfflineWaypoints.Globals;
import com.jaltemex.OfflineWaypoints.MyApplication;

public class IconImageAdapter extends BaseAdapter 
{
	private MyApplication mMyApplication;
	protected final float mScale;
	private int mStartStyle = 0;
	private int mEndStyle = 0;


	public IconImageAdapter(MyApplication pMyApplication, int pStartStyle, int pEndStyle) 
	{
		mMyApplication = pMyApplication;
		mScale = mMyApplication.getResources().getDisplayMetrics().density;
		mStartStyle = pStartStyle;
		mEndStyle = pEndStyle;
	}

	@Override
	public int getCount() 
	{
		// The range is inclusive, so start 3 and end 7 give five cells.
		return mEndStyle - mStartStyle + 1;
	}

	@Override
	public Object getItem(int position) 
	{
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		// Position 2 with start style 3 gives style index 5.
		return mStartStyle + position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ImageView col;
		if (convertView == null) 
		{
			col = new ImageView(mMyApplication);
			// Cells are 64 by 74 density-independent pixels, so a density of 1.5 gives 96 by 111
			// pixels.
			col.setLayoutParams(new AbsListView.LayoutParams((int) (mScale * 64), (int) (mScale * 74)));
			col.setScaleType(ImageView.ScaleType.CENTER_CROP);
			col.setId((int) getItemId(position));
			// This padding is in raw pixels and is not scaled by density.
			col.setPadding(4, 4, 4, 4);
		}
		else
		{
			col = (ImageView) convertView;
		}

		// The icon is set on every call, so a reused cell is updated to show its current
		// position's icon.
		col.setImageResource(Globals.GlobalIconStyles.get((int) getItemId(position)).getInternalIcon(mMyApplication));

		return col;
	}
}
