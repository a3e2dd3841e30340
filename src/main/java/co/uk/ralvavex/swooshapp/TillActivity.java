/*
 * Runs the till screen: it picks a layout from the orientation and the stored till-roll position,
 * then either starts an info-status request or goes straight to showing the fragments.
 * displayFragments sizes three containers from stored percentage options and adds the
 * function-key, selling-key and till-roll fragments under fixed tags. onActivityResult looks those
 * same tags up again to refresh the roll and reapply key states. The static loadedFragments
 * counter is bumped through increaseDisplayedFragments, and the third call hides the progress
 * display.
 */
package co.uk.ralvavex.swooshapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import co.uk.ralvavex.swooshapp.api.InfoStatusRequest;
import co.uk.ralvavex.swooshapp.api.InfoStatusRequestListener;
import co.uk.ralvavex.swooshapp.api.NextActionRequest;
import co.uk.ralvavex.swooshapp.api.NextActionRequestListener;
import co.uk.ralvavex.swooshapp.db.SQLiteDAO;
import co.uk.ralvavex.swooshapp.model.TillRoll;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.parceler.Parcels;

public class TillActivity extends InsideBaseActivity {
    public static ProgressDialog dialog;
    /**
     * Static, so it is shared by every instance; onCreate resets it so each new screen counts its
     * fragments from zero.
     */
    public static int loadedFragments;
    FrameLayout progressBarHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadedFragments = 0;

        boolean dbSync = false;

