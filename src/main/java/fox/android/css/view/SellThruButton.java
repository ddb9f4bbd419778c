/*
 * Picks the sell-through box image from the device locale when the button is built. Country codes
 * choose the image. For Switzerland the language decides between the French, German and UK images.
 * For any other country the image is left as the superclass or layout set it.
 */
package fox.android.css.view;

import android.content.Context;
import android.util.AttributeSet;

import fox.android.css.R;

import jargon.android.view.PositionableCommandImageButton;

import java.util.Locale;

public class SellThruButton extends PositionableCommandImageButton {
	public SellThruButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The locale is read once here, so a later locale change shows up only when the view is
		// built again.
		Locale locale = context.getResources().getConfiguration().locale;
		if (locale.getCountry().equals("GB")) {
			setImageResource(R.drawable.sellthru_box_uk);
		} else if (locale.getCountry().equals("AU")) {
			setImageResource(R.drawable.sellthru_box_aus);
		} else if (locale.getCountry().equals("FR")) {
			// French= fre
			setImageResource(R.drawable.sellthru_box_fre);
		} else if (locale.getCountry().equals("DE")) {
			// German = ger
			setImageResource(R.drawable.sellthru_box_ger);
		} else if (locale.getCountry().equals("CH")) {
			// In Switzerland, "fr" and "de" are matched in any letter case, and every other
			// language falls back to the UK image.
			String ch = locale.getLanguage();
			if (ch.equalsIgnoreCase("fr")) {
				// French = fre
				setImageResource(R.drawable.sellthru_box_fre);
			} else if (ch.equalsIgnoreCase("de")) {
				// German = ger
				setImageResource(R.drawable.sellthru_box_ger);
			} else {
				// Any other language in Switzerland
				setImageResource(R.drawable.sellthru_box_uk);
			}
		} else if (locale.getCountry().equals("JP")) {
			setImageResource(R.drawable.sellthru_box_jpn);
		} else if (locale.getCountry().equals("US")) {
			// English USA
			setImageResource(R.drawable.sellthru_box_us);
		}
	}
}
