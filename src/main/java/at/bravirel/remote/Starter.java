/*
 * Launch router: reads the "settings" value, opens BoxControl when it equals "set" and
 * SetupActivity otherwise, then finishes itself.
 */
package at.bravirel.remote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import at.bravirel.remote.setup.SetupActivity;
import at.bravirel.remote.tools.Settings;

public class Starter extends Activity{
	Settings MySettings;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		MySettings = new Settings(this);
		String settings = MySettings.getCommand("settings");
		
		// A missing (null) value counts as not set and opens setup.
		if(settings!=null&&(settings.equals("set"))){
			if(AppSettings.LOGGING)
				Log.d("Starter", "stating BoxControl Intent");
			Intent main = new Intent(this,BoxControl.class);
			startActivity(main);
			
		}
		else{
			
			if(AppSettings.LOGGING)
				Log.d("Starter", "stating SetupActivity Intent");
			/* Launch Setup */
			Intent main = new Intent(this,SetupActivity.class);
			startActivity(main);
			
		}
		
		// Finishing removes this routing screen from the back stack.
		finish();
		
		
	}
}
