package com.jaltemex.OfflineWaypoints.Database;

// A queued tile download
// The provider ID should be the same for all tiles in a queue
public class TileQueue {

    // private variables
    private long mTileQueueID = 0; // Database
    private long mProviderID = 0; // Which tile source do we download from?
    private String mStatus = "";
    private long mStartDate = System.currentTimeMillis(); // Time in milliseconds the queue was added
    /**
     * Zero marks the queue unfinished; getUnfinishedQueue selects on exactly this value.
     */
    private long mEndDate = 0; //Date the download finished
    /**
     * Stored as the queue's Size column. It is not recounted from the tiles left, which
     * getTileCount reports.
     */
    private int mQueueSize = 0;

    // Empty constructor
    public TileQueue(){
        mStartDate = System.currentTimeMillis();
    }

    /**
     * Argument order follows the columns that TileDatabase.getTileQueue reads: ID, provider,
     * status, start, end, size.
     */
    public TileQueue(long pTileQueueID, long pProviderID, String pStatus, long pStartDate, long pEndDate, int pQueueSize){
        mTileQueueID = pTileQueueID;
        mProviderID = pProviderID;
        mStatus = pStatus;
        mStartDate = pStartDate;
        mEndDate = pEndDate;
        mQueueSize = pQueueSize;
    }

    // getting status
    public String getStatus() {
        return mStatus;
    }

    // getting provider ID
    public long getProviderID() {
        return mProviderID;
    }

    // getting ID
    public long getTileQueueID() {
        return mTileQueueID;
    }

    public long getStartDate() {
        return mStartDate;
    }

    public long getEndDate() {
        return mEndDate;
    }


    // setting provider ID
    public void setProviderID(long value) { mProviderID = value; }

    // setting status
    public void setStatus(String value) {
        mStatus = value;
    }

    // setting ID
    public void setTileQueueID(long value) {
        // Set by addQueueItems once the queue row and all its tiles are written.
        mTileQueueID = value;
    }

    // Set the end date to the date the download finished
    public void setEndDate(long value) {
        mEndDate = value;
    }

    public int getQueueSize() {
        return mQueueSize;
    }

    //Set the number of tiles in the queue
    public void setQueueSize(int value) { mQueueSize = value; }
}
