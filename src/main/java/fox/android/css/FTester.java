/*
 * Fragment activity that shows the ftester layout and logs a debug message when created and when
 * destroyed.
 */
package fox.android.css;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import jargon.android.x.DBG;

public class FTester extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DBG.msg("FTester.onCreate");
		
		setContentView(R.layout.ftester);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		DBG.msg("FTester.onDestroy");
	}

}
