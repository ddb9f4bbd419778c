/*
 * Shows the sell-through text image only in the listed countries, and in Switzerland only for
 * French or German. Elsewhere the image is left as the superclass or layout set it.
 */
package fox.android.css.view;

import android.content.Context;
import android.util.AttributeSet;

import fox.android.css.R;

import jargon.android.view.PositionableCommandImageButton;

import java.util.Locale;

public class SellThruTextButton extends PositionableCommandImageButton {
	public SellThruTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// buy stays false for unlisted countries and for Swiss locales in other languages, so no
		// image is set.
		boolean buy = false;
		Locale locale = context.getResources().getConfiguration().locale;
		if(locale.getCountry().equals("GB")) {
			buy = true;
		} else if(locale.getCountry().equals("AU")) {
			buy = true;
		} else if(locale.getCountry().equals("FR")) {
			buy = true;
		} else if(locale.getCountry().equals("DE")) {
			buy = true;
		} else if(locale.getCountry().equals("CH")) {
			String ch = locale.getLanguage();
			if(ch.equalsIgnoreCase("fr")) {
				buy = true;
			} else if(ch.equalsIgnoreCase("de")) {
				buy = true;
			}
		} else if(locale.getCountry().equals("JP")) {
			buy = true;
		} else if(locale.getCountry().equals("US")) {
			buy = true;
		}

		if(buy) {
			setImageResource(R.drawable.sellthru_text);
		}
	}
}
