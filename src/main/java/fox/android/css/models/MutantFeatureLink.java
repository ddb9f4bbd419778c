/*
 * MutantFeatureLink pairs a display string, looked up by resource name, with a buy link that
 * depends on the device locale. The constructor resolves the feature text and then calls
 * getLocaleLink, which looks up a string resource named buy_link_ plus a country suffix.
 * getFeature wraps the text in an HTML anchor when a link was found and returns the parsed text
 * alone otherwise.
 */
package fox.android.css.models;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import java.util.Locale;

public class MutantFeatureLink {
	
	private String feature;
	private String link;
	String key;
	
	/**
	 * featurekey must name a string resource; otherwise getIdentifier returns 0 and getString
	 * throws.
	 */
	public MutantFeatureLink(Context context, String featurekey) {
		key = featurekey;
		feature = context.getResources().getString(context.getResources().getIdentifier(key, "string", context.getPackageName()));
		getLocaleLink(context);
	}
	
	public Spanned getFeature() {
		Spanned feat = null;
		if (link != null) {
			feat = Html.fromHtml("<a href=\"" + link + "\">" + feature + "</a>");
		} else {
			feat = Html.fromHtml(feature);
		}
		return feat;
	}
	
	public String getLink() {
		return link;
	}
	
	/**
	 * Maps the six known keys, in the order listed, to "xa" through "xf"; any other key yields
	 * just "x".
	 */
	public String getGA() {	
		String ga = "x";
		
		if (key.equals("x1_name")) {
			ga = ga + "a";
		} else if (key.equals("x2_name"))	{
			ga = ga + "b";
		} else if (key.equals("x3_name"))	{
			ga = ga + "c";
		} else if (key.equals("origin_wolv_name"))	{	
			ga = ga + "d";
		} else if (key.equals("firstclass_name"))	{
			ga = ga + "e";
		} else if (key.equals("thewolv_name"))	{
			ga = ga + "f";
		}
		
		
		return ga;
	}
	

	private void getLocaleLink(Context context) {
		String lookup = "buy_link_";
				
		// Only the ten listed countries get a suffix, and GB maps to "uk"; any other country looks
		// up plain "buy_link_".
		Locale locale = context.getResources().getConfiguration().locale;
		
		if (locale.getCountry().equals("GB")) {
			lookup = lookup + "uk";		
		} else if (locale.getCountry().equals("AU")) {
			lookup = lookup + "au";
		} else if (locale.getCountry().equals("BE")) {
			lookup = lookup + "be";
		} else if (locale.getCountry().equals("LU")) {
			lookup = lookup + "lu";
		} else if (locale.getCountry().equals("NL")) {
			lookup = lookup + "nl";
		} else if (locale.getCountry().equals("FR")) {
			lookup = lookup + "fr";
		} else if (locale.getCountry().equals("DE")) {
			lookup = lookup + "de";
		} else if (locale.getCountry().equals("CH")) {
			lookup = lookup + "ch";
		} else if (locale.getCountry().equals("JP")) {
			lookup = lookup + "jp";
		} else if (locale.getCountry().equals("US")) {
			lookup = lookup + "us";
		} 
		
		// A missing resource gives identifier 0 and getString throws, which is caught here, so
		// link becomes null and getFeature falls back to plain text.
		try {
			link =  context.getResources().getString(context.getResources().getIdentifier(lookup, "string", context.getPackageName()));
		} catch (Exception e) {
			link = null;
		}
		
	}
}
