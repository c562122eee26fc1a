package com.jaltemex.OfflineWaypoints;

import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Downloads queued URLs to files with up to two background tasks sharing one queue.
 */
public class DownLoadManager
{
	public class DownloadFile
	{
		//region Member Variables
		private URL mURL;
		private File mDestination;
		private boolean mSuccess = false;    
		//endregion
		
		//region Constructor
		public DownloadFile(URL pURL, File pDestination) throws MalformedURLException
		{
			this.mURL = pURL;
			this.mDestination = pDestination;
		}
		//endregion
		
		//region Getters/Setters
		public URL getURL()
		{
			return mURL;
		}
		public File getDestination()
		{
			return mDestination;
		}
		public URL getIsPhoto()
		{
			return mURL;
		}
		public File getColorTag()
		{
			return mDestination;
		}
		public boolean getSuccess()
		{
			return mSuccess;
		}
		public void setSuccess (boolean value)
		{
			mSuccess = value;
		}
		
		//endregion
		
	}
	//region Member Varibles
	private Queue<DownloadFile> FilesToDownLoad = new LinkedList<DownloadFile>();
	private List<DownloadFile> DownloadedFiles = new ArrayList<DownloadFile>();
	// Set on the main thread, waited for on the importer's thread
	private volatile boolean AllFilesDone = false;
	private int mNumFilesToDownload = 0;
	//endregion
	
	//region Getters/Setters
	public Queue<DownloadFile> getFilesToDownLoad()
	{
		return FilesToDownLoad;
	}
	public List<DownloadFile> getDownloadedFiles()
	{
		return DownloadedFiles;
	}
	public boolean getAllFilesDone()
	{
		return AllFilesDone;
	}
	//endregion

	//region Methods
	public DownloadFile AddDownloadItem(URL pURL, File pDestinationPath) throws MalformedURLException
	{
		DownloadFile lFile = new DownloadFile(pURL, pDestinationPath);
		FilesToDownLoad.add(lFile);
		return lFile;
	}

	/**
	 * Starts two tasks for two or more files, one for a single file, and none for an empty queue.
	 */
	public void StartDownloads()
	{
		//Gets a Async Task
		if(FilesToDownLoad.size() > 0)
		{
			DownloadFileManager lDownloadFileManager1 = new DownloadFileManager();
			// Honeycomb = 3.0 = API 11
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				// Run on the thread pool so both tasks can work in parallel
				lDownloadFileManager1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else
			{
				// Execute immediately
				lDownloadFileManager1.execute();
			}
		}

		//Gets a second Async Task
		if(FilesToDownLoad.size() > 1)
		{
			DownloadFileManager lDownloadFileManager2 = new DownloadFileManager();
			// Honeycomb = 3.0 = API 11
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				// Run on the thread pool so both tasks can work in parallel
				lDownloadFileManager2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else
			{
				// Execute immediately
				lDownloadFileManager2.execute();
			}
		}

	}
	//endregion

	//region Internal Methods
	// Returns null once the queue is empty
	public synchronized DownloadFile getNextDownloadFile()
	{
		// Polling under the manager's lock means the two tasks never take the same file; once the
		// queue is empty this returns null.
		return FilesToDownLoad.poll();
	}
	//endregion

	//region Custom Classes
	public class DownloadFileManager extends AsyncTask<Object, Void, String>
	{
		protected void onPreExecute()
		{
			//NOTE: This needs to be adjusted if you start adding files dynamically during the download
			// Counted by the first task only: the second starts after the first may have taken files.
			if (mNumFilesToDownload == 0)
				mNumFilesToDownload = FilesToDownLoad.size();
		}

		protected String doInBackground(Object... parametros)
		{
			while (FilesToDownLoad.size() > 0)
			{
				//download file
				DownloadFile lFile;

				lFile = getNextDownloadFile();
				// The size check above is not under the same lock, so the other task can take the
				// last file in between.
				if (lFile == null)
				{
					// The other task took the last file
					break;
				}
				download(lFile);
				// Both tasks append to this list concurrently, so each add holds the list's lock.
				// Failed downloads are added too.
				synchronized (DownloadedFiles)
				{
					DownloadedFiles.add(lFile);
				}
			}

			return "success";
		}

		protected void onPostExecute(String result)
		{
			// Each task runs this when it finishes, and only the one that sees every queued file
			// recorded sets the flag. The count includes failures, so with 3 queued and 1 failed
			// it still becomes true.
			if (DownloadedFiles.size() == mNumFilesToDownload)
			{
				AllFilesDone = true;
			}
		}


		public void download(DownloadFile pFile)
		{
			try
			{
				if (!pFile.getDestination().getParentFile().exists())
				{
					pFile.getDestination().getParentFile().mkdirs();
				}
				URL url = pFile.getURL();
				/* Open a connection to that URL. */
				URLConnection ucon = url.openConnection();
				/*
				* Define InputStreams to read from the URLConnection.
				*/
				ByteArrayBuffer baf = new ByteArrayBuffer(5000);
				// Both streams are closed whether or not the copy succeeds.
				try (InputStream is = ucon.getInputStream(); BufferedInputStream bis = new BufferedInputStream(is))
				{
					/*
					* Read bytes to the Buffer until there is nothing more to read(-1).
					*/
					int current = 0;
					// The whole file is read into memory before anything is written, so a read
					// error leaves the destination file unwritten.
					while ((current = bis.read()) != -1)
					{
						baf.append((byte) current);
					}
				}

				/* Write the bytes read to the destination file. */
				try (FileOutputStream fos = new FileOutputStream(pFile.getDestination()))
				{
					fos.write(baf.toByteArray());
					fos.flush();
				}

				pFile.setSuccess(true);

			}
			catch (IOException e)
			{
				pFile.setSuccess(false);
			}
		}

	}
	//endregion
}
