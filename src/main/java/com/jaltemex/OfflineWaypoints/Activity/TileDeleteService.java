/*
 * Foreground service that deletes map tiles on a low-priority background thread. Without a QUEUEID
 * extra, or with 0, it walks the whole tile folder and deletes expired files; with a queue id it
 * deletes every tile in that queue's stored rectangles for the source of the given provider id,
 * then removes the queue's records. While it works, an ongoing indeterminate notification opens
 * TileDeleteActivity, and the worker cancels that notification and stops the service when done.
 * onDestroy sets DownloadsCancelled, which only the folder walk checks.
 */
package com.jaltemex.OfflineWaypoints.Activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.jaltemex.OfflineWaypoints.Globals;
import com.jaltemex.OfflineWaypoints.R;
import com.jaltemex.OfflineWaypoints.Tiles.OWTileSourceFactory;
import com.jaltemex.OfflineWaypoints.Tiles.WebTileSourceBase;

import java.io.File;
import java.util.List;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants;
import org.osmdroid.tileprovider.constants.SharedConfig;

public class TileDeleteService extends Service implements OpenStreetMapTileProviderConstants{

	/**
	 * Overwritten by each start command; the worker thread copies what it needs.
	 */
	private long mQueueID;
	private long mTileProviderID;
	private WebTileSourceBase mTileSource;
	
	/**
	 * Returned from onStartCommand, so the system does not restart the service if it is killed.
	 */
	private int mStartMode = Service.START_NOT_STICKY;
	private int mNotificationNumber;
	
	private NotificationManager notificationManager;
	private Notification notification;
	private boolean mAllowRebind;
    
	public static final String QUEUEID = "QUEUEID";
	public static final String TILEPROVIDERID = "TILEPROVIDERID";
	public static final String TOTALTILESTODOWNLOAD = "TOTALTILESTODOWNLOAD";
	public PendingIntent pendingIntent;
	
	public TileDeleteService(){
		// One number per service instance, used both for startForeground and for cancelling the
		// notification.
		mNotificationNumber = Globals.GetRandomNumber(50000);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
	    super.onCreate();
	    
	}

	@Override
	public int onStartCommand(final Intent pIntent,int flags, int startId) {
		
		// 0 selects the expired-tile sweep of the whole folder; any other value names a download
		// queue to delete.
		mQueueID = pIntent.getLongExtra(QUEUEID, 0);
		if(mQueueID != 0){
			mTileProviderID = pIntent.getLongExtra(TILEPROVIDERID, 0);
			mTileSource = (WebTileSourceBase) OWTileSourceFactory.GetTileSourceFromTileProviderID(mTileProviderID);
		}
		try {
			Class.forName("android.os.AsyncTask");
		} catch(ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		Intent intent = new Intent(this, TileDeleteActivity.class);
	    // Tapping the notification opens TileDeleteActivity.
	    pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,0);

		notification = new Notification(R.drawable.icon, 
			    "Deleting Tiles", System.currentTimeMillis());
		    
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		
		notification.contentView = new RemoteViews(
	                getApplicationContext().getPackageName(),
	                R.layout.download_progress);
		notification.contentIntent = pendingIntent;
		notification.contentView.setImageViewResource(R.id.status_icon,
		                R.drawable.ic_menu_tile_48);
		
		this.notification.contentView.setTextViewText(R.id.status_text, "Deleting Expired Tiles");
		 
		// A max of 0 with indeterminate set gives a moving bar with no count.
		this.notification.contentView.setProgressBar(R.id.status_progress, 0, 0, true); 
		 
		// Move the service to the foreground with the ongoing notification 
		startForeground(mNotificationNumber, notification);

		notificationManager = (NotificationManager)
			    getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		
		
		Thread t;
		if(mQueueID == 0){
			t = new Thread() {
				public void run() {
					
					//Remove Expired Files in the dir
					removeExpiredTilesInDir(SharedConfig.TILE_PATH_BASE);
					notificationManager.cancel(mNotificationNumber);
					stopSelf();
				}
			};
		}
		else{
			// Each request keeps its own queue and source, which a later request may replace.
			final long lQueueID = mQueueID;
			final WebTileSourceBase lTileSource = mTileSource;
			t = new Thread() {
				public void run() {
					deleteAllTilesFromQueue(lQueueID, lTileSource);
					notificationManager.cancel(mNotificationNumber);
					stopSelf();
				}
			};
		}
		// Lowest thread priority; the thread ends by cancelling the notification and calling
		// stopSelf.
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
		
		
	    return mStartMode;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return mAllowRebind;
	}

	@Override
	public void onRebind(Intent intent) {

	}
	@Override
	public void onDestroy() {
		// Only removeExpiredTilesInDir checks this flag; a queue deletion already running goes on
		// to the end.
		DownloadsCancelled = true;
	}
	
	public boolean DownloadsCancelled = false;
	
	/**
	 * Recursive: the flag is checked on entering each directory, so a cancel takes effect at the
	 * next folder rather than mid-list. A null listFiles result, from a missing or unreadable
	 * folder, is skipped.
	 */
	private void removeExpiredTilesInDir(File aDirectory)
	{
		if(DownloadsCancelled)
			return;
		
		File[] lFiles = aDirectory.listFiles(); // Get the files in the directory

		if(lFiles != null)
		{
		    for(File file : lFiles) // Loop through the files
		    {
		        if(file.isFile())
		        {   
		            if (Globals.isFileExpired(file)) {
		            	Globals.deleteTileFile(file);
		            }
		        }

		        else if(file.isDirectory())
		        	removeExpiredTilesInDir(file);
		    }
		}
	}
	
	private void deleteAllTilesFromQueue(long pQueueID, WebTileSourceBase pTileSource){
		
		// One list of rectangles per zoom level, index 0 for zoom 1; the loop below reads indexes
		// 0 through 17.
		List<List<Rect>> lRects = Globals.LocalDatabase.getRectsFromQueueID(pQueueID);
		
		// Every tile of the queue's rectangles (bounds inclusive) at zoom levels 1 through 18.
		for(int x = 0; x < 18; x++){
			// E.g. a rectangle with left 2, right 3, top 5 and bottom 5 at index 9 deletes tiles
			// (10,2,5) and (10,3,5).
			for(Rect lRect : lRects.get(x))
				for(int lX = lRect.left; lX <= lRect.right; lX++)
					for(int lY = lRect.top; lY <= lRect.bottom; lY++)
						Globals.deleteTile(new MapTile(x+1, lX, lY), pTileSource);
		}
		
		// The queue's rectangles are removed from the database after its tiles, then the queue
		// itself.
		Globals.LocalDatabase.deleteRectsFromQueueID(pQueueID);
		Globals.LocalDatabase.deleteQueue(pQueueID);
		
	}
}
