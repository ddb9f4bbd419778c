/*
 * Opens a country-specific web page in the browser, chosen from the device's configured locale.
 * invoke reads the locale from the application's resources and matches its country code against a
 * fixed set. For Belgium and Switzerland it also checks the language. It then passes one of the
 * URL fields to the controller's requestLaunchBrowser. Countries outside the list, and Belgian or
 * Swiss locales in other languages, open nothing at all.
 */
package fox.android.css.cmd;

import fox.android.css.CSSApplication;
import fox.android.css.CSSController;

import jargon.android.x.Circumstance;
import jargon.android.x.Command;

import java.util.Locale;

public class CBanner implements Command {
	
	/**
	 * One target page per supported country or language. be_en holds the same page as nl, and
	 * be_fr the same as lux, so English-speaking Belgium opens the Dutch page and French-speaking
	 * Belgium opens the Luxembourg page.
	 */
	private final String uk = "http://www.amazon.co.uk/The-Wolverine-Blu-ray-3D-Copy/dp/B00DHB3RDQ/ref=sr_1_2?ie=UTF8&qid=1380746089&sr=8-2&keywords=the+wolverine+blu-ray";
	private final String de = "http://www.amazon.de/gp/aw/s/ref=is_box_dvd-de?__mk_de_DE=%C5M%C5%B4%D5%D1&k=B00DY60GLU";
	private final String jpn = "http://video.studio-jp.example/search/detail.php?id=13876";
	private final String aus = "http://www.jbhifionline.com.au/dvd/promotions/the-wolverine.htm?utm_source=adserver&utm_medium=banner-140x440-JBO_AU_20131009_WOLVERINEUPDATE_140_140.jpg&utm_content=JB-AU-Movies-RHN%2BMovies%2F%2A%2BBZ%232&utm_term=Movies&utm_campaign=";
	private final String us = "http://www.studio-store.example/the-wolverine-26326.html";
	private final String lux = "http://www.fr.fnac.be/a6223790/Wolverine-Le-combat-de-l-immortel-Combo-Blu-Ray-3D-Hugh-Jackman-Blu-Ray";
	private final String nl = "http://www.bol.com/nl/s/algemeen/zoekresultaten/Ntt/the+wolverine+blu-ray+2013/N/0/Nty/1/search/true/searchType/qck/sc/media_all/index.html?_requestid=127750";
	private final String be_en = "http://www.bol.com/nl/s/algemeen/zoekresultaten/Ntt/the+wolverine+blu-ray+2013/N/0/Nty/1/search/true/searchType/qck/sc/media_all/index.html?_requestid=127750";
	private final String be_fr = "http://www.fr.fnac.be/a6223790/Wolverine-Le-combat-de-l-immortel-Combo-Blu-Ray-3D-Hugh-Jackman-Blu-Ray";
	private final String swiss_de = "http://www.cede.ch/de/hd-dvd/frames/frameset.cfm?aobj=10237670";
	private final String swiss_fr = "http://www.cede.ch/fr/hd-dvd/frames/frameset.cfm?aobj=10237671";

	
	@Override
	public void invoke(Circumstance circumstance) {
		
		// Only the primary locale of the current configuration is used. Its country is an
		// upper-case ISO code, compared case-sensitively below.
		Locale locale = CSSApplication.instance.getResources().getConfiguration().locale;
		
		if(locale.getCountry().equals("DE")){
			CSSController.instance.requestLaunchBrowser(de);
			}
		else if(locale.getCountry().equals("GB")){
			CSSController.instance.requestLaunchBrowser(uk);
			}
		else if(locale.getCountry().equals("US")){
			CSSController.instance.requestLaunchBrowser(us);
			}
		else if(locale.getCountry().equals("JP")){
			CSSController.instance.requestLaunchBrowser(jpn);
			}
		else if(locale.getCountry().equals("AU")){
			CSSController.instance.requestLaunchBrowser(aus);
			}
		else if(locale.getCountry().equals("BE")){ 
			if(locale.getLanguage().equalsIgnoreCase("en")){	
				CSSController.instance.requestLaunchBrowser(be_en);
				}
			else if(locale.getLanguage().equalsIgnoreCase("fr")){
				CSSController.instance.requestLaunchBrowser(be_fr);
				}
			}
		else if(locale.getCountry().equals("CH")){ 
			if(locale.getLanguage().equalsIgnoreCase("de")){	
				CSSController.instance.requestLaunchBrowser(swiss_de);
				}
			else if(locale.getLanguage().equalsIgnoreCase("fr")){
				CSSController.instance.requestLaunchBrowser(swiss_fr);
				}
			}
		else if(locale.getCountry().equals("LU")){
			CSSController.instance.requestLaunchBrowser(lux);
			}
		else if(locale.getCountry().equals("NL")){
			CSSController.instance.requestLaunchBrowser(nl);
			}
	}
}
