/*
 * A single shared java.util.Random, exposed through a static float getter.
 */
package jargon.android.x;

public class Random {

	private static final java.util.Random random = new java.util.Random();

	public static float nextFloat() {
		return random.nextFloat();
	}

	private Random() {
	}

}
