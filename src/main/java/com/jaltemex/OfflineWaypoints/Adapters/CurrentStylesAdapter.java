package com.jaltemex.OfflineWaypoints.Adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.jaltemex.OfflineWaypoints.Globals;
import com.jaltemex.OfflineWaypoints.MyApplication;

/**
 * Each grid cell shows one style of the open waypoint file. The item ID is the style index, which
 * WaypointEdit reads back as PHOTOID with ICONTYPE USEDICONS.
 */
public class CurrentStylesAdapter extends IconImageAdapter
{
	private MyApplication mMyApplication;

	public CurrentStylesAdapter(MyApplication pMyApplication)
	{
		super(pMyApplication, 0, Globals.getWPStyles().GetStyleCount() - 1);
		mMyApplication = pMyApplication;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ImageView col = (ImageView) convertView;
		if (col == null)
		{
			col = new ImageView(mMyApplication);
			// Same cell size and padding as the category grids.
			col.setLayoutParams(new AbsListView.LayoutParams((int) (mScale * 64), (int) (mScale * 74)));
			col.setScaleType(ImageView.ScaleType.CENTER_CROP);
			col.setPadding(4, 4, 4, 4);
		}
		col.setImageDrawable(Globals.getWPStyles().GetStyleDrawable(position, mMyApplication));
		return col;
	}
}
