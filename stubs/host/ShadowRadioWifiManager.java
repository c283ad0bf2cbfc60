/*
 * Stand-in for the phone's Wi-Fi radio refusing a network: Robolectric's ShadowWifiManager enables
 * any network id, even -1 from a failed addNetwork. As on the phone, this shadow of WifiManager
 * enables only a network it holds and keeps Robolectric's behaviour for the rest. Registered for
 * every run in src/test/resources/robolectric.properties.
 */
package host;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

@Implements(WifiManager.class)
public class ShadowRadioWifiManager extends ShadowWifiManager {

	@Override
	@Implementation
	protected boolean enableNetwork(int netId, boolean attemptConnect) {
		for (WifiConfiguration held : getConfiguredNetworks()) {
			if (held.networkId == netId) {
				return super.enableNetwork(netId, attemptConnect);
			}
		}
		return false;
	}
}
