/*
 * Runs a started foreground service that downloads the map tiles stored for one download queue and
 * keeps a progress notification up to date. onStartCommand reads the queue, provider and total
 * from the intent and posts the notification. On a low-priority thread it then creates a
 * TileManager, loads its first batch and runs it as an AsyncTask. The task polls once a second,
 * hands tiles from an in-memory batch to a BatchTileDownloader, and pulls the next database batch
 * of 500 when the batch runs dry. The service and the task share the DownloadsFinished,
 * DownloadsStopped and QueueStatus flags; onDestroy sets them to end the loop, after which the
 * queue's final status is saved and the service stops itself.
 */
package com.jaltemex.OfflineWaypoints.Activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.widget.ProgressBar;
import android.widget.RemoteViews;

import com.jaltemex.OfflineWaypoints.Database.OWMapTile;
import com.jaltemex.OfflineWaypoints.Globals;
import com.jaltemex.OfflineWaypoints.R;
import com.jaltemex.OfflineWaypoints.Tiles.BatchTileDownloader;
import com.jaltemex.OfflineWaypoints.Tiles.OWTileSourceFactory;
import com.jaltemex.OfflineWaypoints.Tiles.WebTileSourceBase;
import com.jaltemex.OfflineWaypoints.constants.OpenStreetMapConstants;

import java.util.LinkedList;
import java.util.Queue;

import org.osmdroid.tileprovider.MapTileRequestState;
import org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants;

public class TileDownloadService extends Service implements OpenStreetMapConstants {
	
