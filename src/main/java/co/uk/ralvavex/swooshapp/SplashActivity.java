/*
 * Shows the splash screen and, each time it comes to the front, clears stored session options and
 * queued API calls, then checks that an API URL and device id are set. If either is missing it
 * opens SettingsActivity as a new task. Otherwise it either sends the user to the system
 * write-settings page or starts a connection test through the SpiceManager. The manager is started
 * in onStart and stopped in onStop, so the request from onResume runs while it is active. A double
 * tap on the logo opens settings at any time.
 */
package co.uk.ralvavex.swooshapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.uk.ralvavex.swooshapp.api.HttpStatusRequest;
import co.uk.ralvavex.swooshapp.api.HttpStatusRequestListener;
import co.uk.ralvavex.swooshapp.db.SQLiteDAO;

import com.octo.android.robospice.SpiceManager;

public class SplashActivity extends AppCompatActivity {

    GestureDetector gestureDetector;
    ImageView imageView;

    /**
     * Runs the connection test; it is started and stopped with the activity's visible lifetime.
     */
    public SpiceManager contentManager = new SpiceManager(JsonSpiceService.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // An intent extra "finish" set to true closes the activity at once and skips setting up
        // the logo gesture.
        if (getIntent().getBooleanExtra("finish", false) == true) {
            finish();
        }
        else {
            gestureDetector = new GestureDetector(this, new GestureListener());
            imageView = (ImageView) findViewById(R.id.splash_app_logo);
            // The detector's result decides whether the touch is consumed, so the logo keeps
            // receiving the event stream needed to spot a double tap.
            imageView.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        resetSplashMessage();

        SQLiteDAO sqLiteDAO = new SQLiteDAO(getApplicationContext());
        // Session options and pending API calls are cleared on every resume, before any new
        // request is sent.
        sqLiteDAO.deleteOptionsByType("session");
        sqLiteDAO.deleteApiCalls();
        sqLiteDAO.close();

        String apiUrl = MyHelper.getApiUrl(getApplicationContext());
        String deviceId = MyHelper.getDeviceId(getApplicationContext());

        boolean showSettings = false;

        // The URL is checked first, so if both values are empty only the URL toast appears.
        if (TextUtils.isEmpty(apiUrl)) {

            Toast.makeText(this, "Please configure the API URL.", Toast.LENGTH_LONG).show();

            showSettings = true;
        }
        else if (TextUtils.isEmpty(deviceId)) {

            Toast.makeText(this, "Please register your device.", Toast.LENGTH_LONG).show();

            showSettings = true;
        }

        if (showSettings == true) {
            Intent intentMain = new Intent(SplashActivity.this, SettingsActivity.class);
            // The two flags clear the task, so Back from settings does not return to this splash
            // screen.
            intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            SplashActivity.this.startActivity(intentMain);
        }
        else {

            // Without write-settings permission the user is sent to the system page; on returning,
            // onResume runs again and repeats every check.
            if (!Settings.System.canWrite(getApplicationContext())) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(intent);
            }
            else {
                HttpStatusRequest httpHostRequest = new HttpStatusRequest(getApplicationContext(), MyHelper.getApiUrl(getApplicationContext()), "test_connection");

                contentManager.execute(httpHostRequest, null, -1L, new HttpStatusRequestListener(this, "splash"));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        contentManager.start(this);
    }

    @Override
    protected void onStop(){
        contentManager.shouldStop();
        super.onStop();
    }

    /**
     * Hides the progress spinner and shows the given text, undoing resetSplashMessage.
     */
    public void setSplashMessage(String message) {

        findViewById(R.id.splash_screen_progress).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.splash_screen_message)).setText(message);
    }

    /**
     * Restores the spinner and the default connecting text; onResume calls it first so each
     * attempt starts from this state.
     */
    public void resetSplashMessage() {

        findViewById(R.id.splash_screen_progress).setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.splash_screen_message)).setText(getResources().getString(R.string.connecting_to_server));
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true on the first touch lets the detector go on to recognise the double tap.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {

            Intent showSettings = new Intent(SplashActivity.this, SettingsActivity.class);
            SplashActivity.this.startActivity(showSettings);

            return true;
        }
    }
}
