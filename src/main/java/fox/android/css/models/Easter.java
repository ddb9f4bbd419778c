/*
 * Counts calls to easter until fail resets them, and congrats holds only at exactly three.
 */
package fox.android.css.models;

public class Easter
{
	private int count = 0;

	public void easter()
	{
		count++;
	}

	public void fail()
	{
		count = 0;
	}

	public boolean congrats()
	{
		if (count == 3) return true;
		return false;
	}
}
