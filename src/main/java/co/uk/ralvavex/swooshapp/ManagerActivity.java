/*
 * Shows the manager function-key screen, optionally after a database sync. When started with a
 * true "dbSync" extra, onCreate sends an info-status request and lays out nothing itself;
 * finishedDbSync then runs the layout. Otherwise displayFragments runs at once. displayFragments
 * sizes the key container from stored height percentages and adds the keys fragment once. onResume
 * re-applies stored key states to any fragment that already exists.
 */
package co.uk.ralvavex.swooshapp;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentTransaction;

import co.uk.ralvavex.swooshapp.api.InfoStatusRequest;
import co.uk.ralvavex.swooshapp.api.InfoStatusRequestListener;
import co.uk.ralvavex.swooshapp.api.NextActionRequest;
import co.uk.ralvavex.swooshapp.api.NextActionRequestListener;
import co.uk.ralvavex.swooshapp.db.SQLiteDAO;

public class ManagerActivity extends InsideBaseActivity {

    public static ProgressDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manager_functions);


        boolean dbSync = false;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            dbSync = extras.getBoolean("dbSync");
            // Removes the flag from this intent, so later reads of its extras in this activity see
            // no sync request.
            getIntent().removeExtra("dbSync");
        }

        if (dbSync) {
            InfoStatusRequest request = new InfoStatusRequest(getApplicationContext());
            getSpiceManager().execute(request, new InfoStatusRequestListener(ManagerActivity.this));
        } else {
            displayFragments();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Re-applies key states from the database each time the screen returns, so the buttons
        // match the states stored while it was hidden.
        if (getSupportFragmentManager().findFragmentByTag("fragmentFunctionKeys") != null) {
            MyHelper.applyKeyStates(getSupportFragmentManager().findFragmentByTag("fragmentFunctionKeys"));
        }
    }


    @Override
    public void onBackPressed() {
        // Does not call super, so Back never just closes the screen; a "logoff" next-action
        // request is sent instead.
        NextActionRequest request = new NextActionRequest(getApplicationContext(), "logoff");
        getSpiceManager().execute(request, new NextActionRequestListener(ManagerActivity.this));
    }


    public void displayFragments() {

        SQLiteDAO dao = new SQLiteDAO(ManagerActivity.this);

        // dimensions info
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = Math.round(getResources().getDimension(resourceId));
        }


        // Both options are parsed as whole percentages; a missing or non-numeric value makes
        // parseInt throw, so prepopulateTables must have stored them.
        int poFuncHeightPercent = Integer.parseInt(dao.getOption("poFuncHeight"));
        int lsFuncHeightPercent = Integer.parseInt(dao.getOption("lsFuncHeight"));


        functionsFragmentWidth = size.x;


        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The sum is done in int, so /100 truncates before Math.round: with size.y 1920, a 60
            // px status bar and 40%, (1860 * 40) / 100 = 744 px.
            functionsFragmentHeight = Math.round((size.y - statusBarHeight) * lsFuncHeightPercent / 100);
        } else {
            functionsFragmentHeight = Math.round((size.y - statusBarHeight) * poFuncHeightPercent / 100);
        }


        // display stuff
        // find your fragment container
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.function_keys_container).getLayoutParams();
        params.height = functionsFragmentHeight;
        findViewById(R.id.function_keys_container).setLayoutParams(params);

        // create a new fragment instance
        FragmentFunctionKeys fragment = new FragmentFunctionKeys();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // add the new fragment, unless the screen is re-created and the fragment manager gave its
        // fragment back
        if (getSupportFragmentManager().findFragmentByTag("fragmentFunctionKeys") == null)
            ft.add(R.id.function_keys_container, fragment, "fragmentFunctionKeys");

        // commit the changes
        ft.commit();

        dao.close();

        showProgress(false);
    }


    public void finishedDbSync() {
        displayFragments();
    }
}
