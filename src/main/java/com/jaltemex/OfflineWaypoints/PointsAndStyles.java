/*
 * Holds the waypoint collection that is currently open, together with one drawable per style. It
 * reads and writes that collection as a JSON .poi file under SharedConfig.APPPOIPATH using Gson.
 * Waypoints refer to styles by list position, so the collection's style list and mStyleDrawables
 * must stay the same length and order; getStyleListIndex, RemoveWaypoint and LoadWaypointFile
 * update both together. Saving and loading record the file path in shared preferences under
 * LASTFILELOADED, which LoadLastWaypointFile reads to reopen it. Local icon files for a collection
 * live in a folder named after the collection.
 */
package com.jaltemex.OfflineWaypoints;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jaltemex.OfflineWaypoints.Parsers.MapWaypoint;
import com.jaltemex.OfflineWaypoints.Parsers.Style;
import com.jaltemex.OfflineWaypoints.Parsers.StyleDrawable;
import com.jaltemex.OfflineWaypoints.Parsers.Waypoint;
import com.jaltemex.OfflineWaypoints.Parsers.WaypointImport;
import com.jaltemex.OfflineWaypoints.views.BitmapOverlayItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.tileprovider.constants.SharedConfig;
import org.osmdroid.util.GeoPoint;

public class PointsAndStyles {
	public static final String LASTFILELOADED = "LastFileLoaded";
	/**
	 * Static, so every instance shares the current file. StartNewWaypointCollection and
	 * LoadWaypointFile set it, and SaveWaypointFile writes to it.
	 */
	private static File mCurrentFileInfo = null;
	private PointCollection mCollection;
	/**
	 * Runs parallel to mCollection.getStyles(): entry i holds the drawable for style i, which is
	 * what a waypoint's style index selects.
	 */
	private List<StyleDrawable> mStyleDrawables;
	
	public PointsAndStyles()
	{
		mCollection = new PointCollection("");
		mStyleDrawables = new ArrayList<StyleDrawable>();
	}
	
	/**
	 * Starts a new waypoint collection.
	 * @param pSaveAs	Should be set the false if starting a completely new set of waypoints.
	 * @param pContext	This is used to display errors if problems occur when saving the new waypoint collection.
	 */
	public boolean StartNewWaypointCollection(boolean pSaveAs, String pFileName, Context pContext)
	{
		boolean result = false;
		
		File lSaveFile = new File(SharedConfig.APPPOIPATH.toString() + "/" + pFileName + ".poi");
		// Keeps altering the name through Globals.AddToFileName until no file of that name exists,
		// so an existing collection file is not reused.
		while (lSaveFile.exists())
		{
			lSaveFile = Globals.AddToFileName(lSaveFile);
		}
		// Drops the four characters of ".poi" so pFileName matches the name actually used; for
		// example, a resulting file "trip2.poi" gives "trip2".
		pFileName = lSaveFile.getName().substring(0, lSaveFile.getName().length() - 4);
		
		try {
			if (lSaveFile.createNewFile()){
				// A fresh collection starts empty, while save-as keeps the current points and
				// styles and only renames them.
				if (pSaveAs == false) {
					mCollection = new PointCollection(pFileName);
					mStyleDrawables = new ArrayList<StyleDrawable>();
				}
				else
				{
					File lWPPath = new File(SharedConfig.APPPOIPATH.toString() + "/" + pFileName + "/");
					if (lWPPath.exists() || lWPPath.mkdirs())
					{
						// Each style with a local icon has its file copied from the folder of the
						// old name to the folder of the new name, before setName changes which
						// folder the collection uses.
						for (Style lStyle : mCollection.getStyles()) {
							if (lStyle.getIconLocal().length() > 0)
							{
								File lOld = new File(SharedConfig.APPPOIPATH.toString() + "/" + mCollection.getName() + "/" + lStyle.getIconLocal());
								File lNew = new File(SharedConfig.APPPOIPATH.toString() + "/" + pFileName + "/" + lStyle.getIconLocal());
								fileCopy(lOld, lNew);
							}
						}						
					}
					
					mCollection.setName(pFileName);
				}
				// The new file must be current before saving because SaveWaypointFile writes to
				// mCurrentFileInfo. If createNewFile returns false or an IOException occurs, the
				// method returns false.
				mCurrentFileInfo = lSaveFile;
				SaveWaypointFile(pContext);
				result = true;
			}
		}
		catch (IOException exc) {}
		
		return result;
	}
	
