/*
 * Serves as a shared base activity. It parses the Server from the "server_details" option as JSON
 * in onCreate and reparses it on resume if one was loaded. It holds fragment size fields that
 * fragments read, and starts and stops the spice manager with onStart and onStop. It maps the F8
 * and camera hardware keys to scanning, and cross-fades a progress overlay. The camera key
 * launches CameraScanActivity for a result under CAMERA_SCANNER_REQUEST_CODE, and onActivityResult
 * only logs the returned "code" extra.
 */
package co.uk.ralvavex.swooshapp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.app.ActivityCompat;

import co.uk.ralvavex.swooshapp.db.SQLiteDAO;
import co.uk.ralvavex.swooshapp.model.Server;
import co.uk.ralvavex.swooshapp.scanner.AppScanner;

import java.io.IOException;

import org.codehaus.jackson.map.ObjectMapper;

public class InsideBaseActivity extends BaseActivity {
    /**
     * onActivityResult matches this code to tell camera scan results apart from other activity
     * results.
     */
    public static int CAMERA_SCANNER_REQUEST_CODE = 999999;
    /**
     * These sizes are read by the fragments in onCreateView, so they must be assigned before those
     * views are created.
     */
    int tillRollFragmentWidth;
    int tillRollFragmentHeight;
    int sellingFragmentWidth;
    int sellingFragmentHeight;
    int functionsFragmentWidth;
    int functionsFragmentHeight;
    public Server server;

    public int updatesToRun;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The server is parsed before super.onCreate, so it is already set when the base class's
        // onCreate code runs; a parse failure leaves it null.
        SQLiteDAO dao = new SQLiteDAO(this);
        String serverDetails = dao.getOption("server_details");
        dao.close();
        ObjectMapper mapper = new ObjectMapper();

        try {
            server = mapper.readValue(serverDetails, Server.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("### onKeyDown", String.valueOf(keyCode));
        // The F8 scan's callback only logs the received code.
        if (keyCode == KeyEvent.KEYCODE_F8) {
            // Hardware scan key pressed, set a scan request going.
            AppScanner.getInstance().scan(code -> Log.i("###", "Got code: " + code));
        }
        if (keyCode == KeyEvent.KEYCODE_CAMERA) {
            // Without camera permission, this press only requests it (request code 1), and the
            // scanner is not opened until the key is pressed again.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(this, CameraScanActivity.class);
                startActivityForResult(intent, CAMERA_SCANNER_REQUEST_CODE);
            } else {
                requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 1);
            }
        }
        // The event is always passed on to the superclass, so the default key handling still runs
        // after a scan is started.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getSpiceManager().start(this);
    }

    @Override
    protected void onStop() {
        getSpiceManager().shouldStop();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        ((MyApplication) this.getApplication()).disableButtonPress = false;

        // The server is reloaded only when one was loaded before, so a null server stays null
        // here.
        if (server != null) {
            SQLiteDAO dao = new SQLiteDAO(this);
            String serverDetails = dao.getOption("server_details");
            dao.close();
            ObjectMapper mapper = new ObjectMapper();
            try {
                server = mapper.readValue(serverDetails, Server.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Check that the network is available.
        MyHelper.checkNetworkAvailability(this);
    }


    public Server getServer() {
        return server;
    }


    public void setServer(final Server server) {
        this.server = server;
    }


    /**
     * The container is made visible before fading, so a fade-in can be seen. The container and
     * wrapper fade in opposite directions, and each gets its final visibility when its animation
     * ends.
     */
    public void showProgress(final boolean show) {
        // Fade the progress spinner in or out.
        final int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        final View progressContainer = findViewById(R.id.progressContainer);
        final View progressWrapper = findViewById(R.id.progressWrapper);
        progressContainer.setVisibility(View.VISIBLE);
        progressContainer.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressContainer.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
        progressWrapper.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressWrapper.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only OK results for the camera request are handled, and the scanned code is only logged.
        if (resultCode == Activity.RESULT_OK && requestCode == CAMERA_SCANNER_REQUEST_CODE) {
            Bundle b = intent.getExtras();
            if (b != null) {
                String code = b.getString("code");
                Log.d(MyHelper.TAG, "onActivityResult: " + code);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
