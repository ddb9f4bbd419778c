/*
 * Lets callers subscribe to integer events sent by local broadcast within the app. A static map
 * pairs each caller's Receiver with the one ActionsBroadcastReceiver registered for it with
 * LocalBroadcastManager, so subscribing twice has no effect and unsubscribing can find the Android
 * receiver again. Every registration filters on INTENT_ACTION, which is the action Controller uses
 * for the intents it sends.
 */
package jargon.android.x;

import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;

public class Actions {

	public static interface Receiver {
		public void action(int event);
	}

	public static final String INTENT_ACTION = "jargon.android.x.Actions";
	public static final String ACTION_EVENT = "EVENT";

	/**
	 * Holds one Android receiver per subscriber, keyed by the subscriber object. Registration adds
	 * an entry and unregistration removes it.
	 */
	private static final Map<Actions.Receiver, ActionsBroadcastReceiver> map = new HashMap<Actions.Receiver, jargon.android.x.ActionsBroadcastReceiver>();

	/**
	 * A null receiver throws. Any failure while registering is logged and not rethrown.
	 */
	public static void register(Context context, final Actions.Receiver receiver) throws IllegalArgumentException {
		if (receiver == null) {
			throw new IllegalArgumentException();
		}

		try {
			ActionsBroadcastReceiver abr = map.get(receiver);
			// Registers only on the first call for a given receiver, so each one is called back
			// once per broadcast.
			if (abr == null) {
				abr = new ActionsBroadcastReceiver(receiver);
				LocalBroadcastManager localbroadcastmanager = LocalBroadcastManager.getInstance(context);
				localbroadcastmanager.registerReceiver(abr, new IntentFilter(Actions.INTENT_ACTION));
				map.put(receiver, abr);
			}
		}

		catch (final Exception x) {
			DBG.msg(x);
		}
	}

	public static void unregister(Context context, Actions.Receiver receiver) throws IllegalArgumentException {
		if (receiver == null) {
			throw new IllegalArgumentException();
		}

		try {
			final ActionsBroadcastReceiver abr = map.get(receiver);
			if (abr != null) {
				final LocalBroadcastManager localbroadcastmanager = LocalBroadcastManager.getInstance(context);
				localbroadcastmanager.unregisterReceiver(abr);
				map.remove(receiver);
			}
		}

		catch (final Exception x) {
			DBG.msg(x);
		}
	}

	/**
	 * Unregisters every stored receiver through the given context, then empties the map.
	 */
	public static void unregisterAll(Context context) {
		try {
			for (ActionsBroadcastReceiver abr : map.values()) {
				if (abr != null) {
					final LocalBroadcastManager localbroadcastmanager = LocalBroadcastManager.getInstance(context);
					localbroadcastmanager.unregisterReceiver(abr);
				}
			}
			map.clear();
		}

		catch (final Exception x) {
			DBG.msg(x);
		}
	}

	private Actions() {
	};
}
