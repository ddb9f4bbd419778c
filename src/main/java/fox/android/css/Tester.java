/*
 * Minimal activity that inflates the tester layout and logs its creation and destruction.
 */
package fox.android.css;

import android.app.Activity;
import android.os.Bundle;

import jargon.android.x.DBG;

public class Tester extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DBG.msg("Tester.onCreate");
		setContentView(R.layout.tester);

	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		DBG.msg("Tester.onDestroy");
	}
}
