package com.jaltemex.OfflineWaypoints.Tiles;

import com.jaltemex.OfflineWaypoints.Globals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.osmdroid.tileprovider.modules.ConfigurablePriorityThreadFactory;

/**
 * Keeps one TileSourceExecuter per tile source, matched by reference. Priority downloads pause the
 * non-priority downloads of the same source.
 */
public class TileDownloadManager
	{
		/**
		 * Milliseconds an executor must go without an execute call, with no active priority
		 * downloads, before it is shut down.
		 */
		private final long mExecutorTimeOut = Globals.ONE_MINUTE;
		
		// Each tile source has its own executer
		private class TileSourceExecuter
			{
				public WebTileSourceBase TileSource;
				public ExecutorService ThreadExecutor;
				
				/**
				 * Counts priority loaders handed to the pool and not yet reported finished.
				 * Non-priority runs are never counted.
				 */
				private int mActiveDownloads = 0;
				List<OWMapTileDownloaderBase> TileDownloaders = new ArrayList<OWMapTileDownloaderBase>();
				private long mLastTimeRan = System.currentTimeMillis();
				
				// Constructor
				public TileSourceExecuter(OWMapTileDownloaderBase pTileDownloader)
					{
						TileSource = pTileDownloader.getTileSource();
						// The pool size and thread name come from the first downloader seen for
						// this source. Later downloaders of the same source share this pool.
						ThreadExecutor = Executors.newFixedThreadPool(pTileDownloader.getThreadCount(), new ConfigurablePriorityThreadFactory(Thread.NORM_PRIORITY, TileSource.name()));
					}
				
				public synchronized boolean getIsIdle()
					{
						// Both conditions are needed: no priority download running, and more than
						// mExecutorTimeOut ms since the last execute.
						return mActiveDownloads == 0 && System.currentTimeMillis() - mLastTimeRan > mExecutorTimeOut;
					}
				
				public synchronized void onFinishExecute(OWMapTileDownloaderBase pDownloader)
					{
						if (pDownloader.getPriority() == true)
							{
								// Only the last finishing priority download resumes the paused
								// non-priority ones.
								mActiveDownloads--;
								if (mActiveDownloads == 0)
									{
										// Resume all paused downloads
										resumePausedDownloads();
									}
							}
						else
							{
								// A non-priority downloader is told it is idle once fewer tiles
								// are pending than it has threads and no priority download is
								// active.
								if (pDownloader.getPendingTiles() < pDownloader.getThreadCount() && mActiveDownloads == 0)
									{
										pDownloader.onDownloadIdle();
									}
							}
					}
				
				public synchronized void registerDownloader(OWMapTileDownloaderBase pTileDownloader)
					{
						// Check if downloader has been registered
						if (TileDownloaders.indexOf(pTileDownloader) == -1)
							{
								TileDownloaders.add(pTileDownloader);
							}
					}
				
				// Pause all non high priority queues for this tile source
				private synchronized void pauseNonPriorityQueue()
					{
						for (OWMapTileDownloaderBase lDownloader : TileDownloaders)
							{
								if (lDownloader.getPriority() == false)
									{
										if (lDownloader.getIsPaused() == false)
											{
												lDownloader.setPaused(true);
											}
									}
							}
					}
				
				private synchronized void resumePausedDownloads()
					{
						for (OWMapTileDownloaderBase lDownloader : TileDownloaders)
							{
								if (lDownloader.getPriority() == false)
									{
										if (lDownloader.getIsPaused() == true)
											{
												lDownloader.setPaused(false);
											}
									}
							}
					}
				
				public void execute(OWMapTileDownloaderBase pTileDownloader)
					{
						// Refreshing this keeps getIsIdle false for the next minute.
						mLastTimeRan = System.currentTimeMillis();
						registerDownloader(pTileDownloader);
						
						// If it is a priority level call bump up to the highest level
						if (pTileDownloader.getPriority())
							{
								// Pause all non priority downloads
								pauseNonPriorityQueue();
								
								// Add to run level download
								ThreadExecutor.execute(pTileDownloader.getTileLoader());
								mActiveDownloads++;
							}
						else
							{
								// While any priority download is active, non-priority loaders are
								// not queued at all rather than queued and paused.
								if (mActiveDownloads == 0)
									{
										ThreadExecutor.execute(pTileDownloader.getTileLoader());
									}
							}
					}
			}
		
		private List<TileSourceExecuter> mExecutors;
		
		public TileDownloadManager()
			{
				mExecutors = new ArrayList<TileDownloadManager.TileSourceExecuter>();
			}
		
		public synchronized void onTileLoaderShutdown(OWMapTileDownloaderBase pDownloader)
			{
				if (pDownloader != null)
					{
						CheckfordeadExecutors();
						
						TileSourceExecuter lExecutor = getExecutorByTileSource(pDownloader.getTileSource());
						// After a source switch the downloader's new source may have no executor yet.
						if (lExecutor != null)
							{
								lExecutor.onFinishExecute(pDownloader);
							}
					}
			}
		
		private synchronized void CheckfordeadExecutors()
			{
				// Check for dead executors and remove them from the list
				for (int x = 0; x < mExecutors.size(); x++)
					{
						TileSourceExecuter lExecutor = mExecutors.get(x);
						if (lExecutor.getIsIdle())
							{
								lExecutor.ThreadExecutor.shutdown();
								lExecutor.ThreadExecutor = null;
								lExecutor.TileSource = null;
								
								// Now remove the executer
								mExecutors.remove(x);
								// Step back so the element shifted into slot x is also checked.
								x--;
							}
					}
			}
		
		private synchronized TileSourceExecuter getExecutorByTileSource(WebTileSourceBase pTileSource)
			{
				for (TileSourceExecuter executer : mExecutors)
					{
						// Reference comparison: two distinct but equal tile source objects get
						// separate executors.
						if (executer.TileSource == pTileSource)
							{
								return executer;
							}
					}
				return null;
			}
		
		public synchronized void execute(OWMapTileDownloaderBase pTileDownloader)
			{
				// Make sure we have an executer
				TileSourceExecuter lExecutor = getExecutor(pTileDownloader);
				lExecutor.execute(pTileDownloader);
			}
		
		public synchronized TileSourceExecuter getExecutor(OWMapTileDownloaderBase pTileDownloader)
			{
				// See if we have one already running for this tile source
				TileSourceExecuter lExecutor = getExecutorByTileSource(pTileDownloader.getTileSource());
				
				// If not we need to create one
				if (lExecutor == null)
					{
						lExecutor = new TileSourceExecuter(pTileDownloader);
						mExecutors.add(lExecutor);
					}
				
				return lExecutor;
			}
		
		public synchronized void registerDownloader(OWMapTileDownloaderBase pTileDownloader)
			{
				// See if we have one already running for this tile source
				TileSourceExecuter lExecutor = getExecutor(pTileDownloader);
				lExecutor.registerDownloader(pTileDownloader);
			}
	}
