/*
 * Lets the user pick a tile download preset and then start, pause, resume or cancel a background
 * map tile download. onCreate loads the saved presets from the local database into a spinner,
 * queues any startup dialogs, and shows the buttons that fit the current download state. Picking a
 * preset copies it into the global current preset and applies its zoom sliders and tile source; if
 * the current settings match no saved preset, a custom entry is added instead. Dialog answers come
 * back through setDialogReturn, which goes from confirmation, to an optional save of the preset,
 * to PrepareDatabase. PrepareDatabase writes a tile queue to the database on a worker thread and
 * starts the download service when it finishes.
 */
package com.jaltemex.OfflineWaypoints.Activity;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltemex.OfflineWaypoints.Database.Preset;
import com.jaltemex.OfflineWaypoints.Database.TileQueue;
import com.jaltemex.OfflineWaypoints.Dialogs.DialogAsyncTask;
import com.jaltemex.OfflineWaypoints.Dialogs.PromptDialog;
import com.jaltemex.OfflineWaypoints.Globals;
import com.jaltemex.OfflineWaypoints.MyApplication;
import com.jaltemex.OfflineWaypoints.R;
import com.jaltemex.OfflineWaypoints.Tiles.OWTileSourceFactory;
import com.jaltemex.OfflineWaypoints.constants.OpenStreetMapConstants;

import java.util.ArrayList;
import java.util.List;

