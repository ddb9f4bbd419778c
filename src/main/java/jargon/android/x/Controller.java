/*
 * Sends integer events as local broadcasts for Actions subscribers to receive. open must come
 * first, because broadcast silently does nothing while the manager is null, either before open or
 * after close.
 */
package jargon.android.x;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class Controller {

	protected LocalBroadcastManager localbroadcastmanager;

	public void open(final Context context) {
		try {
			localbroadcastmanager = LocalBroadcastManager.getInstance(context);
		}

		catch (final Exception x) {
			DBG.msg(x);
		}
	}

	protected void broadcast(final int action) {
		try {
			if (localbroadcastmanager != null) {
				localbroadcastmanager.sendBroadcast(intention(action));
			}
		} catch (final Exception x) {
			DBG.msg(x);
		}
	}

	public void close() {
		this.localbroadcastmanager = null;
	}

	/**
	 * Builds the intent with INTENT_ACTION and the event under ACTION_EVENT, the key
	 * ActionsBroadcastReceiver reads.
	 */
	protected static final Intent intention(final int action) {
		final Intent intent = new Intent(Actions.INTENT_ACTION);
		intent.putExtra(Actions.ACTION_EVENT, action);
		return intent;
	}

}
