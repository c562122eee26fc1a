/*
 * Stores offline tile download data in an SQLite file: map tile providers, slider presets,
 * download queues with their per-zoom rectangles, and the tiles still waiting to be fetched.
 * onCreate builds five tables and seeds providers before presets, because preset seeding looks
 * providers up by row ID. A download starts with addQueueItems, which writes the queue row, its
 * rectangles and every tile. The downloader then pulls batches with addNextDBTileBatch and deletes
 * finished tiles with setAsDownloadedBatch, so rows left in Tile are tiles not yet marked
 * downloaded. Most public methods are synchronized on the helper, so callers on different threads
 * take turns.
 */
package com.jaltemex.OfflineWaypoints.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Rect;

import com.jaltemex.OfflineWaypoints.Globals;
import com.jaltemex.OfflineWaypoints.R;
import com.jaltemex.OfflineWaypoints.Tiles.OWTileSourceFactory;
import com.jaltemex.OfflineWaypoints.Tiles.TileSourceType;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.constants.SharedConfig;

public class TileDatabase extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing files; onUpgrade only handles
     * the step from 1 to 2.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * The file lives under the osmdroid shared database path rather than the app's default
     * database folder.
     */
    private static final String DATABASE_NAME = SharedConfig.APPDBPATH.toString() + "/tile.db";
    private static final String TABLE_PRESETS = "Preset";
    private static final String TABLE_TILEPROVIDER = "TileProvider";
    private static final String TABLE_QUEUES = "Queue";
    private static final String TABLE_TILES = "Tile";
    private static final String TABLE_RECTS = "Rect";

    private static final String KEY_ID = "ID";
    private static final String KEY_PROVIDER = "Provider";
    private static final String KEY_ENABLED = "Enabled";

    private static final String KEY_QUEUEID = "QueueID";
    private static final String KEY_QUEUEPROVIDERID = "ProviderID";
    private static final String KEY_STARTDATE = "Start";
    private static final String KEY_ENDDATE = "End";
    private static final String KEY_STATUS = "Status";
    private static final String KEY_SIZE = "Size";

    private static final String KEY_TILEZOOM = "Zoom";
    private static final String KEY_X = "X";
    private static final String KEY_Y = "Y";

    /**
     * Same column name as KEY_TILEZOOM, but used for the Rect table.
     */
    private static final String KEY_RECTZOOM = "Zoom";
    private static final String KEY_TOP = "Top";
    private static final String KEY_BOTTOM = "Bottom";
    private static final String KEY_LEFT = "Left";
    private static final String KEY_RIGHT= "Right";

    private static final String KEY_PRESETNAME = "Name";
    private static final String KEY_SLIDE1 = "Slide1";
    private static final String KEY_SLIDE2 = "Slide2";
    private static final String KEY_SLIDE3 = "Slide3";
    private static final String KEY_SLIDE4 = "Slide4";
    private static final String KEY_PRESETPROVIDERID = "ProviderID";


    /**
     * Used only to read the localized preset names in getDefaultPresets.
     */
    Context mContext;

    public TileDatabase(Context context){
        // 3rd argument to be passed is CursorFactory instance
        super(context,DATABASE_NAME,null,DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public synchronized void onCreate(SQLiteDatabase db) {
        // Every table uses an INTEGER PRIMARY KEY ID, so SQLite assigns row IDs in insertion
        // order, starting at 1 on an empty table.
        String CREATE_TILEPROVIDER_TABLE = "CREATE TABLE " + TABLE_TILEPROVIDER + "("
        + KEY_ID + " INTEGER PRIMARY KEY," + KEY_PROVIDER + " TEXT," + KEY_ENABLED + " INTEGER" + ")";
        db.execSQL(CREATE_TILEPROVIDER_TABLE);

        String CREATE_QUEUES_TABLE = "CREATE TABLE " + TABLE_QUEUES + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_STATUS + " TEXT," + KEY_QUEUEPROVIDERID + " INTEGER," + KEY_STARTDATE + " INTEGER," + KEY_ENDDATE + " INTEGER," + KEY_SIZE + " INTEGER" + ")";
        db.execSQL(CREATE_QUEUES_TABLE);

        String CREATE_TILES_TABLE = "CREATE TABLE " + TABLE_TILES + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_QUEUEID + " INTEGER," + KEY_X + " INTEGER," + KEY_Y + " INTEGER," + KEY_TILEZOOM + " INTEGER" + ")";
        db.execSQL(CREATE_TILES_TABLE);

        String CREATE_RECTS_TABLE = "CREATE TABLE " + TABLE_RECTS + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_QUEUEID + " INTEGER," + KEY_RECTZOOM + " INTEGER," + KEY_TOP + " INTEGER," + KEY_BOTTOM + " INTEGER," + KEY_LEFT + " INTEGER," + KEY_RIGHT + " INTEGER" + ")";
        db.execSQL(CREATE_RECTS_TABLE);

        String CREATE_PRESETS_TABLE = "CREATE TABLE " + TABLE_PRESETS + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_PRESETNAME + " TEXT,"
                + KEY_SLIDE1 + " INTEGER," + KEY_SLIDE2 + " INTEGER," + KEY_SLIDE3 + " INTEGER," + KEY_SLIDE4 + " INTEGER," + KEY_PRESETPROVIDERID + " INTEGER" + ")";
        db.execSQL(CREATE_PRESETS_TABLE);

        // Providers must be inserted before presets: each default preset resolves its provider by
        // row ID from these rows. Both loops pass db because the helper is still inside its own
        // open call.
        for(TileProvider lProvider : this.getDefaultTileProvider()) {
            addTileProvider(lProvider,db);
        }
        for(Preset lPreset : this.getDefaultPresets(db)) {
            addPreset(lPreset,db);
        }
    }

    @Override
    public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Appends the five providers that version 1 lacked; they receive the next free row IDs
        // after the existing ones.
        if(oldVersion == 1 && newVersion == 2) {
            addTileProvider(new TileProvider(0,"EsriWorldTopo",true),db);
            addTileProvider(new TileProvider(0,"EsriWorldImagery",true),db);
            addTileProvider(new TileProvider(0,"EsriNatGeo",true),db);
            addTileProvider(new TileProvider(0,"StamenBW",true),db);
            addTileProvider(new TileProvider(0,"StamenTerrain",true),db);
        }
    }

    /**
     * On a fresh database this order fixes the row IDs, Mapnik 1 through StamenTerrain 11, which
     * are the IDs the TileSourceType lookups resolve against through ordinal + 1.
     */
    public synchronized List<TileProvider> getDefaultTileProvider() {
        List<TileProvider> lDefaultProviders = new ArrayList<>();
        lDefaultProviders.add(new TileProvider(0,"Mapnik",true));
        lDefaultProviders.add(new TileProvider(0,"PublicTransport",true));
        lDefaultProviders.add(new TileProvider(0,"CycleMap",true));
        lDefaultProviders.add(new TileProvider(0,"Outdoors",true));
        lDefaultProviders.add(new TileProvider(0,"MapquestOSM",true));
        lDefaultProviders.add(new TileProvider(0,"MapquestAerial",true));
        lDefaultProviders.add(new TileProvider(0,"EsriWorldTopo",true));
        lDefaultProviders.add(new TileProvider(0,"EsriWorldImagery",true));
        lDefaultProviders.add(new TileProvider(0,"EsriNatGeo",true));
        lDefaultProviders.add(new TileProvider(0,"StamenBW",true));
        lDefaultProviders.add(new TileProvider(0,"StamenTerrain",true));

        return lDefaultProviders;
    }

    /**
     * Each preset carries six slider values and a provider read from db; addPreset later persists
     * only the first four values.
     */
    public synchronized List<Preset> getDefaultPresets(SQLiteDatabase db) {
        List<Preset> lPresets = new ArrayList<>();
        lPresets.add(new Preset(0,mContext.getString(R.string.citywalking), new int[] {25,25,50,50,100,75}, getTileProviderByID(TileSourceType.PUBLIC_TRANSPORT, db)));
        lPresets.add(new Preset(0,mContext.getString(R.string.parksandTourism), new int[] {25,25,50,50,100,100}, getTileProviderByID(TileSourceType.OUTDOORS, db)));
        lPresets.add(new Preset(0,mContext.getString(R.string.hiking), new int[] {25,25,50,50,100,100}, getTileProviderByID(TileSourceType.OUTDOORS, db)));
        lPresets.add(new Preset(0,mContext.getString(R.string.biking), new int[] {25,25,50,50,100,25}, getTileProviderByID(TileSourceType.CYCLEMAP, db)));
        lPresets.add(new Preset(0,mContext.getString(R.string.roadtrip), new int[] {100,100,100,75,50,25}, getTileProviderByID(TileSourceType.MAPQUESTOSM, db)));
        lPresets.add(new Preset(0,mContext.getString(R.string.mapnik), new int[] {50,50,50,50,40,40}, getTileProviderByID(TileSourceType.MAPNIK, db)));
        lPresets.add(new Preset(0,mContext.getString(R.string.mapquestaerial), new int[] {100,100,100,0,0,0}, getTileProviderByID(TileSourceType.MAPQUESTAERIAL, db)));
        return lPresets;
    }



    public synchronized void addTileProvider(TileProvider pProvider) {
        SQLiteDatabase db = this.getWritableDatabase();
        addTileProvider(pProvider,db);
    }

    /**
     * The generated row ID is written back into pProvider, so the caller's object matches the
     * stored row; insert returns -1 if the row could not be added.
     */
    public synchronized void addTileProvider(TileProvider pProvider, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(KEY_PROVIDER, pProvider.getName());
        values.put(KEY_ENABLED, pProvider.getEnabled());
        long ID = db.insert(TABLE_TILEPROVIDER, null, values);
        pProvider.setProviderID(ID);
    }

    /**
     * Maps an enum value to a row ID by ordinal + 1, so the first constant reads row 1, the second
     * row 2, and so on.
     */
    public synchronized TileProvider getTileProviderByID(TileSourceType pType) {
        return getTileProviderByID(pType.ordinal() + 1);
    }

    public synchronized TileProvider getTileProviderByID(TileSourceType pType, SQLiteDatabase db) {
        return getTileProviderByID(pType.ordinal() + 1, db);
    }

    public synchronized TileProvider getTileProviderByID(long pID) {
        SQLiteDatabase db = this.getWritableDatabase();
        return getTileProviderByID(pID,db);
    }

    /**
     * Returns null when no row has that ID. The enabled column is read as text, parsed to an int,
     * and turned into a boolean by Globals.IntBoolean.
     */
    public synchronized TileProvider getTileProviderByID(long pID, SQLiteDatabase db) {
        String selectQuery = "SELECT " + KEY_ID + "," + KEY_PROVIDER + "," + KEY_ENABLED + "  FROM " + TABLE_TILEPROVIDER + " WHERE " + KEY_ID + "=" + String.valueOf(pID) + " ORDER BY " + KEY_ID;

        try (Cursor cursor = db.rawQuery(selectQuery, null)) {
            if (cursor.moveToFirst()) {
                return new TileProvider(Long.parseLong(cursor.getString(0)),cursor.getString(1), Globals.IntBoolean(Integer.parseInt(cursor.getString(2))));
            }
        }

        return null;
    }

    /**
     * Only rows whose Enabled value equals Globals.BooleanInt(true) are returned, so each result
     * is built with enabled set to true.
     */
    public synchronized List<TileProvider> getAllTileProviders() {
        List<TileProvider> lTileProviders = new ArrayList<>();
        // Select all enabled providers
        String selectQuery = "SELECT " + KEY_ID + "," + KEY_PROVIDER + " FROM " + TABLE_TILEPROVIDER + " WHERE " + KEY_ENABLED + "=" + Globals.BooleanInt(true) + " ORDER BY " + KEY_ID;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                TileProvider lProvider = new TileProvider(Long.parseLong(cursor.getString(0)),cursor.getString(1),true);
                lTileProviders.add(lProvider);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lTileProviders;
    }

    /**
     * Expects the column order produced by getPresetQuery: 0 ID, 1 name, 2 to 5 the four sliders,
     * 6 provider ID. The provider comes from OWTileSourceFactory rather than the TileProvider
     * table.
     */
    public synchronized Preset getPresetFromCurser(Cursor pcursor) {
        long lPresetID = Long.parseLong(pcursor.getString(0));

        int[] lSliders = new int[] {Integer.parseInt(pcursor.getString(2)),Integer.parseInt(pcursor.getString(3)),Integer.parseInt(pcursor.getString(4)),Integer.parseInt(pcursor.getString(5))};

        TileProvider lTileProvider = OWTileSourceFactory.getTileProviderByID(Integer.parseInt(pcursor.getString(6)));
        return new Preset(lPresetID,pcursor.getString(1), lSliders, lTileProvider);
    }

    /**
     * Returns the first matching row, or null when none exists.
     */
    public synchronized Preset getPreset(long pKey) {
        SQLiteDatabase db = this.getWritableDatabase();

        try (Cursor cursor = db.rawQuery(getPresetQuery(pKey), null)) {
            if (cursor.moveToFirst()) {
                return getPresetFromCurser(cursor);
            }
        }
        return null;
    }

    /**
     * A key of 0 or below selects every preset; a positive key adds a filter, so 3 gives "... FROM
     * Preset WHERE ID=3 ORDER BY ID".
     */
    public synchronized String getPresetQuery(long pKey) {
        String selectQuery = "SELECT " + KEY_ID + "," + KEY_PRESETNAME + "," + KEY_SLIDE1 + "," + KEY_SLIDE2 + "," + KEY_SLIDE3 + "," + KEY_SLIDE4 + "," + KEY_PRESETPROVIDERID +" FROM " + TABLE_PRESETS;

        if(pKey > 0) {
            selectQuery += " WHERE " + KEY_ID + "=" + String.valueOf(pKey);
        }
        selectQuery += " ORDER BY " + KEY_ID;

        return selectQuery;
    }

    public synchronized List<Preset> getAllPresets() {
        List<Preset> lPresets = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(getPresetQuery(0), null);
        if (cursor.moveToFirst()) {
            do {
                lPresets.add(getPresetFromCurser(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lPresets;
    }

    public synchronized void addPreset(Preset pPreset) {
        SQLiteDatabase db = this.getWritableDatabase();
        addPreset(pPreset,db);
    }

    /**
     * Only slider indexes 0 to 3 are stored, and the preset keeps a reference to its provider by
     * ID. The new row ID is written back into pPreset.
     */
    public synchronized void addPreset(Preset pPreset, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(KEY_PRESETNAME, pPreset.getName());
        values.put(KEY_SLIDE1, pPreset.getSlider(0));
        values.put(KEY_SLIDE2, pPreset.getSlider(1));
        values.put(KEY_SLIDE3, pPreset.getSlider(2));
        values.put(KEY_SLIDE4, pPreset.getSlider(3));
        values.put(KEY_PRESETPROVIDERID, pPreset.getTileProvider().getProviderID());
        long ID = db.insert(TABLE_PRESETS, null, values);
        pPreset.setPresetID(ID);
    }

    public synchronized void deletePreset(Preset pPreset) {
        deletePreset(pPreset.getPresetID());
    }
    public synchronized void deletePreset(long pID) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_PRESETS, KEY_ID + " = ?", new String[] { String.valueOf(pID) });
    }

    /**
     * Queues are returned newest first by start time.
     */
    public synchronized List<TileQueue> getAllTileQueues()    {
        SQLiteDatabase db = this.getWritableDatabase();

        List<TileQueue> lTileQueues = new ArrayList<>();

        Cursor lCursor = db.rawQuery(getSelectQueues("","ORDER BY " + KEY_STARTDATE + " DESC"),null);
        if(lCursor.moveToFirst()) {
            do {
                lTileQueues.add(getTileQueue(lCursor));
            } while(lCursor.moveToNext());
        }
        lCursor.close();

        return lTileQueues;
    }

    /**
     * Columns come back as 0 ID, 1 provider ID, 2 status, 3 start, 4 end, 5 size, the order
     * getTileQueue reads. pWhere is joined with no space, so it must start with one, as in " WHERE
     * ...".
     */
    public String getSelectQueues(String pWhere, String pOrderBy) {
        return "SELECT " + KEY_ID + "," + KEY_QUEUEPROVIDERID + "," + KEY_STATUS + "," + KEY_STARTDATE + "," + KEY_ENDDATE + "," + KEY_SIZE + " FROM " + TABLE_QUEUES + pWhere + " " + pOrderBy;
    }

    /**
     * An end date of 0 marks a queue that has not finished. Returns the first such row, or null.
     */
    public synchronized TileQueue getUnfinishedQueue() {
        SQLiteDatabase db = this.getWritableDatabase();

        try (Cursor cursor = db.rawQuery(getSelectQueues(" WHERE " + KEY_ENDDATE + "=0",""), null)) {
            if (cursor.moveToFirst()) {
                return getTileQueue(cursor);
            }
        }
        return null;
    }

    public TileQueue getTileQueue(Cursor pCursor) {
        return new TileQueue(Long.parseLong(pCursor.getString(0)),Long.parseLong(pCursor.getString(1)),pCursor.getString(2),Long.parseLong(pCursor.getString(3)),Long.parseLong(pCursor.getString(4)), Integer.parseInt(pCursor.getString(5)));
    }

    public synchronized void deleteQueue(long pQueueID)    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_QUEUES, KEY_ID + " = ?", new String[] { String.valueOf(pQueueID) });
    }

    public synchronized void deleteRectsFromQueueID(long pQueueID)    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_RECTS, KEY_QUEUEID + " = ?", new String[] { String.valueOf(pQueueID) });
    }

    /**
     * Returns 18 lists; a rect stored with zoom z lands at index z - 1, mirroring the 1-based zoom
     * written by addQueueItems. A stored zoom outside 1 to 18 makes the list lookup throw.
     */
    public List<List<Rect>> getRectsFromQueueID(long pQueueID)    {
        List<List<Rect>> lRects = new ArrayList<>();

        // One list per zoom level; zoom 1 is stored at index 0
        for(int x = 0; x < 18; x++) {
            List<Rect> lTemp = new ArrayList<>();
            lRects.add(lTemp);
        }

        String selectQuery = "SELECT " + KEY_RECTZOOM + "," + KEY_LEFT + "," + KEY_TOP + "," + KEY_RIGHT + "," + KEY_BOTTOM + " FROM " + TABLE_RECTS + " WHERE " + KEY_QUEUEID + "=" + String.valueOf(pQueueID) + " ORDER BY " + KEY_ID + "," + KEY_RECTZOOM;
        Cursor lCursor = getWritableDatabase().rawQuery(selectQuery,null);

        if(lCursor.moveToFirst()) {
            do {
                // The select lists Left, Top, Right, Bottom so the columns line up with the Rect
                // constructor's argument order.
                Rect lNewRect = new Rect(Integer.parseInt(lCursor.getString(1)),Integer.parseInt(lCursor.getString(2)),Integer.parseInt(lCursor.getString(3)),Integer.parseInt(lCursor.getString(4)));
                lRects.get(Integer.parseInt(lCursor.getString(0)) - 1).add(lNewRect);
            } while (lCursor.moveToNext());
        }
        lCursor.close();

        return lRects;
    }

    /**
     * Queue row and rectangles are written in one transaction; tiles follow in separate
     * transactions. lProgress keeps counting across both phases, so the progress display reaches
     * rectangles plus tiles.
     */
    public synchronized void addQueueItems(TileQueue pQueue)    {
        SQLiteDatabase db = this.getWritableDatabase();

        int lProgress = 0;
        db.beginTransaction();

        ContentValues values = new ContentValues();

        values.put(KEY_QUEUEPROVIDERID,pQueue.getProviderID());
        values.put(KEY_STATUS,pQueue.getStatus());
        values.put(KEY_STARTDATE, pQueue.getStartDate());
        values.put(KEY_ENDDATE,pQueue.getEndDate());
        values.put(KEY_SIZE,pQueue.getQueueSize());

        long QueueID = db.insert(TABLE_QUEUES, null, values);

        int lZoom = 0;
        // Each inner list of Globals.getRects() holds one zoom level; its 1-based position becomes
        // the stored zoom.
        for(List<Rect> lRectLists : Globals.getRects()) {
            lZoom += 1;
            for(Rect lRect : lRectLists) {
                ContentValues values1 = new ContentValues();

                values1.put(KEY_QUEUEID,QueueID);
                values1.put(KEY_RECTZOOM,lZoom);
                values1.put(KEY_TOP,lRect.top);
                values1.put(KEY_BOTTOM,lRect.bottom);
                values1.put(KEY_LEFT,lRect.left);
                values1.put(KEY_RIGHT,lRect.right);

                db.insert(TABLE_RECTS, null, values1);
                lProgress += 1;
                Globals.PDM.updateProgress(lProgress);
            }
        }

        db.setTransactionSuccessful();
        db.endTransaction();

        int lCounter = 0;
        db.beginTransaction();
        // Tiles are committed in batches of 5000
        for(MapTile lTile: Globals.getMapTiles()) {
            ContentValues values1 = new ContentValues();

            values1.put(KEY_QUEUEID,QueueID);
            values1.put(KEY_X,lTile.getX());
            values1.put(KEY_Y,lTile.getY());
            values1.put(KEY_TILEZOOM,lTile.getZoomLevel());

            db.insert(TABLE_TILES, null, values1);
            lProgress += 1;
            lCounter += 1;
            Globals.PDM.updateProgress(lProgress);
            // Commits and reopens the transaction every 5000 tiles. For 12000 tiles, commits
            // happen at 5000 and 10000, and the last 2000 are committed after the loop.
            if(lCounter == 5000) {
                lCounter = 0;
                db.setTransactionSuccessful();
                db.endTransaction();
                db.beginTransaction();
            }
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        // The queue ID is set only after all rows are written.
        pQueue.setTileQueueID(QueueID);
    }

    /**
     * Counts the tile rows still present for the queue; since downloaded tiles are deleted, this
     * is the work left. Returns 0 if the query yields no row.
     */
    public synchronized int getTileCount(long pQueueID) {
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT COUNT(" + KEY_ID + ") FROM " + TABLE_TILES + " WHERE " + KEY_QUEUEID + "=" + String.valueOf(pQueueID);

        try (Cursor cursor = db.rawQuery(selectQuery, null)) {
            if (cursor.moveToFirst()) {
                return Integer.parseInt(cursor.getString(0));
            }
        }
        return 0;
    }

    /**
     * LIMIT is placed inside the selection with a bound argument, so at most pAmount rows are
     * read. No ORDER BY is given, so which tiles come first is up to SQLite. Rows are appended to
     * pTileList, which is not cleared first.
     */
    public synchronized void addNextDBTileBatch(long pQueueID, int pAmount, Queue<OWMapTile> pTileList) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor lCursor = db.query(TABLE_TILES, new String[]{KEY_ID, KEY_QUEUEID, KEY_X, KEY_Y, KEY_TILEZOOM}, KEY_QUEUEID + "=? LIMIT ?", new String[]{String.valueOf(pQueueID),String.valueOf(pAmount)}, null, null, null, null);

        if(lCursor.moveToFirst()) {
            do {
                OWMapTile lTile = new OWMapTile(Long.parseLong(lCursor.getString(0)), Long.parseLong(lCursor.getString(1)), Integer.parseInt(lCursor.getString(2)), Integer.parseInt(lCursor.getString(3)), Integer.parseInt(lCursor.getString(4)));
                pTileList.add(lTile);
            } while(lCursor.moveToNext());
        }
        lCursor.close();
    }

    /**
     * Drains pTileList, deleting each tile's row. deleteTile fetches the helper's database again,
     * so the deletes run inside this transaction.
     */
    public synchronized void setAsDownloadedBatch(Queue<OWMapTile> pTileList) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            while (!pTileList.isEmpty()) {
                OWMapTile lTile = pTileList.remove();
                deleteTile(lTile.getID());
            }
        } catch (Exception ignored) {

        } finally {
            // Runs even after an exception, so deletes made before the failure are committed. The
            // exception itself is discarded, and tiles not yet removed stay in pTileList.
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    public synchronized void deleteTile(long pID)   {
        deleteTile(pID,this.getWritableDatabase());
    }

    public synchronized void deleteTile(long pID, SQLiteDatabase db)   {
        db.delete(TABLE_TILES, KEY_ID + " = ?", new String[] { String.valueOf(pID) });
    }

    public synchronized void deleteTilesByQueueID(long pQueueID)   {
        deleteTilesByQueueID(pQueueID,this.getWritableDatabase());
    }

    public synchronized void deleteTilesByQueueID(long pQueueID, SQLiteDatabase db)   {
        db.delete(TABLE_TILES, KEY_QUEUEID + " = ?", new String[] { String.valueOf(pQueueID) });
    }

    /**
     * Writing a nonzero end date takes the queue out of getUnfinishedQueue's results.
     */
    public synchronized void updateQueue(long pID, String pStatus, long pEndDate) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_STATUS,pStatus);
        values.put(KEY_ENDDATE,pEndDate);
        // updating row
        db.update(TABLE_QUEUES, values, KEY_ID + " = ?",new String[] { String.valueOf(pID) });
    }

    /**
     * Goes through Globals.LocalDatabase rather than this instance. Call only when an unfinished
     * queue exists, since the lookup result is used directly. The status is kept, the end date
     * becomes now, and the queue's remaining tiles are deleted; its rectangles stay.
     */
    public void cancelUnfinishedQueue() {
        TileQueue lQueue = Globals.LocalDatabase.getUnfinishedQueue();
        Globals.LocalDatabase.updateQueue(lQueue.getTileQueueID(),lQueue.getStatus(),System.currentTimeMillis());
        Globals.LocalDatabase.deleteTilesByQueueID(lQueue.getTileQueueID());
    }
}
