/*
 * Connects Android's local broadcasts to an Actions.Receiver. It reads the int event from each
 * intent and passes it on, but only when called on the UI thread.
 */
package jargon.android.x;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ActionsBroadcastReceiver extends BroadcastReceiver {

	private final Actions.Receiver receiver;

	ActionsBroadcastReceiver(final Actions.Receiver receiver) throws IllegalArgumentException {
		if (receiver == null) {
			throw new IllegalArgumentException();
		}

		this.receiver = receiver;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Off the main thread this throws, so the catch below logs it and the receiver is not
			// called.
			Util.assertUIThread();
			// If the key is absent, getInt returns 0. If the intent has no extras, the resulting
			// exception is logged.
			final int event = intent.getExtras().getInt(Actions.ACTION_EVENT);
			receiver.action(event);
		}

		catch (final Exception x) {
			DBG.msg(x);
		}
	}

}
