/*
 * A subclass fills in the four abstract callbacks and sets timeout, then calls start(). Two things
 * then run side by side. start() registers this object as the listener, and fixes arrive through
 * onLocationChanged. Meanwhile tick is posted and reposts itself until the deadline. Both the
 * location callbacks and tick are delivered on the main looper, so they run on the main thread one
 * after another.
 */
package travel.itours.omura.tw;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Listens to the GPS and network providers from start() until stop() or timeout ms. Each fix is
 * kept in currentLocation before onUpdateLocation gets it with the count of fixes so far; every
 * second onLocationProgress gets the ms left, and onLocationTimeout ends a wait without stop().
 */
public abstract class BetterLocationManager implements LocationListener {
	/**
	 * Read on every tick rather than copied at start(), so a change takes effect from the next
	 * tick.
	 */
	public long timeout;
	public Location currentLocation;
	private final LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private long startTime;
	private int fixes;

	private final Runnable tick = new Runnable() {
		public void run() {
			// Elapsed time is measured from startTime. With timeout 15000 and 14200 ms gone, left
			// is 800.
			long left = timeout - (SystemClock.uptimeMillis() - startTime);
			if (left <= 0) {
				stop();
				onLocationTimeout();
			} else {
				onLocationProgress(left);
				// Waiting min(1000, left) makes the last tick land on the deadline. With 800 left,
				// the next run comes 800 ms later, finds left at or below 0, and times out.
				handler.postDelayed(this, Math.min(1000, left));
			}
		}
	};

	public BetterLocationManager(LocationManager locationManager) {
		this.locationManager = locationManager;
	}

	public Location getCurrentLocation() {
		return currentLocation;
	}

	public void start() {
		// Removes the listener and any pending tick from an earlier run, so a restart neither
		// registers twice nor keeps an old countdown going.
		stop();
		fixes = 0;
		boolean started = false;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (locationManager.isProviderEnabled(provider)) {
				locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
				started = true;
			}
		}
		// When neither provider is enabled, no countdown starts, so neither onLocationProgress nor
		// onLocationTimeout is called for this start().
		if (!started) {
			onLocationProviderNotAvailable();
			return;
		}
		startTime = SystemClock.uptimeMillis();
		// The first tick runs as soon as the main looper gets to it, reporting almost the full
		// timeout as the time left.
		handler.post(tick);
	}

	public void stop() {
		locationManager.removeUpdates(this);
		handler.removeCallbacks(tick);
	}

	public void onLocationChanged(Location location) {
		currentLocation = location;
		// fixes counts from the last start(). A fix does not stop listening; the subclass must
		// call stop() itself once a fix is good enough.
		onUpdateLocation(location, ++fixes);
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}

	protected abstract void onUpdateLocation(Location location, int fixes);

	protected abstract void onLocationProgress(long timeRemaining);

	protected abstract void onLocationTimeout();

	protected abstract void onLocationProviderNotAvailable();
}
