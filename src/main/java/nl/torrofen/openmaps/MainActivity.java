package nl.torrofen.openmaps;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// A recreated activity gets its fragment back from the fragment manager.
		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			// Started from the launcher, the intent names no web map: the app's default opens.
			String webmapid = getIntent().getStringExtra("webmapid");
			args.putString("webmapid", webmapid != null ? webmapid : getString(R.string.default_webmap));
			MapFragment fragment = new MapFragment();
			fragment.setArguments(args);
			// The fragment goes into content_frame, where getMapFragment finds it again by id.
			getFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
		}
	}

	/**
	 * Returns the fragment added to content_frame, or the one restored with a recreated activity.
	 */
	private MapFragment getMapFragment() {
		return (MapFragment) getFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_search) {
			// The search dialog's query comes back through onNewIntent, not as a result here.
			return onSearchRequested();
		}
		if (item.getItemId() == R.id.action_locate) {
			// The location service needs the location permission granted at run time.
			if (Build.VERSION.SDK_INT >= 23
					&& checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				// The request code is not checked in onRequestPermissionsResult. locate runs only
				// after the user grants the permission there.
				requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 1);
			} else {
				getMapFragment().locate();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty result means the request was cancelled, and nothing is located.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			getMapFragment().locate();
		}
	}

	// The search dialog sends its query here (singleTop, the searchable meta-data in the manifest).
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			getMapFragment().doSearch(intent.getStringExtra(SearchManager.QUERY));
		}
	}
}
