/*
 * A fragment that loads a web map, chosen by the "webmapid" argument, into a MapView, with a
 * progress dialog shown until the map reports it is initialized or failed. A tap is converted to
 * map coordinates and sent to an identify service in a background task, and any non-blank reply
 * opens DetailActivity. doSearch geocodes a query in another background task, marks the best match
 * with a callout and zooms to it. The location service exists only after initialization, so locate
 * has no effect before then. The map extent is saved under "x" and "y" in onSaveInstanceState and
 * restored by the status listener.
 */
package nl.torrofen.openmaps;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.esri.android.map.Callout;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.LocationService;
import com.esri.android.map.MapView;
import com.esri.android.map.event.OnPanListener;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.tasks.geocode.Locator;
import com.esri.core.tasks.geocode.LocatorGeocodeResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MapFragment extends Fragment {

	/**
	 * Identify appends the action, the webmap id and the tapped x and y to this base as query
	 * parameters.
	 */
	private static final String URL_IDENTIFY_PREFIX = "http://webmapapp.example";
	/**
	 * This prefix plus the webmap id from the arguments is the address the MapView loads.
	 */
	private static final String URL_PREFIX = "http://www.arcgis.com/home/webmap/viewer.html?webmap=";
	/**
	 * Connect timeout in milliseconds. A timeout cancels Identify, which then shows the alert.
	 */
	private static final int CONNECTION_TIMEOUT = 5000;
	/**
	 * Inflated again for each search result. showCallout reads its callout_text view, so it must
	 * be set before showCallout runs.
	 */
	private ViewGroup calloutContent;
	private Callout m_callout;

	MapView mapView;
	LocationService locationService;
	GraphicsLayer locationLayer;
	Locator locator;
	/**
	 * Replaced by each doSearch call that finds a network.
	 */
	static Geocoder geocoderTask;
	String zoekQuery;
	/**
	 * Kept because the status listener fires after onCreate returns and still needs the saved
	 * extent.
	 */
	Bundle savedState;
	ProgressDialog pd;
	String webmapid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		savedState = savedInstanceState;
		// Geocoder runs its searches against this online locator.
		locator = Locator
				.createOnlineLocator(getResources().getString(R.string.geocoderBagUrl));
		// show progress dialog while the map loads
		pd = new ProgressDialog(getActivity());
			pd.setTitle("Laden...");
			pd.setMessage("De kaart wordt geladen. Een ogenblik geduld a.u.b.");
			pd.setIndeterminate(true);
			pd.setCancelable(true);
			pd.show();
		// The fragment must be created with arguments holding "webmapid". The id is also sent with
		// every identify request.
		webmapid = getArguments().getString("webmapid");
		mapView = new MapView(getActivity(), URL_PREFIX + webmapid, null, null);
		mapView.setEsriLogoVisible(true);
		mapView.setOnStatusChangedListener(new OnStatusChangedListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void onStatusChanged(Object source, STATUS status) {
				// A fragment that its activity left while the map loaded (recreated) shows nothing.
				if (getActivity() == null) {
					return;
				}
				if (status == OnStatusChangedListener.STATUS.INITIALIZED) {
					// locationService is only fetched here, so locate does nothing until the map
					// has initialized.
					locationService = mapView.getLocationService();
					// "x" holds the two saved x values and "y" the two y values. For example,
					// x={10,50} and y={20,80} give an envelope from (10,20) to (50,80).
					if (MapFragment.this.savedState != null && MapFragment.this.savedState.containsKey("x")) {
						double cornersx[] = MapFragment.this.savedState
								.getDoubleArray("x");
						double cornersy[] = MapFragment.this.savedState
								.getDoubleArray("y");
						Envelope e = new Envelope(cornersx[0], cornersy[0],
								cornersx[1], cornersy[1]);
						mapView.setExtent(e);
					}
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
				}
				if (status == OnStatusChangedListener.STATUS.INITIALIZATION_FAILED) {
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					Toast.makeText(getActivity(),
							"Fout tijdens het laden van de kaart",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment's view is the MapView built in onCreate, so onCreate must have run first.
		return mapView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// With no network, a tap only shows a toast. Otherwise the screen point becomes a map
		// point and Identify receives its x and y in that order.
		mapView.setOnSingleTapListener(new OnSingleTapListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void onSingleTap(float x, float y) {
				if (!isNetworkAvailable()) {
					Toast.makeText(getActivity(),
							"Geen verbinding.\nControleer uw instellingen.",
							Toast.LENGTH_SHORT).show();
				} else {
					Point p = mapView.toMapPoint(x, y);
					Identify task = new Identify();
					task.execute(p.getX(), p.getY());
				}
			}
		});
		mapView.setOnPanListener(new OnPanListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void postPointerMove(float fromx, float fromy, float tox,
					float toy) {
			}

			@Override
			public void postPointerUp(float fromx, float fromy, float tox,
					float toy) {
			}

			@Override
			public void prePointerMove(float fromx, float fromy, float tox,
					float toy) {
				// Any drag turns auto-pan off, so the next location fix does not move the map
				// back.
				if (locationService != null && locationService.isStarted()) {
					locationService.setAutoPan(false);
				}
			}

			@Override
			public void prePointerUp(float fromx, float fromy, float tox,
					float toy) {
			}
		});
	}

	/**
	 * This sets auto-pan and starts the service if it is stopped. onPause stops the service, so it
	 * must be called again after a resume.
	 */
	public void locate() {
		if (locationService != null) {
			locationService.setAutoPan(true);
			if (!locationService.isStarted()) {
				locationService.start();
			}
		}
	}

	/**
	 * This dialog is not cancelable and can only be closed with OK. Identify.onCancelled shows it.
	 */
	private void showAlert() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle("Info");
		alert.setCancelable(false);
		alert.setMessage("Kan data niet laden.\nControleer uw instellingen en probeer het opnieuw");
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		alert.show();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.pause();
		// onResume only unpauses the map, so location tracking stays off until locate is called
		// again.
		if (locationService != null && locationService.isStarted()) {
			locationService.stop();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.unpause();
	}

	/**
	 * Returns false when there is no active network or when the active one is not connected.
	 */
	private Boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * A null query does nothing. Otherwise the query is kept in zoekQuery before the network
	 * check.
	 */
	public void doSearch(String query) {
		if (query != null) {
			zoekQuery = query;
			if (!isNetworkAvailable()) {
				Toast.makeText(getActivity(), "Geen verbinding",
						Toast.LENGTH_SHORT).show();
			} else {
				geocoderTask = new Geocoder();
				geocoderTask.execute(query);
			}
		}
	}

	/**
	 * This task runs the locator off the main thread and shows the best match on the map. Its own
	 * pd field shadows the fragment's map-loading dialog.
	 */
	private class Geocoder extends AsyncTask<String, Void, LocatorGeocodeResult> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			// show blocking progress dialog
			pd = new ProgressDialog(getActivity());
				pd.setMessage("Locatie wordt gezocht...");
				pd.setCancelable(false);
				pd.setIndeterminate(true);
				pd.show();
		}

		@Override
		protected LocatorGeocodeResult doInBackground(String... params) {
			LocatorGeocodeResult result = null;
			// A cancelled task or a detached fragment skips the geocoding. result then stays null,
			// and onPostExecute shows the no-results toast.
			if (!isCancelled() && isAdded()) {
				try {
					Map<String, String> addressFields = new HashMap<String, String>();
					// regex to find if query is a postcode
					Pattern p = Pattern.compile("^[1-9]{1}[0-9]{3} ?[a-zA-Z]{0,2}$");
					Matcher m = p.matcher(params[0]);
					if(m.find()){
						addressFields.put("Postcode", params[0]);
					}else {
						addressFields.put("SingleLine", params[0]);
					}
					List<LocatorGeocodeResult> results = locator.geocode(addressFields, null, mapView.getSpatialReference());
					// determine which one has highest score
					int highestScore = 0;
					for (LocatorGeocodeResult r : results) {
						if (r.getScore() > highestScore) {
							result = r;
							highestScore = r.getScore();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					cancel(true);
					result = null;
				}
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			if (pd != null && isAdded() && pd.isShowing()) {
				pd.dismiss();
				pd = null;
			}
			Toast.makeText(getActivity(),
					"Geen resultaten.\nControleer uw internetverbinding.",
					Toast.LENGTH_LONG).show();
		}

		@Override
		protected void onPostExecute(LocatorGeocodeResult result) {
			// The side of the zoom box in map units. Address types not matched below keep 2000.
			int extentSize = 2000;
			if (result == null) {
				Toast.makeText(getActivity(), "Geen resultaten.",
						Toast.LENGTH_LONG).show();
			} else {
				String addr_type = (String) result.getAttributes().get(
						"Addr_type");
				// Finer matches zoom closer: PointAddress gives 150, Postal 400 and StreetName
				// 600.
				if (addr_type.equals("StreetName")) {
					extentSize = 600;
				} else if (addr_type.equals("PointAddress")) {
					extentSize = 150;
				} else if (addr_type.equals("Postal")) {
					extentSize = 400;
				}

				Point resultLocGeom = result.getLocation();
				m_callout = mapView.getCallout();
				calloutContent = (ViewGroup) ViewGroup.inflate(getActivity(), R.layout.identify_callout_content, null);
				m_callout.setContent(calloutContent);
				showCallout(m_callout, result.getAddress(), resultLocGeom);
				// position to display
				Point p = resultLocGeom;
				// The map is centred on the result first, and then the extent sets the zoom around
				// the same point.
				mapView.centerAt(p, true);
				// The extent is centred on p with width and height equal to extentSize, so 400 gives a
				// 400 by 400 box.
				Envelope e = new Envelope(p, extentSize, extentSize);
				mapView.setExtent(e);
			}
			// The dialog is only dismissed while the fragment is still added.
			if (pd != null && isAdded() && pd.isShowing()) {
				pd.dismiss();
				pd = null;
			}
		}
	}

	/**
	 * The callout is anchored at mapPoint with a fixed style and a maximum width of 325. The text
	 * goes into the callout_text view of calloutContent, which the caller must have inflated.
	 */
	private void showCallout(Callout calloutView, String text, Point mapPoint) {
		calloutView.setCoordinates(mapPoint);
		calloutView.setStyle(R.xml.identify_calloutstyle);
		calloutView.setMaxWidth(325);
		TextView calloutTextLine1 = (TextView) calloutContent
				.findViewById(R.id.callout_text);
		calloutTextLine1.setText(text);
		calloutView.setContent(calloutContent);
		calloutView.show();
	}

	/**
	 * This task sends the tapped map coordinates to the identify service and opens DetailActivity
	 * with the reply text.
	 */
	private class Identify extends AsyncTask<Double, String, String> {

		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Laden...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(Double... args) {
			BufferedReader bReader = null;
			try {
				// args[0] is x and args[1] is y, both in the map's spatial reference, as passed by
				// the tap listener.
				String url = URL_IDENTIFY_PREFIX + "/?action=identify&webmap_id=" + webmapid + "&x=" + args[0] + "&y=" + args[1];
				URL website = new URL(url);
				URLConnection connection = website.openConnection();
				connection.setConnectTimeout(CONNECTION_TIMEOUT);
				// The reply is decoded as ISO-8859-1.
				bReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "iso-8859-1"), 8);
				StringBuilder sBuilder = new StringBuilder();
				String line = null;
				// A newline is added after every line, so a non-empty reply always ends with one.
				while ((line = bReader.readLine()) != null) {
					sBuilder.append(line + "\n");
				}
				return sBuilder.toString();
			} catch (SocketTimeoutException e) {
				cancel(true);
			} catch (UnknownHostException e) {
				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
				cancel(true);
			} finally {
				// The reader is closed whether the read succeeded or failed.
				if (bReader != null) {
					try {
						bReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			pDialog.dismiss();
			showAlert();
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			if (result != null) {
				try {
					// A blank reply opens nothing. Any other reply is passed whole as the
					// "content" extra.
					if (result.trim().length() > 0) {
						Intent i = new Intent(getActivity(),
								DetailActivity.class);
						i.putExtra("content", result);
						startActivity(i);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A map without an extent (still loading, or failed to load) has nothing to keep.
		if (mapView != null && mapView.getExtent() != null) {
			double[] cornersx = { mapView.getExtent().getPoint(0).getX(),
					mapView.getExtent().getPoint(2).getX() };
			double[] cornersy = { mapView.getExtent().getPoint(0).getY(),
					mapView.getExtent().getPoint(2).getY() };
			outState.putDoubleArray("x", cornersx);
			outState.putDoubleArray("y", cornersy);
		}
	}
}
