/*
 * Holds two shared bold default typefaces, and the private constructor stops instances.
 */
package fox.android.css.view;

import android.graphics.Typeface;

class Text {
	static final Typeface typeface1 = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
	static final Typeface typeface2 = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);

	private Text() {
	}
}
