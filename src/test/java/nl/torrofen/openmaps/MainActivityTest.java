/*
 * Drives MainActivity under Robolectric, with HTTP sent through a local proxy from StubServer, and
 * checks what the user sees: map extent and spatial reference, callouts, toasts, alerts and the
 * detail screen. Loads finish behind a progress dialog, so each action is followed by
 * waitForDialog, which idles the main looper until that dialog is gone. start and search are
 * static so AppRunner can reuse them. The proxy properties are set for each test and cleared after
 * it, and some tests change them to make the server unreachable or hang.
 */
package nl.torrofen.openmaps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * A Web Mercator point, expected both for the geocoded address and for the location fix at
	 * 5.12134, 52.09067.
	 */
	private static final double[] DOMPLEIN_21 = { 570105.0, 6816536.4 };
	private HttpServer server;
	private ActivityController<MainActivity> app;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		// The app's HTTP requests reach the local server through these proxy settings.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void stopServer() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Runs the main looper until the latest dialog (a progress dialog) is dismissed. */
	static void waitForDialog() throws InterruptedException {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Gives up after 1000 rounds of 10 ms, about ten seconds. No latest dialog means there is
		// nothing to wait for.
		for (int i = 0; dialog != null && dialog.isShowing(); i++) {
			assertTrue("still loading", i < 1000);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static ActivityController<MainActivity> start(String webmap) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		if (webmap != null) { // else as the launcher starts it
			intent.putExtra("webmapid", webmap);
		}
		// setup takes the activity through creation to resume, and only then is the first load
		// awaited.
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, intent).setup();
		waitForDialog();
		return app;
	}

	static void search(ActivityController<MainActivity> app, String query) throws InterruptedException {
		// Opens the search item first, then delivers the query as a new ACTION_SEARCH intent.
		shadowOf(app.get()).clickMenuItem(R.id.action_search);
		app.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
		waitForDialog();
	}

	private void open(String webmap) throws InterruptedException {
		app = start(webmap);
	}

	private MapFragment map() {
		return (MapFragment) app.get().getFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** The map's centre x and y, width and height. */
	private double[] extent() {
		Envelope e = new Envelope();
		map().mapView.getExtent().queryEnvelope(e);
		return new double[] { e.getCenterX(), e.getCenterY(), e.getWidth(), e.getHeight() };
	}

	private String callout() {
		return ((TextView) map().mapView.findViewById(R.id.callout_text)).getText().toString();
	}

	private void touch(int action, float x, float y) {
		map().mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private void drag() {
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_MOVE, 160, 130);
		touch(MotionEvent.ACTION_UP, 160, 130);
	}

	/** Taps the map where (x, y) is; the content of the detail screen it opens, or null. */
	private String tap(double x, double y) throws InterruptedException {
		// Centres a 300 by 300 extent on the point, so a tap in the middle of the view hits it.
		map().mapView.setExtent(new Envelope(new Point(x, y), 300, 300));
		float cx = map().mapView.getWidth() / 2f, cy = map().mapView.getHeight() / 2f;
		touch(MotionEvent.ACTION_DOWN, cx, cy);
		touch(MotionEvent.ACTION_UP, cx, cy);
		waitForDialog();
		// The next started activity is the detail screen, and none started gives null.
		Intent detail = shadowOf(app.get()).getNextStartedActivity();
		return detail == null ? null : detail.getStringExtra("content");
	}

	private void fix(double lon, double lat) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(lon);
		fix.setLatitude(lat);
		fix.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) app.get().getSystemService(Context.LOCATION_SERVICE);
		// Delivers the fix to the location manager's listeners, and idling then runs their
		// callbacks.
		shadowOf(manager).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private double[] centre() {
		return new double[] { extent()[0], extent()[1] };
	}

	@Test
	public void opensWebMap() throws Exception {
		open("monumenten");
		assertEquals(102100, map().mapView.getSpatialReference().getID());
		// Centre x and y, width and height in metres, each within 0.1.
		assertArrayEquals(new double[] { 569991.45, 6816598.9, 498.5, 628.4 }, extent(), 0.1);
		assertNull(ShadowToast.getTextOfLatestToast());
		// an unknown id: the progress dialog goes and the error toast shows
		open("onbekend");
		assertEquals("Fout tijdens het laden van de kaart", ShadowToast.getTextOfLatestToast());
		// The failed load leaves the map with no extent.
		assertNull(map().mapView.getExtent());
	}

	@Test
	public void opensDefaultWebMapFromLauncher() throws Exception {
		open(null);
		assertArrayEquals(new double[] { 569991.45, 6816598.9, 498.5, 628.4 }, extent(), 0.1);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void identifiesTappedFeature() throws Exception {
		open("monumenten");
		String content = tap(569949.1, 6816420.4);
		assertTrue(content, content.contains("<td>Winkel van Sinkel</td>") && content.contains("<td>Café</td>"));
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
				new Intent().putExtra("content", content)).setup().get();
		// The detail activity loads exactly the HTML it was given.
		assertEquals(content, shadowOf((WebView) detail.findViewById(R.id.detail_webview)).getLastLoadDataWithBaseURL().data);
		// beside every feature: a blank answer opens no detail screen
		assertNull(tap(569000, 6816000));
	}

	@Test
	public void searchesAddressOrPostcode() throws Exception {
		open("monumenten");
		search(app, "Domplein 21 Utrecht");
		assertEquals("Domplein 21, 3512 JE Utrecht", callout());
		// A found address is centred with a 150 by 150 extent.
		assertArrayEquals(new double[] { DOMPLEIN_21[0], DOMPLEIN_21[1], 150, 150 }, extent(), 0.1);
		search(app, "Nergensstraat 1");
		assertEquals("Geen resultaten.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchSendsPostcodeOrSingleLineAndZoomsByAddressType() throws Exception {
		open("monumenten");
		// four digits alone are a postcode area; with a place name they are a single line, where the
		// place (Locality, an unlisted type) scores best
		search(app, "3511");
		// The width follows the match's type: 400 for the postcode area, 2000 for the place, 600
		// for the street.
		assertEquals(400, extent()[2], 0);
		search(app, "3511 Utrecht");
		assertEquals("Utrecht", callout());
		assertEquals(2000, extent()[2], 0);
		search(app, "oudegracht, utrecht");
		assertEquals("Oudegracht, Utrecht", callout());
		assertEquals(600, extent()[2], 0);
	}

	@Test
	public void worksWithoutConnection() throws Exception {
		open("monumenten");
		ConnectivityManager cm = (ConnectivityManager) app.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// Without an active network, identify and search each show their own message.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertNull(tap(DOMPLEIN_21[0], DOMPLEIN_21[1]));
		assertEquals("Geen verbinding.\nControleer uw instellingen.", ShadowToast.getTextOfLatestToast());
		search(app, "Domplein 21 Utrecht");
		assertEquals("Geen verbinding", ShadowToast.getTextOfLatestToast());
		// a network, but the server cannot be reached
		shadowOf(cm).setActiveNetworkInfo(network);
		// A host under .invalid cannot resolve, so requests fail even though a network is
		// reported.
		System.setProperty("http.proxyHost", "nohost.invalid");
		assertNull(tap(DOMPLEIN_21[0], DOMPLEIN_21[1]));
		assertEquals("Kan data niet laden.\nControleer uw instellingen en probeer het opnieuw",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		search(app, "Domplein 21 Utrecht");
		assertEquals("Geen resultaten.\nControleer uw internetverbinding.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void locateFollowsTheDevice() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		open("monumenten");
		shadowOf(app.get()).clickMenuItem(R.id.action_locate);
		fix(5.12134, 52.09067);
		// With auto-pan on, the fix centres the map on its projected position.
		assertArrayEquals(DOMPLEIN_21, centre(), 0.1);
		// a manual pan turns auto-pan off; locate turns it on again
		drag();
		double[] panned = extent();
		fix(5.12134, 52.09067);
		// After the drag, the same fix leaves the extent exactly as it was.
		assertArrayEquals(panned, extent(), 0);
		shadowOf(app.get()).clickMenuItem(R.id.action_locate);
		fix(5.12134, 52.09067);
		assertArrayEquals(DOMPLEIN_21, centre(), 0.1);
		app.pause();
		// Pausing the activity stops the location service.
		assertFalse(map().locationService.isStarted());
	}

	@Test
	public void keepsExtentWhenRecreated() throws Exception {
		open("monumenten");
		search(app, "Domplein 21 Utrecht");
		double[] before = extent();
		app.recreate();
		waitForDialog();
		// Recreating keeps the searched extent to within 1e-6.
		assertArrayEquals(before, extent(), 1e-6);
		// after a pan, recreated twice
		drag();
		before = extent();
		app.recreate();
		waitForDialog();
		app.recreate();
		waitForDialog();
		assertArrayEquals(before, extent(), 1e-6);
	}

	@Test
	public void recreatesWithoutExtent() throws Exception {
		open("onbekend");
		app.recreate();
		waitForDialog();
		// One error toast for the first load and one after recreation.
		assertEquals(2, ShadowToast.shownToastCount());
		// recreated during a load that then fails: the new map opens at the web map's extent
		try (ServerSocket hanging = new ServerSocket(0)) {
			// A listening socket that never answers makes the first load hang, so the recreation
			// below happens during a load.
			System.setProperty("http.proxyPort", String.valueOf(hanging.getLocalPort()));
			app = Robolectric.buildActivity(MainActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("webmapid", "monumenten")).setup();
			// Restoring the real port before recreate lets the new activity load the web map.
			System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
			app.recreate();
			waitForDialog();
		}
		// Gives the hung load time to fail and runs its main-thread callbacks. The toast count
		// below shows it adds no toast.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new double[] { 569991.45, 6816598.9, 498.5, 628.4 }, extent(), 0.1);
		assertEquals(2, ShadowToast.shownToastCount());
	}
}
