/*
 * Holds one map tile source: its database row ID, name and enabled flag. The ID starts as passed
 * in and is replaced with the row ID after TileDatabase inserts it.
 */
package com.jaltemex.OfflineWaypoints.Database;

public class TileProvider {
    // private variables
    private long mProviderID = 0;
    private String mName = "";
    private boolean mEnabled = true;

    public TileProvider(long pProviderID, String pName, boolean pEnabled){
        mProviderID = pProviderID;
        mName = pName;
        mEnabled = pEnabled;
    }

    public void setProviderID(long value) { mProviderID = value; }

    public long getProviderID() {
        return mProviderID;
    }

    public String getName() {
        return mName;
    }

    public boolean getEnabled() { return  mEnabled; }
}
