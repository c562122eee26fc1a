/*
 * Builds a help dialog that shows a message followed by one row per HelpListItem, each row an icon
 * and a caption added to the main layout's container. Callers get the AlertDialog from getDialog,
 * which adds the OK button. Pressing OK, or cancelling through the base builder, tells Globals.PDM
 * to dismiss the current alert dialog and clear its record.
 */
package com.jaltemex.OfflineWaypoints.Dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltemex.OfflineWaypoints.Activity.BaseActivity;
import com.jaltemex.OfflineWaypoints.Globals;
import com.jaltemex.OfflineWaypoints.R;
import com.jaltemex.OfflineWaypoints.views.HelpListItem;

import java.util.List;

public class IconHelpDialog extends OWAlertDialog.OWBuilder implements DialogInterface.OnClickListener
{
	View mMainView;
	private LayoutInflater inflater;
	TextView mText;
	  
	public IconHelpDialog(BaseActivity pActivity, int pTitle, int pMessage, List<HelpListItem> pItemList) 
    {
        super(pActivity);       
        
        inflater = LayoutInflater.from(pActivity); 
        // Inflated with no parent, then handed to the builder as the dialog's whole content view.
        mMainView = inflater.inflate(R.layout.helpdialog, null);
		setView(mMainView);
   		setTitle(pTitle);		
		
   		TextView lText = (TextView)mMainView.findViewById(R.id.basichelpmessage);
		lText.setText(pMessage);
		
		LoadHelpOptions(pActivity, pItemList);		
    }
	
	public void LoadHelpOptions(BaseActivity pActivity, List<HelpListItem> pItemList)
	{		
		LinearLayout lLayout = (LinearLayout)mMainView.findViewById(R.id.helplayoutcontainer);
		
		// Rows appear in list order; an empty list leaves only the message.
		for (HelpListItem lItem : pItemList)
		{
			lLayout.addView(GetHelpView(lItem, pActivity));
		}		
	}
	
    protected View GetHelpView(HelpListItem pItem, BaseActivity pActivity)
    {
    	View lItemView = inflater.inflate(R.layout.helplistitem, null);
    	ImageView lPicture = (ImageView) lItemView.findViewById(R.id.rowicon);      
		TextView lText = (TextView) lItemView.findViewById(R.id.rowtitle);        
		lText.setText(pItem.string);		
	    lPicture.setImageBitmap(pItem.image.getBitmap());
	    
	    return lItemView;
    }
    
	public AlertDialog getDialog()
	{	
		// This object is its own click listener, so OK ends up in onClick below.
		setNeutralButton(android.R.string.ok, this);
		
		return create();
	}
	
	static class ViewHolder 
	{
		ImageView rowicon;
		TextView nameTxVw;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{        	
    	Globals.PDM.DismissAlertDialog(true);    	
	}
}
