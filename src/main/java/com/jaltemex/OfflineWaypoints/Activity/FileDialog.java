package com.jaltemex.OfflineWaypoints.Activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.jaltemex.OfflineWaypoints.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * File and folder chooser started for a result. Extras in: START_PATH, the folder shown first;
 * CAN_CHANGE_DIR, whether other folders may be opened; IS_DIR_MODE, whether a folder is chosen
 * instead of a file; FORMAT_FILTER, the file endings listed, without the dot. A choice returns
 * RESULT_OK with RESULT_PATH; back returns RESULT_CANCELED.
 */
public class FileDialog extends ListActivity {
	public static final String START_PATH = "START_PATH";
	public static final String CAN_CHANGE_DIR = "CAN_CHANGE_DIR";
	public static final String IS_DIR_MODE = "IS_DIR_MODE";
	public static final String FORMAT_FILTER = "FORMAT_FILTER";
	public static final String RESULT_PATH = "RESULT_PATH";
	private static final String PARENT = "../";

	private File mCurrentPath;
	private boolean mCanChangeDir;
	private boolean mDirMode;
	private String[] mFormatFilter;
	private final List<File> mFiles = new ArrayList<File>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCanChangeDir = getIntent().getBooleanExtra(CAN_CHANGE_DIR, true);
		mDirMode = getIntent().getBooleanExtra(IS_DIR_MODE, false);
		mFormatFilter = getIntent().getStringArrayExtra(FORMAT_FILTER);
		String lStartPath = getIntent().getStringExtra(START_PATH);
		mCurrentPath = new File(lStartPath == null ? "/" : lStartPath);

		if (mDirMode) {
			// The folder shown is the one chosen.
			Button lSelect = new Button(this);
			lSelect.setText(R.string.selectfolder);
			lSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View pView) {
					returnPath(mCurrentPath);
				}
			});
			getListView().addHeaderView(lSelect);
		}
		showFolder(mCurrentPath);
	}

	/**
	 * Lists the parent entry (when folders may change), then the sub-folders, then the files whose
	 * ending is in the filter. Files are left out in folder mode.
	 */
	private void showFolder(File pFolder) {
		mCurrentPath = pFolder;
		setTitle(pFolder.getPath());
		mFiles.clear();
		List<String> lNames = new ArrayList<String>();
		if (mCanChangeDir && pFolder.getParentFile() != null) {
			mFiles.add(pFolder.getParentFile());
			lNames.add(PARENT);
		}
		File[] lList = pFolder.listFiles();
		if (lList != null) {
			Arrays.sort(lList);
			for (File lFile : lList) {
				if (lFile.isDirectory() && mCanChangeDir) {
					mFiles.add(lFile);
					lNames.add(lFile.getName() + "/");
				}
			}
			for (File lFile : lList) {
				if (lFile.isFile() && !mDirMode && hasFormat(lFile)) {
					mFiles.add(lFile);
					lNames.add(lFile.getName());
				}
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lNames));
	}

	private boolean hasFormat(File pFile) {
		if (mFormatFilter == null) {
			return true;
		}
		for (String lFormat : mFormatFilter) {
			if (pFile.getName().toLowerCase().endsWith("." + lFormat.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onListItemClick(ListView pList, View pView, int pPosition, long pID) {
		// The header button, when there is one, takes position 0.
		File lFile = mFiles.get(pPosition - pList.getHeaderViewsCount());
		if (lFile.isDirectory()) {
			showFolder(lFile);
		} else {
			returnPath(lFile);
		}
	}

	private void returnPath(File pFile) {
		Intent lResult = getIntent();
		lResult.putExtra(RESULT_PATH, pFile.getPath());
		setResult(RESULT_OK, lResult);
		finish();
	}
}
