package com.jaltemex.OfflineWaypoints.Controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that, once expanded, measures to the full height of all its rows, so every icon shows
 * when the grid sits inside a ScrollView.
 */
public class ExpandableHeightGridView extends GridView
	{
		private boolean mExpanded = false;
		
		public ExpandableHeightGridView(Context pContext, AttributeSet pAttrs)
			{
				super(pContext, pAttrs);
			}
		
		public void setExpanded(boolean pExpanded)
			{
				mExpanded = pExpanded;
			}
		
		@Override
		public void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec)
			{
				if (mExpanded)
					{
						// The largest AT_MOST height lets the grid lay out every row.
						int lExpandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
						super.onMeasure(pWidthMeasureSpec, lExpandSpec);
						getLayoutParams().height = getMeasuredHeight();
					}
				else
					{
						super.onMeasure(pWidthMeasureSpec, pHeightMeasureSpec);
					}
			}
	}