        SQLiteDAO dbAdapter = new SQLiteDAO(this);
        // Column positions
        String tillRollPosition = dbAdapter.getOption("tillRollPosition").toLowerCase();
        dbAdapter.close();

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The option is lower-cased first, so "Left" also matches. An empty value falls back
            // to the left-hand layout.
            if ("left".equals(tillRollPosition) || TextUtils.isEmpty(tillRollPosition)) {
                setContentView(R.layout.activity_till_land_left);
            } else {
                setContentView(R.layout.activity_till_land_right);
            }
        } else {
            setContentView(R.layout.activity_till);
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            dbSync = bundle.getBoolean("dbSync");
            // Removing the flag means a later read of this intent sees no sync request.
            getIntent().removeExtra("dbSync");
        }

        if (dbSync) {
            // Sync required
            InfoStatusRequest request =
                    new InfoStatusRequest(getApplicationContext());
            // Fragments are not added on this path; finishedDbSync is the entry that runs
            // displayFragments once the sync is done.
            getSpiceManager().execute(request, new InfoStatusRequestListener(this));
        } else {
            displayFragments();
        }

        // This must come after setContentView, because the holder exists only in the inflated
        // layout.
        progressBarHolder = (FrameLayout) findViewById(R.id.progressBarHolder);
    }

    @Override
    public void onBackPressed() {
        // Should log off
        NextActionRequest request =
                new NextActionRequest(getApplicationContext(), "logoff");
        // super is not called, so the back key does not finish the activity; it sends a logoff
        // request instead.
        getSpiceManager().execute(request, new NextActionRequestListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from these request codes touch the roll and the keys; any other code is
        // ignored.
        Set<Integer> valid_request_codes = new HashSet<>(Arrays.asList(10, 20, 206, 205, 5, 86));
        if (valid_request_codes.contains(requestCode)) {
            if (resultCode == Activity.RESULT_OK) {
                // With RESULT_OK the returned intent is expected to carry a wrapped TillRoll under
                // "currentTillRoll".
                Bundle bundle = data.getExtras();

                TillRoll tillRoll =
                        Parcels.unwrap(bundle.getParcelable("currentTillRoll"));

                // Update the roll
                FragmentTillRoll fragmentTillRoll =
                        (FragmentTillRoll) getSupportFragmentManager()
                                .findFragmentByTag("fragmentTillRoll");
                fragmentTillRoll.refreshList(tillRoll);

                // Reset key states
                Fragment sellingKeys = getSupportFragmentManager().findFragmentByTag("fragmentSellingKeys");
                // Both key fragments get their states reapplied after every accepted result, not
                // just the one that started the child activity.
                MyHelper.applyKeyStates(sellingKeys);

                Fragment functionKeys = getSupportFragmentManager().findFragmentByTag("fragmentFunctionKeys");
                MyHelper.applyKeyStates(functionKeys);
            }
        }
    }

    /**
     * Sizes the fragment containers from the stored options and adds any missing fragments.
     *
     */
    public void displayFragments() {
        SQLiteDAO dbAdapter = new SQLiteDAO(this);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Reads the platform status-bar dimension; if the identifier is not found, the height
        // stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");

        int statusBarHeight = 0;
        if (resourceId > 0) {
            statusBarHeight = Math.round(
                    getResources().getDimension(resourceId)
            );
        }

        // The options are percentages stored as strings; a non-numeric value makes parseInt throw
        // NumberFormatException.
        int po_func_height = Integer.parseInt(dbAdapter.getOption("poFuncHeight"));
        int po_sell_height = Integer.parseInt(dbAdapter.getOption("poSellHeight"));
        int ls_func_height = Integer.parseInt(dbAdapter.getOption("lsFuncHeight"));
        int ls_sell_width = Integer.parseInt(dbAdapter.getOption("lsSellWidth"));

        RelativeLayout.LayoutParams params;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            functionsFragmentWidth = size.x;
            // The arithmetic is integer, so the division truncates before Math.round sees the
            // value. Example: size.y 1200, status bar 50 and 25% give 1150*25/100 = 287.
            functionsFragmentHeight = Math.round((size.y - statusBarHeight) * ls_func_height / 100);
            params = (RelativeLayout.LayoutParams)
                    findViewById(R.id.function_keys_container).getLayoutParams();
            params.height = functionsFragmentHeight;
            findViewById(R.id.function_keys_container).setLayoutParams(params);

            // The selling width is a share of the full width minus one fragment margin. Example:
            // 1920 px at 40% with a 16 px margin gives 752.
            sellingFragmentWidth = Math.round(size.x * ls_sell_width / 100 - getResources().getDimensionPixelSize(R.dimen.fragment_margin));
            // Only the width is written to the selling container; this height is kept in the field
            // and covers the space below the function keys and the header.
            sellingFragmentHeight = Math.round((size.y - statusBarHeight - functionsFragmentHeight - getResources().getDimensionPixelSize(R.dimen.header_height)));
            params = (RelativeLayout.LayoutParams) findViewById(R.id.selling_keys_container).getLayoutParams();
            params.width = sellingFragmentWidth;
            findViewById(R.id.selling_keys_container).setLayoutParams(params);

            // The till roll takes whatever width is left after the selling keys and one margin.
            tillRollFragmentWidth = size.x - sellingFragmentWidth - getResources().getDimensionPixelSize(R.dimen.fragment_margin);
            tillRollFragmentHeight = sellingFragmentHeight;
            params = (RelativeLayout.LayoutParams) findViewById(R.id.till_roll_container).getLayoutParams();
            params.width = tillRollFragmentWidth;
            findViewById(R.id.till_roll_container).setLayoutParams(params);
        } else {
            // In portrait the three containers are stacked, and the till roll gets the remainder.
            // Example: usable 1800 px at 20% and 40% gives 360, 720 and 720.
            int usableHeight = size.y - statusBarHeight;
            functionsFragmentWidth = size.x;
            functionsFragmentHeight = Math.round(usableHeight * po_func_height / 100);
            params = (RelativeLayout.LayoutParams) findViewById(R.id.function_keys_container).getLayoutParams();
            params.height = functionsFragmentHeight;
            findViewById(R.id.function_keys_container).setLayoutParams(params);

            sellingFragmentWidth = size.x;
            sellingFragmentHeight = Math.round(usableHeight * po_sell_height / 100);
            params = (RelativeLayout.LayoutParams) findViewById(R.id.selling_keys_container).getLayoutParams();
            params.height = sellingFragmentHeight;
            findViewById(R.id.selling_keys_container).setLayoutParams(params);

            tillRollFragmentWidth = size.x;
            tillRollFragmentHeight = size.y - statusBarHeight - functionsFragmentHeight - sellingFragmentHeight;
            params = (RelativeLayout.LayoutParams) findViewById(R.id.till_roll_container).getLayoutParams();
            params.height = tillRollFragmentHeight;
            findViewById(R.id.till_roll_container).setLayoutParams(params);

            // The container keeps its full height, but the field is reduced by the header so it
            // reports the area below the header.
            sellingFragmentHeight -= getResources().getDimensionPixelSize(R.dimen.header_height);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // All missing fragments go in one transaction. Looking them up by tag first avoids adding
        // duplicates when the activity is recreated and the fragment manager has restored them.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        FragmentFunctionKeys fragmentFunctionKeys =
                (FragmentFunctionKeys) fragmentManager.findFragmentByTag("fragmentFunctionKeys");
        if (fragmentFunctionKeys == null) {
            fragmentFunctionKeys =  new FragmentFunctionKeys();
            fragmentTransaction.add(R.id.function_keys_container, fragmentFunctionKeys, "fragmentFunctionKeys");
        }

        FragmentSellingKeys fragmentSellingKeys =
                (FragmentSellingKeys) fragmentManager.findFragmentByTag("fragmentSellingKeys");
        if (fragmentSellingKeys == null) {
            fragmentSellingKeys =  new FragmentSellingKeys();
            fragmentTransaction.add(R.id.selling_keys_container, fragmentSellingKeys, "fragmentSellingKeys");
        }

        FragmentTillRoll fragmentTillRoll =
                (FragmentTillRoll) fragmentManager.findFragmentByTag("fragmentTillRoll");
        if (fragmentTillRoll == null) {
            fragmentTillRoll =  new FragmentTillRoll();
            fragmentTransaction.add(R.id.till_roll_container, fragmentTillRoll, "fragmentTillRoll");
        }
        // commit is asynchronous, so the fragments are not attached when this method returns.
        fragmentTransaction.commit();
        dbAdapter.close();
    }

    protected void increaseDisplayedFragments() {
        loadedFragments++;

        // Three matches the number of fragments that displayFragments adds. Because the test uses
        // ==, calls after the third do nothing more.
        if (loadedFragments == 3) {
            // All fragments are now displayed
            showProgress(false);
        }
    }

    /**
     * This is the public hook for the sync path, which delays fragment display until the sync has
     * finished.
     */
    public void finishedDbSync() {
        displayFragments();
    }
}
