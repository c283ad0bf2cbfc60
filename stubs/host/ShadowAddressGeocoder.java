/*
 * Stand-in for the phone's geocoding service: Robolectric's ShadowGeocoder keeps its addresses per
 * Geocoder instance (the app makes its own) and does not answer getFromLocationName. This shadow
 * answers from the addresses the phone's part sets with setAddresses: getFromLocation gives them
 * nearest first, getFromLocationName those whose name, locality, thoroughfare or address line
 * holds the place name. Registered for every run in src/test/resources/robolectric.properties.
 */
package host;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

@Implements(Geocoder.class)
public class ShadowAddressGeocoder {
	private static final List<Address> addresses = new ArrayList<Address>();

	public static void setAddresses(List<Address> known) {
		addresses.clear();
		addresses.addAll(known);
	}

	@Resetter
	public static void reset() {
		addresses.clear();
	}

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(final double latitude, final double longitude, int maxResults) {
		if (latitude < -90 || latitude > 90 || longitude < -180 || longitude > 180) {
			throw new IllegalArgumentException("latitude or longitude out of range");
		}
		List<Address> found = new ArrayList<Address>(addresses);
		found.sort(Comparator.comparingDouble((Address a) -> {
			float[] metres = new float[1];
			Location.distanceBetween(latitude, longitude, a.getLatitude(), a.getLongitude(), metres);
			return metres[0];
		}));
		return found.subList(0, Math.min(maxResults, found.size()));
	}

	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) {
		List<Address> found = new ArrayList<Address>();
		for (Address a : addresses) {
			String names = a.getFeatureName() + " " + a.getLocality() + " " + a.getThoroughfare() + " " + a.getAddressLine(0);
			if (found.size() < maxResults && names.contains(locationName)) {
				found.add(a);
			}
		}
		return found;
	}
}
