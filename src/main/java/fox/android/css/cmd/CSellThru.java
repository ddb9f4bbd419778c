/*
 * Builds a purchase-link string resource name from the device's configured country, looks that
 * resource up and opens it in the browser, then logs an analytics event.
 */
package fox.android.css.cmd;

import android.content.Context;

import fox.android.css.CSSApplication;
import fox.android.css.CSSController;
import fox.android.css.GoogleAnalyticsManager;

import jargon.android.x.Circumstance;
import jargon.android.x.Command;

import java.util.Locale;

public class CSellThru implements Command {

	@Override
	public void invoke(Circumstance cx) {
		
		
		Context context = CSSApplication.instance.getBaseContext();
		// A suffix is added only for the listed countries. For example, country "GB" gives
		// "buy_link_uk", and any unlisted country keeps the bare "buy_link_".
		String sellthru = "buy_link_";
		Locale locale = context.getResources().getConfiguration().locale;
		if (locale.getCountry().equals("GB")) {
			sellthru += "uk";
		} else if (locale.getCountry().equals("AU")) {
			sellthru += "au";
		} else if (locale.getCountry().equals("FR")) {
			sellthru += "fr";
		} else if (locale.getCountry().equals("DE")) {
			sellthru += "de";
		} else if (locale.getCountry().equals("CH")) {
			// Switzerland gets "ch" only for French or German; other Swiss languages keep the bare
			// prefix.
			String language = locale.getLanguage();
			if (language.equalsIgnoreCase("fr") || language.equalsIgnoreCase("de")) {
				sellthru += "ch";
			}
		} else if (locale.getCountry().equals("JP")) {
			sellthru += "jp";
		} else if (locale.getCountry().equals("US")) {
			sellthru += "us";
		} 
		
		try {
			// getIdentifier returns 0 for an unknown name and getString then throws. The empty
			// catch then leaves nothing opened or logged.
			String link = context.getResources().getString(context.getResources().getIdentifier(sellthru, "string", context.getPackageName()));
			if (link != null) {
				CSSController.instance.requestLaunchBrowser(link);
				GoogleAnalyticsManager.logCerebro("B", "xh");
			}
		} catch (Exception x) {}	
	}
}
