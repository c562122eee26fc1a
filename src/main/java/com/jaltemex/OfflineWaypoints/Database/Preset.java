package com.jaltemex.OfflineWaypoints.Database;

/**
 * Holds a named setting made of four slider values and a tile provider, keyed by a preset id.
 */
public class Preset
{
	protected long mPresetID = 0;
	protected String mName = "";
	protected int[] mSliders = new int[4];
	protected TileProvider mTileProvider;

	public Preset(long pPresetID, String pName, int[] pSliders, TileProvider pTileProvider)
	{
		mPresetID = pPresetID;
		mName = pName;
		// The array is kept by reference, not copied. It needs at least four entries, because
		// indices 0 to 3 are read.
		mSliders = pSliders;
		mTileProvider = pTileProvider;
	}

	public Preset(Preset pPreset)
	{
		// The copy gets a new slider array, but it shares the same TileProvider object.
		this(pPreset.getPresetID(), pPreset.getName(), new int []{pPreset.getSlider(0), pPreset.getSlider(1), pPreset.getSlider(2), pPreset.getSlider(3)}, pPreset.getTileProvider());
	}

	// Set routines
	public void setPresetID(long value) {mPresetID = value;}

	// Get routines
	public String getName() {return mName;}
	public long getPresetID() {return mPresetID;}
	public int getSlider(int x) {return mSliders[x];}
	public TileProvider getTileProvider() {return mTileProvider;}

	/**
	 * The id and name are ignored here. Tile providers match by name, so two provider objects with
	 * the same name count as equal.
	 */
	public boolean settingsEqual(Preset pPreset)
	{
		return (mSliders[0] == pPreset.getSlider(0)) &&
				(mSliders[1] == pPreset.getSlider(1)) &&
				(mSliders[2] == pPreset.getSlider(2)) &&
				(mSliders[3] == pPreset.getSlider(3)) &&
				(mTileProvider.getName().equals(pPreset.getTileProvider().getName()));
	}
}
