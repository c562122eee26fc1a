/*
 * Lets the user remove cached map tiles in three ways: all expired tiles, the tiles of one earlier
 * download queue picked from a spinner, or tiles chosen through a map screen. onCreate loads the
 * tile queues from the local database once, fills the spinner with one dated label per queue and
 * shows the current cache size. The spinner listener stores the chosen position in
 * mSelectedQueueIndex. Both delete buttons raise yes/no dialogs built in CreateAlertDialog, and
 * setDialogReturn starts the delete service only after a yes.
 */
package com.jaltemex.OfflineWaypoints.Activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltemex.OfflineWaypoints.Database.TileQueue;
import com.jaltemex.OfflineWaypoints.Globals;
import com.jaltemex.OfflineWaypoints.R;
import com.jaltemex.OfflineWaypoints.Tiles.OWTileSourceFactory;

import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.tileprovider.tilesource.ITileSource;

public class DeleteTiles extends BaseActivity {

    private final int SELECTQUEUESPINNER = 11001;

    Spinner mQueueSelectSpinner;
    List<TileQueue> mTileQueues;
    /**
     * Stays 0 until the spinner reports a selection, and is read only when a downloaded-queue
     * deletion is confirmed.
     */
    int mSelectedQueueIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deletetiles);

        // Queues are read only here, so the spinner labels and mSelectedQueueIndex both refer to
        // this one snapshot for the life of the activity.
        mTileQueues = Globals.LocalDatabase.getAllTileQueues();

        AdapterView.OnItemSelectedListener lOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setSelectedQueue(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) { }
        };

        mQueueSelectSpinner = findViewById(R.id.prevtiledownloadspinner);
        mQueueSelectSpinner.setId(SELECTQUEUESPINNER);
        mQueueSelectSpinner.setOnItemSelectedListener(lOnItemSelectedListener);
        // Runs after the spinner has been found and given its listener, since it attaches the
        // adapter to mQueueSelectSpinner.
        loadQueueSpinnerData();

        TextView lTileCacheSizeLabel = findViewById(R.id.lblcachesize);
        lTileCacheSizeLabel.setText(getString(R.string.currentcachesize, Globals.readableCacheSize()));
    }

    private void setSelectedQueue(int pIndex) {
        mSelectedQueueIndex = pIndex;
    }

    public void deleteExpiredTiles(View view) {
        AddAlertDialog(DIALOG_ASKDELETEEXPIREDTILES);
    }

    public void deletePrevDownloadedTiles(View view) {
        AddAlertDialog(DIALOG_ASKDELETEDOWNLOADEDTILES);
    }

    public void deleteTilesOnScreen(View view) {
        // Unlike the other two delete buttons, this path raises no confirmation dialog in this
        // class.
        OpenMap(false, false, false, true, R.string.nullvalue, null);
    }

    private void loadQueueSpinnerData() {
        DateFormat df = android.text.format.DateFormat.getDateFormat(mActivity);

        // Build one label per tile queue and an ArrayAdapter with a default spinner layout
        List<String> lNameList = new ArrayList<>();
        for (TileQueue lQueue : mTileQueues) {
            // The provider ID is resolved to its tile source only so that the source's name can
            // appear in the label.
            ITileSource lTileSource = OWTileSourceFactory.GetTileSourceFromTileProviderID(lQueue.getProviderID());
            // getStartDate is wrapped in a Date, which takes milliseconds, and is formatted in the
            // device's date format. The queue size, the source name and that date fill the three
            // arguments of R.string.tilequeuelist.
            lNameList.add(getString(R.string.tilequeuelist, String.valueOf(lQueue.getQueueSize()), lTileSource.name(), df.format(new Date(lQueue.getStartDate()))));
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, lNameList);

        // Specify the layout to use when the list of choices appears
        dataAdapter.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
        // Apply the adapter to the spinner
        mQueueSelectSpinner.setAdapter(dataAdapter);
    }

    @Override
    protected int getActivityID() { return ACTIVITY_DELETETILES; }

    /**
     * The View parameter gives this the signature of a click handler, and it forwards to the
     * no-argument override.
     */
    public void runHelpScreen(View view){
        runHelpScreen();
    }

    @Override
    public void runHelpScreen(){
        AddAlertDialog(DIALOG_HELP_DELETETILES);
    }

    @Override
    protected AlertDialog CreateAlertDialog(int id) {
        // Stays null for any ID that none of the cases below handles.
        AlertDialog lDialog = null;

        switch (id) {
            case DIALOG_HELP_DELETETILES:
                lDialog = new OKDialog(mActivity).getDialog(R.string.deletetileshelptitle, R.string.deletetileshelp, android.R.string.ok);
                break;
            case DIALOG_ASKDELETEEXPIREDTILES:
                // YesNoDialog is given the dialog ID, and setDialogReturn switches on that same ID
                // to choose which deletion to run.
                lDialog = new YesNoDialog(this, id).getDialog(R.string.deleteallexpiredtiles);
                break;
            case DIALOG_ASKDELETEDOWNLOADEDTILES:
                lDialog = new YesNoDialog(this, id).getDialog(R.string.deletetilesfromdownload);
                break;
        }

        return lDialog;
    }

    @Override
    protected void setDialogReturn(boolean pValue, String pExtra, int pDialog) {
        // No leaves the tiles alone.
        if (pValue)
        switch (pDialog) {
            case DIALOG_ASKDELETEEXPIREDTILES:
                // Passing null rather than a queue is how the expired-tiles request is
                // told apart from a single-queue deletion.
                StartTileDeleteService(null);
                break;
            case DIALOG_ASKDELETEDOWNLOADEDTILES:
                // The spinner position is used directly as a list index, which holds because the
                // labels are built from mTileQueues in the same order. With no queue there is
                // nothing to delete.
                if (!mTileQueues.isEmpty())
                    StartTileDeleteService(mTileQueues.get(mSelectedQueueIndex));
                break;
        }
    }
}
