package AIN.NearPlus;

import android.app.Activity;
import android.os.Bundle;

/* APList opens this screen when a connection to the clicked AP could not be started. */
public class UnSuccessConnection extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unsuccessconnection);
	}
}
