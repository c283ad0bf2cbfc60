/*
 * Stand-in for the phone's GPS status: Robolectric 4.18.1 at SDK 35 refuses the GpsStatus calls
 * (addGpsStatusListener, getGpsStatus) that the app makes. This shadow of LocationManager keeps
 * Robolectric's own behaviour for the rest and keeps GpsStatus listeners; the phone's part sets
 * the satellites with setGnssStatus, which tells each listener GPS_EVENT_SATELLITE_STATUS.
 * Registered for every run in src/test/resources/robolectric.properties.
 */
package host;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

@Implements(LocationManager.class)
public class ShadowGpsLocationManager extends ShadowLocationManager {
	private final List<GpsStatus.Listener> listeners = new ArrayList<GpsStatus.Listener>();
	private GnssStatus gnssStatus = new GnssStatus.Builder().build();

	@Implementation
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
		return true;
	}

	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		listeners.remove(listener);
	}

	@Implementation
	protected GpsStatus getGpsStatus(GpsStatus status) {
		return GpsStatus.create(gnssStatus, 0);
	}

	/** The satellites the phone sees now; each GpsStatus listener is told of them. */
	public void setGnssStatus(GnssStatus status) {
		gnssStatus = status;
		for (GpsStatus.Listener listener : new ArrayList<GpsStatus.Listener>(listeners)) {
			listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
		}
	}
}