public class TileDownloadSelect extends BaseActivity implements OpenStreetMapConstants {
  /**
   * Intent extra key; when it is true and no progress dialog is showing, onCreate opens the
   * download confirmation or the nothing-to-download notice.
   */
  public static final String RUNDOWNLOAD = "DOWNLOAD";
  /**
   * View ids set at runtime so the shared item listener in onCreate can tell which spinner fired
   * by switching on parent.getId().
   */
  private final int PRESETSPINNER = 10001;
  private final int TILESOURCESPINNER = 10002;
  /**
   * True while onCreate and LoadPreset run; SetToCustomPreset does nothing while it is set, so
   * changes the code makes itself are not treated as user edits.
   */
  private boolean mLoading = false;
  /**
   * The field initializer runs before onCreate; loadPresetData replaces this list with a fresh
   * query.
   */
  List<Preset> mPresets = Globals.LocalDatabase.getAllPresets();
  /**
   * Index into mPresets; -1 means custom and makes loadPresetData append a new entry built from
   * the current settings.
   */
  int mSelectedPresetIndex = 0;
  Spinner mPresetSpinner;
  LinearLayout mPresetLayout;
  Button mPreviewdownload;
  Button mPauseDownload;
  Button mResumeDownload;
  Button mStartDownload;
  Button mCancelDownload;
  TextView mInformation;
  /**
   * String resource id chosen by setUpScreen and shown as the message of
   * DIALOG_HELP_MAPTILESELECT.
   */
  int mHelpDialog;
  PrepareDatabase mPrepareDatabase;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Set before super.onCreate so that nothing run during setup is taken as a user change of
    // preset.
    mLoading = true;
    super.onCreate(savedInstanceState);
    setContentView(R.layout.tiledownloadselect);
    // The startup dialogs appear only when the caller asked for a download and no progress dialog
    // is already showing. DIALOG_ASKCALCDOWNLOAD asks for confirmation when there are tiles to
    // fetch; DIALOG_NOTHING_TO_DOWNLOAD reports that none are left.
    if  (getIntent().getBooleanExtra(RUNDOWNLOAD, false) == true && Globals.PDM.getCurrentProgressDialogID() == 0){
      if (Globals.getMapTiles().size() > 0) {
        this.AddAlertDialog(DIALOG_ASKCALCDOWNLOAD);
      }
      else{
        this.AddAlertDialog(DIALOG_NOTHING_TO_DOWNLOAD);
      }
    }
    // This warning does not depend on RUNDOWNLOAD and is queued whenever the map has no waypoints.
    if (!Globals.getWPStyles().HasWaypoints()){
      AddAlertDialog(DIALOG_MAPHASNOPOINTS);
    }
    AdapterView.OnItemSelectedListener lOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()){
          case PRESETSPINNER:
            setSelectedPreset(position);
            break;
          case TILESOURCESPINNER:
            changeTileSource(position);
            break;
        }
      }
      public void onNothingSelected(AdapterView<?> arg0) {
      }
    };  
    mPresetSpinner = (Spinner) findViewById(R.id.presetselection);
    // This replaces the layout id, so the listener's PRESETSPINNER case matches this spinner.
    mPresetSpinner.setId(PRESETSPINNER);
    mPresetSpinner.setOnItemSelectedListener(lOnItemSelectedListener);
    loadPresetData();
    mPresetLayout = (LinearLayout) findViewById(R.id.presetselectlayout);
    mPreviewdownload = (Button) findViewById(R.id.previewdownload);
    mPauseDownload = (Button) findViewById(R.id.pausedownload);
    mCancelDownload = (Button) findViewById(R.id.canceldownload);
    mResumeDownload = (Button) findViewById(R.id.resumedownload);
    mStartDownload = (Button) findViewById(R.id.startdownload);
    mInformation = (TextView) findViewById(R.id.information);
    // Must come after all the findViewById calls above, because setUpScreen changes the visibility
    // of every one of these views.
    setUpScreen();
    mLoading = false;
  }
  
  /**
   * Picks one of three states: idle with no unfinished queue, service running, or paused with an
   * unfinished queue. Each state sets its own help text for the help dialog.
   */
  private void setUpScreen(){
    if (Globals.DownloadServiceRunning == false
        && Globals.LocalDatabase.getUnfinishedQueue() == null){
      mInformation.setText(R.string.preset);
      mPresetLayout.setVisibility(View.VISIBLE);
      mPreviewdownload.setVisibility(View.VISIBLE);
      mPauseDownload.setVisibility(View.GONE);
      mCancelDownload.setVisibility(View.GONE);
      mResumeDownload.setVisibility(View.GONE);
      mStartDownload.setVisibility(View.VISIBLE);
      mHelpDialog = R.string.downloadhelpnodownload;
    }
    else if (Globals.DownloadServiceRunning){
      mInformation.setText(R.string.mapdownloadrunning);
      mPresetLayout.setVisibility(View.GONE);
      mPreviewdownload.setVisibility(View.GONE);
      mPauseDownload.setVisibility(View.VISIBLE);
      mCancelDownload.setVisibility(View.VISIBLE);
      mResumeDownload.setVisibility(View.GONE);
      mStartDownload.setVisibility(View.GONE);
      mHelpDialog = R.string.downloadhelprunning;
    }
    else if (Globals.DownloadServiceRunning == false
        && Globals.LocalDatabase.getUnfinishedQueue() != null){
      mInformation.setText(R.string.mapdownloadpaused);
      mPresetLayout.setVisibility(View.GONE);
      mPreviewdownload.setVisibility(View.GONE);
      mPauseDownload.setVisibility(View.GONE);
      mCancelDownload.setVisibility(View.VISIBLE);
      mResumeDownload.setVisibility(View.VISIBLE);
      mStartDownload.setVisibility(View.GONE);
      mHelpDialog = R.string.downloadhelppaused;
    }
  }
  
  /**
   * Looks for a saved preset whose settings equal the current ones. For example, if the current
   * settings equal those of index 2 while index 0 is selected, the spinner moves to 2 and that
   * preset's id is stored. With no match, the index is set to -1 and the list is reloaded so a
   * custom entry is appended, and the id of that last entry becomes the selected id.
   */
  private void SetToCustomPreset(){
    if (mLoading == false){
      int lSelectedPreset = GetPresetClone(Globals.getCurrentPreset());
      // Nothing changes when the matching preset is already the selected one.
      if (lSelectedPreset != mSelectedPresetIndex){
        if (lSelectedPreset > -1){
          mPresetSpinner.setSelection(lSelectedPreset);
          Globals.setSelectedPresetID(mPresets.get(lSelectedPreset).getPresetID());
        }
        else{
          mSelectedPresetIndex = -1; // Custom
          loadPresetData();
          Globals.setSelectedPresetID(mPresets.get(mPresets.size()-1).getPresetID());
        }
      }
    }
  }
  
  @Override
  protected void onResume() {
    // Each time the screen comes back into view, the current settings are matched against the
    // saved presets again.
    SetToCustomPreset();
    super.onResume();
  }

  public void DownloadTiles(View view){
    this.AddAlertDialog(DIALOG_ASKDOWNLOADTILES);
  }
  
  public void pauseDownload(View view){
    Globals.DownloadPausing = true;
    // Unlike the cancel path, the unfinished queue is not cancelled here, so setUpScreen can show
    // the paused layout and resumeDownload can fetch the queue again with getUnfinishedQueue.
    StopDownloadService();
    setUpScreen();
    Toast.makeText(this, R.string.downloadpaused, Toast.LENGTH_LONG).show();
  }
  
  public void resumeDownload(View view){
    // Restarts the service with the queue that is still stored in the database, then sets the
    // buttons to match.
    StartDownloadService(Globals.LocalDatabase.getUnfinishedQueue());
    setUpScreen();
    Toast.makeText(this, R.string.yourtilesaredownloading, Toast.LENGTH_LONG).show();
  }
  
  public void cancelDownload(View view){
    this.AddAlertDialog(DIALOG_ASKCANCELDOWNLOAD);
  }
  
  public void returnToMap(View view){
    OpenMap();  
  }
  
  /**
   * Linear search by id; the first match wins, and -1 is returned when no preset has that id.
   */
  private int GetIndexOfPresetID(long pID){
    int lIndex = 0;
    for (Preset lPreset : mPresets) {
      if (lPreset.getPresetID() == pID){
        return lIndex;
      }
      lIndex++;
    }
    return -1;
  }
  
  /**
   * Compares settings rather than ids, so a custom entry equal to a saved preset maps to that
   * preset; the first match wins and -1 means none.
   */
  private int GetPresetClone(Preset pPreset){
    int lIndex = 0;
    for (Preset lPreset : mPresets) {
      if (lPreset.settingsEqual(pPreset)){
        return lIndex;
      }
      lIndex++;
    }
    return -1;
  }
  
  public void DeletePreset(View pView){
    mActivity.AddAlertDialog(DIALOG_DELETEPRESET);
  }
  
  /**
   * Deletes the preset at the spinner's current position and then rebuilds the list and adapter
   * from the database.
   */
  public void DeletePreset(){
    long lID = mPresets.get(mPresetSpinner.getSelectedItemPosition()).getPresetID();
    Globals.LocalDatabase.deletePreset(lID);
    loadPresetData();    
  }
  
  private void prepareDatabase(){
    // The queue size comes from the tile list's progress maximum. On Honeycomb and later,
    // executeOnExecutor with the thread pool runs the task in parallel instead of on the serial
    // default executor.
    mPrepareDatabase = new PrepareDatabase(this, mMyApplication, Globals.getTileList().getProgressMax());
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
      mPrepareDatabase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    else{
      mPrepareDatabase.execute(null, null, null);
    }
  }
  
  /** 
   * AlertDialog callback
   */
  @Override
  protected void setDialogReturn (boolean pValue, String pExtra, int pDialog){
    switch (pDialog){
      // Reached when the user confirms the tile count and size built by getDownloadCalcAsk.
      case DIALOG_ASKCALCDOWNLOAD:
        if (pValue) {
          // A preset still named "custom" has never been saved, so the user is first asked whether
          // to keep it. Every path through DIALOG_ASKADDPRESET and DIALOG_ADDPRESET ends in
          // prepareDatabase.
          if (Globals.getCurrentPreset().getName().equals(getString(R.string.custom))){
            AddAlertDialog(DIALOG_ASKADDPRESET);
          }
          else{
            prepareDatabase();
          }
        }
        break;
      // Yes opens the name prompt; no goes straight to building the queue without saving.
      case DIALOG_ASKADDPRESET:
        if (pValue){
          AddAlertDialog(DIALOG_ADDPRESET); // Save current settings
        }
        else{
          prepareDatabase();
        }
        break;
      // Confirmation of the download button; startCalcTiles works out the tiles to fetch.
      case DIALOG_ASKDOWNLOADTILES:
        if (pValue) {
          startCalcTiles();
        }
        break;
      // The prompt only sends this back for a name that is not empty, so pValue is not checked
      // here.
      case DIALOG_ADDPRESET:
        SavePreset(pExtra);
        prepareDatabase();        
        break;
      case DIALOG_DELETEPRESET:
        if (pValue){
          DeletePreset();
        }
        break;
      // A running service is stopped; otherwise the paused queue is cancelled in the database.
      // Both paths then return to the map with a cancelled message.
      case DIALOG_ASKCANCELDOWNLOAD:
        if (pValue){
          if (Globals.DownloadServiceRunning){
            StopDownloadService();
          }
          else{
            Globals.LocalDatabase.cancelUnfinishedQueue();
          }
          OpenMap(R.string.downloadcancelled, null);
        }
        break;
    }
    
  }
  
  /**
   * Renames the shared current preset object itself and then stores it as a new preset.
   */
  public void SavePreset(final String pName){
    Globals.getCurrentPreset().setName(pName);
    Globals.LocalDatabase.addPreset(Globals.getCurrentPreset());    
  }

  public void OpenPreviewMode(View view){
    OpenMap(true, true, false, false, R.string.tilepreviewmode, null);
  }
  
  @Override
  public boolean onPrepareOptionsMenu(Menu pMenu) {
    return super.onPrepareOptionsMenu(pMenu);
  }
  
  /**
   * When the index is -1 or no preset id is selected, a new current preset is created and
   * appended. With three saved presets, that custom entry becomes index 3. Otherwise the stored
   * selected id is looked up in the fresh list.
   */
  private void loadPresetData() {
    // Fill the spinner selector with Presets from the database
    mPresets = Globals.LocalDatabase.getAllPresets();
    if (mSelectedPresetIndex == -1 || Globals.getSelectedPresetID() == 0){
      Globals.CreateNewCurrentPreset(this);
      mPresets.add(new Preset(Globals.getCurrentPreset()));
      mSelectedPresetIndex = mPresets.size()-1; 
    }
    else{
      mSelectedPresetIndex = GetIndexOfPresetID(Globals.getSelectedPresetID());      
    }
    List<String> lPresetList = new ArrayList<String>();
    for (Preset lPreset : mPresets){
      lPresetList.add (lPreset.getName());
    }
    // The spinner shows preset names in the same order as mPresets, so spinner positions can be
    // used directly as list indexes.
    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lPresetList);
    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    mPresetSpinner.setAdapter(dataAdapter);
    mPresetSpinner.setSelection(mSelectedPresetIndex);
  }
  
  /**
   * Applies the current preset's slider for every zoom region and its tile provider. mLoading
   * keeps changeTileSource's SetToCustomPreset call from switching to custom halfway through.
   */
  private void LoadPreset(){
    mLoading = true;
    for (int x = 0; x < Globals.TotalZoomRegions; x++){
      Globals.setSliderZoom(x, Globals.getCurrentPreset().getSlider(x), true);
    }
    Globals.setSelectedPresetID(Globals.getCurrentPreset().getPresetID());
    changeTileSource(OWTileSourceFactory.getTileProviderIndex(Globals.getCurrentPreset().getTileProvider()));
    mLoading = false;
  }
  
  /**
   * Rebuilds the global current preset from the chosen list entry before LoadPreset reads from it.
   */
  private void setSelectedPreset(int pIndex) {
    mSelectedPresetIndex = pIndex;
    Globals.CreateNewCurrentPreset(mPresets.get(pIndex));
    LoadPreset();
  }
  
 /**
  * Stores the provider name in shared settings under "tilesource", then SetToCustomPreset checks
  * whether the changed settings still match a saved preset.
  */
 private void changeTileSource(int pIndex) {
    Globals.getCurrentPreset().setTileProvider(OWTileSourceFactory.getTileProviderByIndex(pIndex));
    Globals.saveShared("tilesource", Globals.getCurrentPreset().getTileProvider().getName());
    SetToCustomPreset();
  }

  /**
   * Identifies this activity to BaseActivity.
   */
  @Override
  protected int getActivityID() {
    return ACTIVITY_TILEDOWNLOADSELECT;
  }
  
  /**
   * Construct the dialog for each alert dialog ID
   */
  @Override
  protected AlertDialog CreateAlertDialog(int id){
    // Ids that no case handles give null.
    AlertDialog lDialog = null;
    switch (id){
    case DIALOG_ASKCALCDOWNLOAD:
      lDialog = getDownloadCalcAsk();
      break;
    case DIALOG_ASKDOWNLOADTILES:
      lDialog = getAskDownloadTiles();
      break;
    case DIALOG_ADDPRESET: // Prompt for a new preset name to be created
      PromptDialog lPromptAddPreset = getAddPreset();
      // The prompt's show call also returns the AlertDialog handed back to the caller.
      lDialog = lPromptAddPreset.show(); 
      break;
    case DIALOG_DELETEPRESET:
      lDialog = new YesNoDialog(this, id).getDialog(R.string.yousuredeletepreset);
      break;
    case DIALOG_ASKCANCELDOWNLOAD:
      lDialog = new YesNoDialog(this, id).getDialog(R.string.canceltiledownload);
      break;
    case DIALOG_NOTHING_TO_DOWNLOAD:
      lDialog = new OKDialog(mActivity).getDialog(R.string.alltilesdownloaded);
      break;
    case DIALOG_ASKADDPRESET:
      lDialog = new YesNoDialog(this, id, true, R.string.msgyes, R.string.msgno) 
          .getDialog(R.string.askifsavesettings);
      break;
    case DIALOG_MAPHASNOPOINTS:
      lDialog = new OKDialog(mActivity).getDialog(R.string.maphasnopoints);
      break;
    case DIALOG_HELP_MAPTILESELECT:
      lDialog = new OKDialog(mActivity).getDialog(R.string.downloadhelptitle, mHelpDialog, android.R.string.ok);
      break;
    default:
    }
    return lDialog;    
  }
  
  /**
   * The total is the tiles still to fetch plus those already stored, and the size assumes 10000
   * bytes per tile still to fetch. For example, 250 left and 50 stored gives a total of 300, a
   * previous-batch line of 50, and 2,500,000 bytes passed to readableFileSize.
   */
  private AlertDialog getDownloadCalcAsk(){
    int lTotalTiles = Globals.getMapTiles().size() + Globals.getTileList().getExistingTiles();
    StringBuilder lMessage = new StringBuilder();
    lMessage.append(getString(R.string.youhaveselected, String.valueOf(lTotalTiles)));
    if  (Globals.getTileList().getExistingTiles() > 0){
      lMessage.append(getString(R.string.downloadedpreviousbatch, String.valueOf(Globals.getTileList().getExistingTiles())));
    }
    lMessage.append(getString(R.string.youareabouttodownload, Globals.readableFileSize(Globals.getMapTiles().size() * 10000L)));
    return new YesNoDialog(this, DIALOG_ASKCALCDOWNLOAD, true, R.string.msgyes, R.string.msgno).getDialog(lMessage.toString());
  }

  public void runHelpScreen(View view){
    runHelpScreen();
  }

  @Override
  public void runHelpScreen (){
    AddAlertDialog(DIALOG_HELP_MAPTILESELECT);
  }
  
  private PromptDialog getAddPreset(){
    // mSavedData is passed in as the prompt's saved text.
    PromptDialog dlg = new PromptDialog(this, R.string.presetname, R.string.namethisnewpreset, mSavedData, false){
      @Override
      public void onOkClicked(String input) {
          String lPresetName = input;
        	// With an empty name, no preset is saved and no queue is built; the prompt is only
        	// dismissed.
        	if (!lPresetName.equals("")) {
        	  TileDownloadSelect.this.setDialogReturn(true, lPresetName, DIALOG_ADDPRESET);
        	}
        	// Clears the saved prompt text so the next prompt starts empty.
        	TileDownloadSelect.this.mSavedData = "";          	  
          Globals.PDM.DismissAlertDialog(true);
        }            
      };
    // Kept in the base activity's mCurrentPromptDialog field.
    this.mCurrentPromptDialog = dlg;
    return dlg;
  }
  
  /**
   * Fills mQueue with the current provider and the queue size passed as pMax, and writes it with
   * addQueueItems on a worker thread; onPostExecute then hands that same queue to the download
   * service.
   */
  private class PrepareDatabase extends DialogAsyncTask {
    TileQueue mQueue = new TileQueue();
    public PrepareDatabase (BaseActivity pActivity, MyApplication pMyApplication, int pMax){
      super(pActivity, pMyApplication, DIALOG_BUILDDB, pMax);
    }
    
    @Override
    protected String doInBackground(Object... parametros) {
      try{
        mQueue.setProviderID(OWTileSourceFactory.getCurrentTileProvider().getProviderID());
        mQueue.setEndDate(0L);
        mQueue.setQueueSize(mMax);
        Globals.LocalDatabase.addQueueItems(mQueue);
      }
      catch(Exception e){
        e.printStackTrace();
      }
      return "success";
    }
    
    @Override
    protected void onPostExecute(final String result) {
      super.onPostExecute(result);
      // Runs on the UI thread once the base class has handled the result, and passes the queue
      // object filled in during doInBackground.
      TileDownloadSelect.this.StartDownloadService(mQueue);
    }
  }
  
}
