/*
 * Builds a dialog around a 0 to 100 seek bar that edits one zoom slider of the current preset,
 * picked by the slider ID. Each user drag writes the new value through Globals.setSliderZoom and
 * refreshes a label showing a distance in metric or imperial units. getDialog adds an OK button
 * wired to the caller's own listener.
 */
package com.jaltemex.OfflineWaypoints.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaltemex.OfflineWaypoints.Globals;
import com.jaltemex.OfflineWaypoints.R;

public class SliderDialog extends OWAlertDialog.OWBuilder
{
	private final View mSliderView;
	private final int mSliderID;
	SeekBar mSlider;
	TextView mText;    
   
	public SliderDialog(final Context pContext, final int pSliderID) 
    {        
        super(pContext);
        
        mSliderID = pSliderID;
        mSliderView = View.inflate(pContext, R.layout.slider, null);          
        
       	mSlider = (SeekBar)mSliderView.findViewById(R.id.barzoom);	
		mSlider.setMax(100);	
		// The stored value is loaded before the listener is attached, so loading does not write it
		// back; the label is set explicitly further down instead.
		mSlider.setProgress(Globals.getCurrentPreset().getSlider(pSliderID));
		
		SeekBar.OnSeekBarChangeListener lOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar pSeekBar, int pVal, boolean pUser)  
			{
				// Only user moves are saved; progress changes made in code just refresh the label.
				if (pUser)
				{
					Globals.setSliderZoom(mSliderID, pVal, true);					
				}
								
				SetLabel();							
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
		};
		
		mSlider.setOnSeekBarChangeListener(lOnSeekBarChangeListener);
		
		mText = (TextView)mSliderView.findViewById(R.id.distancezoom);

		SetLabel();
		
   		setView(mSliderView);   		
    }
	
	private void SetLabel()
	{
		// Looks the distance up in Globals.ZoomTimesByTotal at the index returned for this slider
		// ID, then appends the unit string after a leading space.
		int lDistance = Globals.ZoomTimesByTotal[Globals.getMinimumZoomBySliderNum(mSliderID)];
		String lLabelString = " ";
		
		if (Globals.getIsMetric()) { lLabelString += Globals.MetricString(lDistance);}
		else  { lLabelString += Globals.ImperialString(lDistance); }
		
		mText.setText(lLabelString);		
	}
	
	public AlertDialog getDialog(DialogInterface.OnClickListener pListener)
	{		
		setNeutralButton(android.R.string.ok, pListener);
		
		return create();
	}
}
