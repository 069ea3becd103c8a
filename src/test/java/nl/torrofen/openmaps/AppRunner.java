/*
 * Each step is a kind and an optional argument, split at the first colon. The runner drives the
 * activity with MainActivityTest's helpers, and after each step show prints the title, the first
 * two menu items, the map extent with its spatial reference, and any callout, alert, new toast or
 * started detail screen. Step kinds it does not know are skipped and print nothing.
 */
package nl.torrofen.openmaps;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.esri.core.geometry.Envelope;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Starts the app in Robolectric against the stand-in server and prints what the screen shows, at
 * the start and after each step (see README; not part of the test suite):
 * mvn -q test -Dtest=AppRunner -Dwebmap=ID -Dsteps="search:TEXT;tap:X,Y;locate:LON,LAT;pan;recreate"
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

	/**
	 * The number of toasts already printed, so show reports a toast only if it appeared since the
	 * previous step.
	 */
	private int toasts;

	@Test
	public void run() throws Exception {
		HttpServer server = StubServer.start(0);
		// Routes the app's HTTP through the local server as a proxy, so its requests reach that
		// server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		// Granted before the app starts, so a locate step may use fine location.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ActivityController<MainActivity> app = MainActivityTest.start(System.getProperty("webmap"));
		show(app, "start " + System.getProperty("webmap", "(launcher)"));
		// An empty steps property splits into one empty step, and the final else skips it.
		for (String step : System.getProperty("steps", "").split(";")) {
			// A limit of 2 keeps any further colons inside the argument, and pan and recreate need
			// no argument.
			String[] s = step.split(":", 2);
			MapFragment map = (MapFragment) app.get().getFragmentManager().findFragmentById(R.id.content_frame);
			if (s[0].equals("search")) {
				MainActivityTest.search(app, s[1]);
			} else if (s[0].equals("tap") || s[0].equals("pan")) {
				// A pan always starts at 100,100 and moves by 60,30, as MainActivityTest's drag
				// does.
				String[] xy = (s[0].equals("pan") ? "100,100" : s[1]).split(",");
				float x = Float.parseFloat(xy[0]), y = Float.parseFloat(xy[1]);
				map.mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
				if (s[0].equals("pan")) {
					// x and y are updated in place, so the UP event lands where the move ended.
					map.mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x += 60, y += 30, 0));
				}
				map.mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
				MainActivityTest.waitForDialog();
			} else if (s[0].equals("locate")) {
				shadowOf(app.get()).clickMenuItem(R.id.action_locate);
				String[] lonLat = s[1].split(",");
				Location fix = new Location(LocationManager.GPS_PROVIDER);
				fix.setLongitude(Double.parseDouble(lonLat[0]));
				fix.setLatitude(Double.parseDouble(lonLat[1]));
				shadowOf((LocationManager) app.get().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
				// Runs the main looper so the fix is handled before the screen is printed.
				shadowOf(Looper.getMainLooper()).idle();
			} else if (s[0].equals("recreate")) {
				app.recreate();
				MainActivityTest.waitForDialog();
			} else {
				continue;
			}
			show(app, step);
		}
		server.stop(0);
	}

	private void show(ActivityController<MainActivity> app, String step) {
		MainActivity activity = app.get();
		MapFragment map = (MapFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
		System.out.println("== " + step);
		// A throwaway popup menu gives the activity a Menu to fill, so the action bar's items can
		// be read. The code reads items 0 and 1.
		Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
		activity.onCreateOptionsMenu(menu);
		System.out.println("action bar: " + activity.getTitle() + " [" + menu.getItem(0).getTitle() + "] ["
				+ menu.getItem(1).getTitle() + "]");
		if (map.mapView.getExtent() == null) {
			System.out.println("map: empty");
		} else {
			Envelope e = new Envelope();
			map.mapView.getExtent().queryEnvelope(e);
			// The spatial reference can be null even when there is an extent, and is then printed
			// as a dash.
			System.out.printf("map (wkid %s): x %.1f to %.1f, y %.1f to %.1f%n", map.mapView.getSpatialReference() == null
					? "-" : map.mapView.getSpatialReference().getID(), e.getXMin(), e.getXMax(), e.getYMin(), e.getYMax());
		}
		View text = map.mapView.findViewById(R.id.callout_text);
		if (text != null) {
			System.out.println("callout: " + ((TextView) text).getText());
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Progress dialogs are AlertDialogs too, so they are left out to print only real messages.
		if (dialog instanceof AlertDialog && dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
			System.out.println("alert: " + shadowOf((AlertDialog) dialog).getMessage());
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		// Takes the next started activity off the queue, so each detail screen is printed only
		// once.
		Intent detail = shadowOf(activity).getNextStartedActivity();
		if (detail != null) {
			System.out.println("detail screen:\n" + detail.getStringExtra("content"));
		}
	}
}
