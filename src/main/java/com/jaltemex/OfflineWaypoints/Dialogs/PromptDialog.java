/*
 * Abstract text-prompt builder: it shows an optional title and message over an edit field,
 * prefilled with the default text. The field is either a bare EditText or the one in the
 * full-screen layout. OK passes the current text to the subclass's onOkClicked; any other button
 * clears the alert through Globals.PDM.
 */
package com.jaltemex.OfflineWaypoints.Dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.jaltemex.OfflineWaypoints.Globals;
import com.jaltemex.OfflineWaypoints.R;

public abstract class PromptDialog extends OWAlertDialog.OWBuilder implements DialogInterface.OnClickListener
{
	protected final EditText input;

	public String getText()
	{
		return (input != null)? input.getText().toString() : "";
	}

	public PromptDialog(Context context, int title, int message, String pDefault, boolean pFullScreen)
	{
		super(context);

		// R.string.nullvalue means no title or no message, and leaves that part of the dialog
		// unset.
		if (title != R.string.nullvalue) { setTitle(title); }
		if (message != R.string.nullvalue) { setMessage(message); }

		if (pFullScreen)
		{
			View viewWaypoint = View.inflate(context, R.layout.fullscreentextedit, null);
			input = (EditText) viewWaypoint.findViewById(R.id.edittext);
			input.setText(pDefault);
			setView(viewWaypoint);
		} else
		{
			input = new EditText(context);
			input.setText(pDefault);
			setView(input);
		}

		setPositiveButton(android.R.string.ok, this);
		setNegativeButton(android.R.string.cancel, this);
	}

	public abstract void onOkClicked(String text);

	public void onCancelClicked(DialogInterface dialog)
	{
		Globals.PDM.DismissAlertDialog(true);
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Only the positive button reaches onOkClicked; the negative button and any other value of
		// which go to onCancelClicked.
		if (which == DialogInterface.BUTTON_POSITIVE) { onOkClicked(input.getText().toString()); }
		else { onCancelClicked(dialog); }
	}
}
