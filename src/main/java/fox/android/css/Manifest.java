/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package fox.android.css;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE="fox.android.css.permission.C2D_MESSAGE";
	}
}
