/*
 * Shows a grid of till function keys read from the local database. onCreateView reshows the
 * keyboard id saved in instance state, or otherwise looks up the default keyboard for the host
 * activity type. displayKeyboard records the id and starts a DbKeyboard task. The task loads the
 * Keyboard off the UI thread, then builds a KeyboardLayout sized from the host's
 * functions-fragment dimensions and fills it with TillButtons, each with a click action and the
 * first matching key state. The grid's sizes come from host activity fields, so those must be set
 * before this fragment creates its view.
 */
package co.uk.ralvavex.swooshapp;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;

import androidx.fragment.app.Fragment;

import co.uk.ralvavex.swooshapp.db.SQLiteDAO;
import co.uk.ralvavex.swooshapp.model.Key;
import co.uk.ralvavex.swooshapp.model.KeyState;
import co.uk.ralvavex.swooshapp.model.Keyboard;
import co.uk.ralvavex.swooshapp.ui.KeyboardLayout;
import co.uk.ralvavex.swooshapp.ui.TillButton;

import java.util.ArrayList;
import java.util.Iterator;

public class FragmentFunctionKeys extends Fragment {
    private View mainView;
    private InsideBaseActivity mainActivity;
    private long defaultKeyboard;
    /**
     * Zero means no keyboard has been chosen yet; onCreateView treats any positive value as an id
     * to redisplay.
     */
    private long currentKeyboard;
    private int fragmentWidth = 0;
    private int fragmentHeight = 0;


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_function_keys, container, false);
        mainActivity = (InsideBaseActivity) getActivity();
        fragmentWidth = mainActivity.functionsFragmentWidth;
        fragmentHeight = mainActivity.functionsFragmentHeight;

        // The value falls back to 0 when the key is absent, which leads to the default keyboard.
        if (savedInstanceState != null) {
            currentKeyboard = savedInstanceState.getLong("currentKeyboard", 0);
        }

        if (currentKeyboard > 0) {
            displayKeyboard(currentKeyboard);
        } else {
            displayDefaultKeyboard();
        }

        return mainView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    public void displayKeyboard(long keyboardId) {
        currentKeyboard = keyboardId;
        DbKeyboard dbKeyboard = new DbKeyboard();
        dbKeyboard.execute(keyboardId);
    }


    public void displayDefaultKeyboard() {
        SQLiteDAO dao = new SQLiteDAO(getActivity());
        // The argument to getDefaultKeyboard depends on the host: 3 for ManagerActivity, 2 for
        // PaymentActivity and 1 for any other activity.
        if (getActivity() instanceof ManagerActivity) {
            defaultKeyboard = dao.getDefaultKeyboard(3);
        } else if (getActivity() instanceof PaymentActivity) {
            defaultKeyboard = dao.getDefaultKeyboard(2);
        } else {
            defaultKeyboard = dao.getDefaultKeyboard(1);
        }
        dao.close();
        // This DAO is closed before displayKeyboard runs, because the task opens its own.
        displayKeyboard(defaultKeyboard);
    }


    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong("currentKeyboard", currentKeyboard);
    }


    /**
     * doInBackground runs the keyboard query on a worker thread; onPostExecute runs on the UI
     * thread, where it reads key states and builds the views.
     */
    private class DbKeyboard extends AsyncTask<Long, Integer, Keyboard> {

        @Override
        protected Keyboard doInBackground(Long... params) {
            SQLiteDAO dao = new SQLiteDAO(mainActivity);
            long keyboardId = params[0];
            Keyboard theKeyboard = dao.getKeyboard(keyboardId);
            dao.close();

            return theKeyboard;
        }


        @Override
        protected void onPostExecute(final Keyboard theKeyboard) {
            SQLiteDAO dao = new SQLiteDAO(mainActivity);
            ArrayList<KeyState> keyStates = dao.getKeyStates();

            // The column and row counts for the current orientation feed the per-key width and
            // height calculations.
            int columns = theKeyboard.getColumnsForOrientation(mainActivity.getApplicationContext());
            int rows = theKeyboard.getRowsForOrientation(mainActivity.getApplicationContext());

            KeyboardLayout gridFunctionsKeys = new KeyboardLayout(mainActivity, theKeyboard, fragmentWidth, fragmentHeight);
            GridLayout.LayoutParams params;
            gridFunctionsKeys.setTag("functionsKeyboardGrid");

            ((FrameLayout) mainView.findViewById(R.id.function_keys_grid_container)).removeAllViews();

            ((FrameLayout) mainView.findViewById(R.id.function_keys_grid_container)).addView(gridFunctionsKeys);

            // If the fragment has lost its activity while the task ran, the empty grid stays and
            // no buttons are added.
            if (FragmentFunctionKeys.this.getActivity() != null) {
                // Put the buttons onto the grid.
                TillButton button;
                for (Iterator i = theKeyboard.getKeys().iterator(); i.hasNext(); ) {
                    final Key aKey = (Key) i.next();

                    // Only add keys where there should be cells.
                    if (aKey.getCol() <= gridFunctionsKeys.getColumnCount() && aKey.getRow() <= gridFunctionsKeys.getRowCount()) {
                        button = new TillButton(FragmentFunctionKeys.this.getActivity(), aKey);
                        params = button.buttonUISetup(
                                theKeyboard.calculateKeyWidth(FragmentFunctionKeys.this.getContext(), columns, aKey.getCol(), fragmentWidth),
                                theKeyboard.calculateKeyHeight(FragmentFunctionKeys.this.getContext(), rows, aKey.getRow(), aKey.getRowSpan(), fragmentHeight),
                                gridFunctionsKeys.getColumnCount());
                        button.setOnClickListener(new ButtonAction(aKey, mainActivity));

                        // Key states are tried in list order, and the first one the key accepts is
                        // the one applied.
                        for (KeyState state : keyStates) {
                            if (aKey.shouldApplyState(state)) {
                                button.setState(state);
                                break; // Exit if we've found a state, since that's all we can apply
                            }
                        }

                        gridFunctionsKeys.addView(button, params);
                    }
                }
            }

            dao.close();

            // This is called only after the grid is filled, so a TillActivity host is told once
            // per displayed keyboard.
            if (FragmentFunctionKeys.this.getActivity() instanceof TillActivity) {
                ((TillActivity) FragmentFunctionKeys.this.getActivity()).increaseDisplayedFragments();
            }
        }
    }
}
