/*
 * Editable form of Preset whose slider values, name and tile provider can be changed. Built from
 * another Preset, it gets its own slider array.
 */
package com.jaltemex.OfflineWaypoints.Database;

public class CurrentPreset extends Preset
{
	public CurrentPreset(long pPresetID, String pName, int [] pSliders, TileProvider pTileProvider)
	{
		super(pPresetID, pName, pSliders, pTileProvider);
	}
	
	public CurrentPreset(Preset pPreset)
	{
		super(pPreset);
	}
	
	// Set routines
	public void setSlider(int pIndex, int pValue) {mSliders[pIndex] = pValue;}
	public void setName(String pName) {mName = pName;}
	public void setTileProvider(TileProvider pTileProvider) {mTileProvider = pTileProvider;}
}