	/**
	 * Intent extra keys read in onStartCommand; a missing extra defaults to 0, and a queue id of 0
	 * or less makes the service stop at once.
	 */
	public static final String QUEUEID = "QUEUEID";
	public static final String TILEPROVIDERID = "TILEPROVIDERID";
	public static final String TOTALTILESTODOWNLOAD = "TOTALTILESTODOWNLOAD";
	public static final int THREADSPERURL = 2;
	/**
	 * A tile that has failed this many times is counted as finished with an error instead of being
	 * queued again.
	 */
	public static final int MAX_TILE_ERRORS = 3;
	private int mStartMode;
	private boolean mAllowRebind;
	private int mRunningThreads = 0;
	private int mFinishedThreads = 0;
	private int mErrors = 0;
	/**
	 * One id is shared by startForeground, every notify and the final cancel, so each update
	 * replaces the same progress notification.
	 */
	private int mNotificationNumber = Globals.GetRandomNumber(50000);
	/**
	 * Either flag ends the polling loop through ContinueProcessing; QueueStatus decides in
	 * SaveQueueStatus whether the queue's tile rows are deleted or kept.
	 */
	public boolean DownloadsFinished = false;
	public boolean DownloadsStopped = false;
	public String QueueStatus = "success";
	public PendingIntent pendingIntent;
	private Notification notification;
	private NotificationManager notificationManager;
	private int mTotalTilesToDownload;
	private long mTileProviderID;
	private long mQueueID;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		// The service is being created
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent pIntent, int flags, int startId) {
		// The service is starting, due to a call to startService()
		mQueueID = pIntent.getLongExtra(QUEUEID, 0);
		mTotalTilesToDownload = pIntent.getIntExtra(TOTALTILESTODOWNLOAD, 0);
		mTileProviderID = pIntent.getLongExtra(TILEPROVIDERID, 0);
		try {
			// Class.forName initializes AsyncTask on the thread running onStartCommand, before the
			// worker thread below first uses it.
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		if (mQueueID > 0) {
			Intent intent = new Intent(this, TileDownloadActivity.class);
			pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
			notification = new Notification(R.drawable.icon, "Downloading Tiles",System.currentTimeMillis());
			notification.flags |=Notification.FLAG_ONGOING_EVENT;
			notification.contentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.download_progress);
			notification.contentIntent = pendingIntent;
			notification.contentView.setImageViewResource(R.id.status_icon, R.drawable.ic_menu_save);
			notification.contentView.setTextViewText(R.id.status_text, "Downloading Tiles");
			// The bar's maximum is the total tile count; UpdateNotificationStatus advances it with
			// mFinishedFiles.
			notification.contentView.setProgressBar(R.id.status_progress, mTotalTilesToDownload, 0, false);
			startForeground(mNotificationNumber, notification);

			// create the TileManager and execute it
			Thread t = new Thread() {
				public void run() {
					// TileManager's field initializers read mTileProviderID and its constructor
					// reposts notification, so it must be built only after both are set above.
					TileManager lTileManager = new TileManager();
					// ManageTiles loads the first database batch before the task starts, so the
					// first polling pass already has tiles to hand out.
					lTileManager.ManageTiles();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						// From HONEYCOMB on, execute() runs tasks one at a time, so the pool
						// executor is named explicitly.
						lTileManager.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						lTileManager.execute(null,null,null);
					}
				}
			};
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();
		}
		else {
			StopThisService();
		}

		return mStartMode;
	}
	
	public void StopThisService() {
		Globals.DownloadServiceRunning = false;
		this.stopSelf();
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		// All clients have unbound with unbindService()
		return mAllowRebind;
	}
	
	@Override
	public void onRebind(Intent intent) {
		// A client is binding to the service with bindService(),
		// after onUnbind() has already been called
	}
	
	@Override
	public void onDestroy() {
		 // Runs however the service stops: a pause request marks the queue paused, any other stop
		 // while DownloadsFinished is false marks it cancelled, and DownloadsStopped ends the
		 // task's loop.
		 if (Globals.DownloadPausing) {
			 QueueStatus = "paused";
			 Globals.DownloadPausing = false;
			 DownloadsStopped = true;
		 }
		 else if (!DownloadsFinished) {
			 QueueStatus = "cancelled";
			 DownloadsStopped = true;
		 }
		 Globals.DownloadServiceRunning = false;
	}
	public class TileManager extends AsyncTask<Object, Void, String> implements  
			OpenStreetMapTileProviderConstants {
		private final static int TILEBATCHES = 500;
		private int mFinishedFiles = 0;
		private boolean mWorkingWithBatch = false;
		private Queue<OWMapTile> mTileDownloadQueue = new LinkedList<OWMapTile>();// this is the queue to be processed before the deletion of the db
																					// records.
		private Queue<OWMapTile> mTileDownloadedQueue = new LinkedList<OWMapTile>();
		ProgressBar progressBar;
		private WebTileSourceBase mTileSource
				= (WebTileSourceBase) OWTileSourceFactory.GetTileSourceFromTileProviderID(mTileProviderID);
		/**
		 * The downloader's callbacks update the shared counters; a completed download only counts
		 * toward progress.
		 */
		private BatchTileDownloader mDownloader = new BatchTileDownloader(getApplicationContext(), mTileSource,false) {

			@Override
			public void mapTileRequestCompleted(MapTileRequestState aState, Drawable aDrawable) {
				mFinishedFiles++;
			}

			@Override
			public void mapTileRequestFailed(MapTileRequestState aState) {
				OWMapTile lTile = (OWMapTile) aState.getMapTile();
				lTile.AddToError();
				// Example: the third failure makes getErrors() 3, which is not below
				// MAX_TILE_ERRORS, so the tile is retired and counted as an error.
				if (lTile.getErrors() < MAX_TILE_ERRORS) {
					AddMapTile(lTile);
				}
				else {
					mFinishedFiles++;
					mTileDownloadedQueue.add(lTile);
					mErrors++;
				}
				// Once errors outnumber the other finished files, the status becomes Error and the
				// loop stops. SaveQueueStatus then keeps the queue's tiles.
				if (mFinishedFiles - mErrors < mErrors) {
					// Example: with mFinishedFiles 5 and mErrors 3, 5 - 3 = 2 is below 3, so the
					// status switches to Error.
					QueueStatus = "Error";
					UpdateNotificationStatus(QueueStatus);
					DownloadsStopped = true;
				}
			}

			@Override
			public void executeWhenIdle() {
			}

		};

		public TileManager() {
			notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(mNotificationNumber, notification);
		}

		public int getTileURLCount() {
			return mTileSource.getBaseURLsLength();
		}

		/**
		 * Takes one tile from the batch. A tile already in the cache is counted as finished
		 * without downloading, and any other tile goes to the downloader. When the batch is empty,
		 * ManageTiles is asked to refill it instead.
		 */
		public synchronized void addTileToDownloadQueue() {
			OWMapTile lTile = GetNextMapTile();
			if (lTile != null) {
				if (!(Globals.CacheManager.TileExist(lTile, mTileSource))) {
					mDownloader.download(lTile, false);
				} else {
					mFinishedFiles++;
					mTileDownloadedQueue.add(lTile);
				}
			} else {
				ManageTiles();
			}
		}

		public synchronized void fillPendingQueue() {
			if (mDownloader != null) {
				// Adds tiles until the downloader has as many pending as it has threads, or until
				// processing should stop.
				while (mDownloader.getPendingTiles() < mDownloader.getThreadCount() && ContinueProcessing()) {
					addTileToDownloadQueue();
					// An empty queue waits for the next pass, so tiles still loading are not loaded
					// again and their failures can be queued.
					if (mTileDownloadQueue.isEmpty()) {
						break;
					}
				}
			}
		}
				
		public synchronized void AddMapTile(OWMapTile pTile) {
			mTileDownloadQueue.add(pTile);
		}

		public synchronized void ManageTiles () {
			// Acts only when the batch is empty and no load is in progress, so repeated calls do
			// not fetch overlapping batches.
			if ((mTileDownloadQueue.size() == 0) && (mWorkingWithBatch == false) ) {
				mWorkingWithBatch = true;
				// Errors are counted per batch, so the Error test in mapTileRequestFailed weighs
				// this batch's errors against the running finished count.
				mErrors = 0;
				if (!mTileDownloadedQueue.isEmpty()) {
					Globals.LocalDatabase.setAsDownloadedBatch(mTileDownloadedQueue);
				}
				Globals.LocalDatabase.addNextDBTileBatch(mQueueID, TILEBATCHES, mTileDownloadQueue);
				int lCount = Globals.LocalDatabase.getTileCount(mQueueID);
				// No stored tiles left for the queue means every tile is done, which ends the
				// polling loop.
				if (lCount == 0) {
					DownloadsFinished = true;
				} else {
					// Progress is recomputed from the database: with 1200 tiles in total and 700
					// still stored, mFinishedFiles becomes 500.
					mFinishedFiles = mTotalTilesToDownload - lCount;
					UpdateNotificationStatus("success");
				}
				mWorkingWithBatch = false;
			}
		}

		public void UpdateNotificationStatus(String pStatus) {
			// Any status other than success replaces the text and leaves the progress bar where it
			// was.
			if (pStatus.equals("success")){
				notification.contentView.setTextViewText(R.id.status_text, "Downloading Tile " + String.valueOf(mFinishedFiles) + "/"
									+ String.valueOf(mTotalTilesToDownload));
				notification.contentView.setProgressBar(R.id.status_progress, mTotalTilesToDownload, mFinishedFiles, false);
				notificationManager.notify(mNotificationNumber, notification);
			} else {
				notification.contentView.setTextViewText(R.id.status_text, pStatus);
				notificationManager.notify(mNotificationNumber, notification);
			}
		}

		public synchronized OWMapTile GetNextMapTile() {
			OWMapTile lTile = null;

			if (mTileDownloadQueue.size() > 0) {
				lTile = mTileDownloadQueue.remove();
			}
			return lTile;
		}
		
		@Override
		protected String doInBackground(Object... parametros) {
			// Polls once a second, feeding the downloader only while the status is still success
			// and the downloader is not paused.
			while (ContinueProcessing()) {
				try {
					Thread.sleep(1000);
					if (QueueStatus.equals("success")) {
						if (!mDownloader.getIsPaused()) {
							fillPendingQueue();
						}
						UpdateNotificationStatus(QueueStatus);
					}
				} catch (InterruptedException e) {
				}
			}
			if (QueueStatus.equals("success")) {
				UpdateNotificationStatus(QueueStatus);
			}				
			// setProcessToFinished saves the status and removes the notification before
			// onPostExecute stops the service.
			setProcessToFinished();
			return "success";
		}
		
		@Override
		protected void onPostExecute(String result) {
			StopThisService();
		}
	}

	public boolean ContinueProcessing() {
		return (!DownloadsFinished && !DownloadsStopped);
	}
	
	public void setProcessToFinished() {
		while (mRunningThreads != mFinishedThreads) {}
		SaveQueueStatus(QueueStatus);
		notificationManager.cancel(mNotificationNumber);
		Globals.DownloadServiceRunning = false;
	}

	public void SaveQueueStatus (String pStatus) {
		// Success or cancelled closes the queue with the current time as end date and deletes its
		// tile rows. Any other status (paused or Error) is stored with end date 0, keeps the tile
		// rows and sets QueueStatus to paused.
		if (pStatus.equals("success") || pStatus.equals("cancelled")) {
			long lEndDate = System.currentTimeMillis();
			Globals.LocalDatabase.updateQueue(mQueueID, pStatus, lEndDate);
			Globals.LocalDatabase.deleteTilesByQueueID(mQueueID);
		}
		else {
			QueueStatus = "paused";
			long lEndDate = 0;
			Globals.LocalDatabase.updateQueue(mQueueID, pStatus, lEndDate);
		}
	}
}
