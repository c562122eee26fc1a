/*
 * Shared base for the two icon pickers. onCreate prepares an inflater and one click listener that
 * hands the picked icon back to the caller. GetIconGroup builds a titled grid for one icon style
 * category. Each grid's view ID records which grid was tapped, and the listener returns that ID as
 * ICONTYPE with the item ID as PHOTOID.
 */
package com.jaltemex.OfflineWaypoints.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jaltemex.OfflineWaypoints.Adapters.IconImageAdapter;
import com.jaltemex.OfflineWaypoints.Controls.ExpandableHeightGridView;
import com.jaltemex.OfflineWaypoints.MyApplication;
import com.jaltemex.OfflineWaypoints.Parsers.StyleCategory;
import com.jaltemex.OfflineWaypoints.R;

public abstract class BaseChooseIcon extends BaseActivity {

	protected LayoutInflater inflater;
	protected AdapterView.OnItemClickListener mClick;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	inflater = LayoutInflater.from(this);
        // The intent that launched the picker is reused as the result, so any extras it already
        // carried go back with it. finish() then delivers it to the caller's onActivityResult.
        mClick = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent i = BaseChooseIcon.this.getIntent();
                i.putExtra(WaypointEdit.ICONTYPE, parent.getId());
                i.putExtra(WaypointEdit.PHOTOID, (int)id);
                setResult(RESULT_OK, i);
                finish();
            }
        };
    }
    
	protected View GetIconGroup(int pIndex, StyleCategory pCategory, AdapterView.OnItemClickListener pClick){
		View lGridView = inflater.inflate(R.layout.icongrid, null);
		TextView lText = (TextView)lGridView.findViewById(R.id.categoryname);
		ExpandableHeightGridView lGrid = (ExpandableHeightGridView)lGridView.findViewById(R.id.categorygrid);
		lText.setText(pCategory.name);
		// Category grids get ids after USEDICONS, which is used by the "used icons" grid
		lGrid.setId(pIndex + WaypointEdit.USEDICONS + 1);
		// The adapter covers this category's icons from pCategory.start to pCategory.end.
		lGrid.setAdapter(new IconImageAdapter((MyApplication)getApplicationContext(), pCategory.start, pCategory.end));
		lGrid.setOnItemClickListener(pClick);
		lGrid.setExpanded(true);
		return lGridView;
	}
}
