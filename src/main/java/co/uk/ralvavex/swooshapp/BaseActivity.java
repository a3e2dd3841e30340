/*
 * Base for the app's activities. It gives each activity its own SpiceManager, stops the app alarm
 * in onPause and starts it again in onResume, and offers a printer readiness check. onPause
 * records in MyApplication whether the screen went off, and onResume reads that flag. Together
 * they keep the alarm running through sleep when the WIFIRESETONSLEEP setting is "true".
 */
package co.uk.ralvavex.swooshapp;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import co.uk.ralvavex.swooshapp.db.SQLiteDAO;
import co.uk.ralvavex.swooshapp.printer.AppPrinter;

import com.octo.android.robospice.SpiceManager;

public class BaseActivity extends AppCompatActivity  {


	/**
	 * One manager per activity instance, available to subclasses through getSpiceManager.
	 */
	public SpiceManager contentManager = new SpiceManager(JsonSpiceService.class);

	public SpiceManager getSpiceManager() {
		return contentManager;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {

		// screenOff was written by the previous onPause of whichever activity paused last.
		if (((MyApplication) getApplication()).screenOff) {
			//screen has been locked or device has entered deep sleep
			final SQLiteDAO dao = new SQLiteDAO(getApplicationContext());
			String resetOnSleep = dao.getSettingValue("WIFIRESETONSLEEP");
			dao.close();
			// Boolean.parseBoolean is true only for "true" in any case, so a missing or other
			// value restarts the alarm here.
			if (!Boolean.parseBoolean(resetOnSleep)) {
				MyHelper.startAlarm(getApplicationContext());
			}
		} else {
			MyHelper.startAlarm(getApplicationContext());
		}
		super.onResume();
	}

	@Override
	protected void onPause() {

		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		((MyApplication) getApplication()).screenOff = !powerManager.isInteractive();

		// When the screen went off and reset-on-sleep is on, the alarm is deliberately left
		// running through sleep.
		if (((MyApplication) getApplication()).screenOff) {
			//screen has been locked or device has entered deep sleep
			final SQLiteDAO dao = new SQLiteDAO(getApplicationContext());
			String resetOnSleep = dao.getSettingValue("WIFIRESETONSLEEP");
			dao.close();
			if (!Boolean.parseBoolean(resetOnSleep)) {
				MyHelper.stopAlarm(getApplicationContext());
			}
		} else {
			MyHelper.stopAlarm(getApplicationContext());
		}


		super.onPause();
	}


	/**
	 * Returns true only when init succeeds and the status read is 0. Any Throwable from init, or
	 * any Exception while reading the status, gives false after logging.
	 */
	public boolean isPrinterAvailable() {

		AppPrinter printer;
		try {
	       printer = AppPrinter.getInstance();
		   printer.init();
		} catch (Throwable e) {
			Log.e(MyHelper.TAG, "Printer failed to init. " + e.getMessage());
			e.printStackTrace();
			return false;
		}
		int printerStatus = -1;
		try {
			printerStatus = printer.getStatus();
		}catch(Exception e){
			Log.e(MyHelper.TAG,"Printer failed to read status. " + e.getMessage());
			return false;
		}

		if (printerStatus == 0){
			return true;
		}

		return false;
	}
}
