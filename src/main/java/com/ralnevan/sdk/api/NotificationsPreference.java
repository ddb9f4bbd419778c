/*
 * Saves each notification option under its own key in the SDK's preferences file, and every setter
 * commits at once.
 */
package com.ralnevan.sdk.api;

import android.content.Context;

import com.ralnevan.sdk.SdkData;

/**
 * How the SDK's push notifications are shown: sound, vibration and the small icon, kept with the
 * SDK's saved state.
 */
public class NotificationsPreference {

	private static final String KEY_SOUND = "notificationSound";
	private static final String KEY_VIBRATE = "notificationVibrate";
	private static final String KEY_ICON = "notificationIcon";

	public static void setSoundEnabled(Context context, Boolean enabled) {
		// putBoolean unboxes the Boolean, so a null argument throws NullPointerException here.
		SdkData.preferences(context).edit().putBoolean(KEY_SOUND, enabled).commit();
	}

	public static void setVibrateEnabled(Context context, Boolean enabled) {
		SdkData.preferences(context).edit().putBoolean(KEY_VIBRATE, enabled).commit();
	}

	public static void setIcon(Context context, int drawable) {
		// Stored as a plain int under its own key; nothing here checks that it names a drawable.
		SdkData.preferences(context).edit().putInt(KEY_ICON, drawable).commit();
	}

	private NotificationsPreference() {
	}
}