	public void fileCopy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }
	
	public void SaveWaypointFile(Context pContext)
	{
		try
		{
			Gson gson = new Gson();
			// The whole collection, waypoints and styles, is serialised; the drawables are not,
			// and LoadWaypointFile rebuilds them from the styles.
			String json = gson.toJson(mCollection);
	
			// Writes only to a file that already exists and replaces its contents in full. Any
			// exception is shown as a short toast rather than thrown.
			if (mCurrentFileInfo.exists()) 
			{
				FileOutputStream fOut = new FileOutputStream(mCurrentFileInfo);
				OutputStreamWriter myOutWriter =new OutputStreamWriter(fOut);
				myOutWriter.append(json);
				myOutWriter.close();
				fOut.close();
				Globals.saveShared(LASTFILELOADED, mCurrentFileInfo.toString());	
			}
		}
		catch(Exception e)
		{
			Toast.makeText(pContext, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	public boolean LoadWaypointFile(File pLoadFile)
	{
		Gson gson = new Gson();
		StringBuilder lJsonData = new StringBuilder();
		boolean result = false;
			
		try (BufferedReader br = new BufferedReader(new FileReader(pLoadFile))) {
		    String line;
		    // Lines are joined without their line breaks, which Gson still parses as JSON.
		    while ((line = br.readLine()) != null) 
		    	lJsonData.append(line);
			
		} catch (IOException e) {
			return false;
		}
		
		// The path is recorded before parsing, so a file that reads but fails to parse still
		// becomes the current and last-loaded file while the method returns false.
		mCurrentFileInfo = pLoadFile;
		Globals.saveShared(LASTFILELOADED, mCurrentFileInfo.toString());
		try {
			mCollection = gson.fromJson(lJsonData.toString(), PointCollection.class);
			// Adds one drawable per style in the same order, restoring the index match between the
			// two lists.
			mStyleDrawables.clear();
			for (Style lStyle : mCollection.getStyles()) {
				StyleDrawable lStyleDrawable = new StyleDrawable(lStyle);
				mStyleDrawables.add(lStyleDrawable);
			}
			result = true;
		}
		catch (Exception e) {}

		return result;
	}
	
	public boolean HasWaypoints()
	{
		return mCollection.HasWaypoints();
	}
	
	public String getName() {
		return mCollection.getName();
	}
	
	public int IndexOf(MapWaypoint pWP) {
		return mCollection.IndexOf(pWP);
	}
	
	public List<GeoPoint> toGeoPoints() {
		return mCollection.toGeoPoints();
	}
	
	public Drawable GetStyleDrawable(int pIndex, Context pContext) {
		return mStyleDrawables.get(pIndex).getDrawable(pContext);
	}
	
	public int GetStyleCount() {
		return mStyleDrawables.size();
	}
	
	public Style GetStyle(int pIndex) {
		return mCollection.getStyles().get(pIndex);
	}
	
	public Style GetStyleWithUrlOf(String pURL) {
		return mCollection.GetStyleWithUrlOf(pURL);
	}
	
	public Style GetStyleWithIDString(String pStyleID) {
		return mCollection.GetStyleWithIDString(pStyleID);
	}
	
	public void LoadLastWaypointFile(Context pContext) {
		// Runs only when no waypoints are loaded, so an open collection is not replaced. On
		// failure it falls back to an empty, unnamed collection and shows a long toast.
		if(HasWaypoints() == false ) {
			String lLastFile = SharedConfig.SharedPrefs.getString(PointsAndStyles.LASTFILELOADED, "");
			if(!lLastFile.isEmpty()) {
				if(!LoadWaypointFile(new File(lLastFile))) {
					mCollection = new PointCollection("");
					mStyleDrawables = new ArrayList<StyleDrawable>();

					Toast.makeText(pContext, R.string.errorloadinglastwaypointfile, Toast.LENGTH_LONG).show();
				}
			}
		}	
	}

	public boolean getWaypointFileLoaded() {
		return mCurrentFileInfo != null;
	}
	
	/**
	 * Gets the index of a style that is in the styles list, adding the style if it is not there yet.
	 * @return the index of mStyleDrawables to find the drawable for this style.
	 */
	public int getStyleListIndex(Style pStyle) {
		// indexOf matches through equals. When that fails, the loop compares with getIsEqual,
		// counting up from -1 so the count is the position. For example, with styles [A, B, C] and
		// pStyle matching only B by getIsEqual, the count reaches 1 at B and 1 is returned.
		int lIndexOf = mCollection.getStyles().indexOf(pStyle);
		
		if(lIndexOf <= -1) {
			boolean lFound = false;
			for(Style lStyle : mCollection.getStyles()) {
				lIndexOf++;
				if(lStyle.getIsEqual(pStyle)) {
					lFound = true;
					break;
				}
			}

			// An unmatched style is appended to both lists, so its index is the last position.
			if(!lFound) {
				mCollection.getStyles().add(pStyle);
				mStyleDrawables.add(new StyleDrawable(pStyle));
				lIndexOf = mCollection.getStyles().size() - 1;
			}
		}
		return lIndexOf;
	}
	
	public void ChangeWaypointStyle(MapWaypoint pMapWaypoint, Style pStyle) {
		pMapWaypoint.setStyleIndex(getStyleListIndex(pStyle));
	}
	
	/**
	 * Adds a new waypoint to the collection. Disregards the pNewWaypoint style
	 */
	public void AddWaypoint(Waypoint pNewWaypoint, Style pStyle) {
		MapWaypoint lMapWaypoint = new MapWaypoint(pNewWaypoint);
		ChangeWaypointStyle(lMapWaypoint, pStyle);
		mCollection.getWaypoints().add(lMapWaypoint);
	}
	
	public void RemoveWaypoint(Waypoint pWaypoint) {
		MapWaypoint lMapWaypoint = mCollection.getWaypointClone(pWaypoint);
		if(lMapWaypoint != null) {
			int lStyleIndex = lMapWaypoint.getStyleIndex();
			mCollection.getWaypoints().remove(lMapWaypoint);
			// When no remaining waypoint uses the removed waypoint's style, the style and its
			// drawable are dropped and every higher index shifts down by one. For example, with
			// styles 0, 1 and 2 and style 1 removed, waypoints on style 2 move to 1.
			if(!mCollection.wpWithStyleIndexOf(lStyleIndex)) {
				mCollection.getStyles().remove(lStyleIndex);
				mStyleDrawables.remove(lStyleIndex);
				for(MapWaypoint wp : mCollection.getWaypoints()) {
					if(wp.getStyleIndex() >= lStyleIndex) {
						wp.setStyleIndexMinusOne();
					}
				}
			}
		}
	}

	public void AddWaypoint(WaypointImport pNewWaypoint) {
		Style lStyle = null;
		// Picks the style in this order: the global default when the icon download failed,
		// otherwise the import's own style, and if that is null a new style built from the import
		// data.
		if(!pNewWaypoint.getStyleImport().getFileDownloadSuccess()) {		
			lStyle = Globals.getDefaultStyle();
		}
		if(lStyle == null) {		
			lStyle = pNewWaypoint.getStyleImport().getStyle();
		}
		if(lStyle == null) {
			lStyle = new Style(pNewWaypoint.getStyleImport());
		}	
		AddWaypoint(pNewWaypoint, lStyle);
	}
	
	public ArrayList<BitmapOverlayItem> toOverlayItems(Context pContext){
		ArrayList<BitmapOverlayItem> items = new ArrayList<BitmapOverlayItem>();
		
		for (MapWaypoint wp : mCollection.getWaypoints()) {
			// Each waypoint's style index selects its drawable in mStyleDrawables.
			items.add(new BitmapOverlayItem(wp, mStyleDrawables.get(wp.getStyleIndex()).getDrawable(pContext)));
		}
		
		return items;
	}
}
