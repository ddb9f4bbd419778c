/*
 * Stand-in for the player-link library's Network (com.jargon.talk, not served by any registry):
 * while the app is in front it holds a Wi-Fi lock so the link to the player stays up; close()
 * lets it go. A missing WifiManager or permission leaves the link without the lock.
 */
package com.jargon.talk.net;

import android.net.wifi.WifiManager;

public class Network {

	private static WifiManager.WifiLock lock;

	public static synchronized void open(WifiManager wm, boolean hold) {
		close();
		if (hold && wm != null) {
			try {
				lock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "talk");
				lock.setReferenceCounted(false);
				lock.acquire();
			} catch (Exception x) {
				lock = null;
			}
		}
	}

	public static synchronized void close() {
		if (lock != null) {
			try { lock.release(); } catch (Exception x) { }
			lock = null;
		}
	}
}
