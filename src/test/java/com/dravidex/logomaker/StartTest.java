/*
 * Starts the app once and checks the main screen: the start layout is visible, the name field,
 * editor and bottom panel exist, there are three numbered tabs, a billing helper is set, and the
 * first analytics hit names the home screen. It then draws the whole window into a bitmap and
 * writes target/start-screen.png, printing its path.
 */
package com.dravidex.logomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/** The main screen opens. The README's start command runs this class. */
public class StartTest extends AppTest {

	@Test
	public void mainScreenOpens() throws Exception {
		LogoMakerActivity activity = startApp();

		assertEquals(View.VISIBLE, activity.findViewById(R.id.start_layout).getVisibility());
		assertNotNull(activity.findViewById(R.id.companyNameText));
		assertNotNull(activity.findViewById(R.id.editor));
		assertNotNull(activity.findViewById(R.id.bottomPanel));
		TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
		assertEquals("1. Logo", tabs.getTabAt(0).getText());
		assertEquals("2. Text", tabs.getTabAt(1).getText());
		assertEquals("3. Save", tabs.getTabAt(2).getText());
		assertNotNull(LogoMakerActivity.billingHelper);
		Tracker tracker = AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.AnalyticsTarget.APP);
		// "&cd" carries a screen name. The first hit recorded must be the home screen.
		assertEquals("Home Screen", tracker.hits.get(0).get("&cd"));

		View window = activity.getWindow().getDecorView();
		// Uses the decor view's laid-out size. A zero size would make createBitmap throw.
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		// Relative to the working directory, so the target directory must exist or the stream
		// fails.
		File file = new File("target/start-screen.png").getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(file);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot of the main screen: " + file);
		assertTrue(file.length() > 0);
	}
}
