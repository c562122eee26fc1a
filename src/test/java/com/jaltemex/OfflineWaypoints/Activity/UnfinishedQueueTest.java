/*
 * Stores a queue in the tile database before the app starts, then answers the two startup prompts
 * that it causes.
 */
package com.jaltemex.OfflineWaypoints.Activity;

import android.content.DialogInterface;

import com.jaltemex.OfflineWaypoints.Database.TileDatabase;
import com.jaltemex.OfflineWaypoints.Database.TileQueue;
import com.jaltemex.OfflineWaypoints.Globals;
import com.jaltemex.OfflineWaypoints.R;
import com.jaltemex.OfflineWaypoints.views.MapScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.constants.SharedConfig;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnfinishedQueueTest {

	/** At the next start, a download queue an earlier run left unfinished is offered (19); No asks to remove it (20), Yes removes it. */
	@Test
	public void unfinishedQueueOfferedAtStart() throws Exception {
		// SharedConfig is set up and its database folder created first, because the TileDatabase
		// opened next needs that path.
		SharedConfig.SharedPrefs = RuntimeEnvironment.getApplication().getSharedPreferences(BaseActivity.PREFS_NAME, 0);
		SharedConfig.InitSharedConfig();
		SharedConfig.APPDBPATH.mkdirs();
		// A default TileQueue added straight to the database stands in for what an interrupted
		// download would leave behind.
		new TileDatabase(RuntimeEnvironment.getApplication()).addQueueItems(new TileQueue());
		MapScreen lMap = TileDownloadSelectTest.startWithWaypoint();
		// Declining the offer does not drop the queue. It brings up a second prompt instead.
		MapScreen.answer(lMap.activity.getString(R.string.atiledownloadqueuewasnotfinished), DialogInterface.BUTTON_NEGATIVE);
		MapScreen.answer(lMap.activity.getString(R.string.removethisqueuetopreventbeingasked), DialogInterface.BUTTON_POSITIVE);
		// The Yes given to the second prompt is what deletes the queue.
		assertNull(Globals.LocalDatabase.getUnfinishedQueue());
	}
}
