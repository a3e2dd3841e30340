package co.uk.ralvavex.swooshapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.uk.ralvavex.swooshapp.api.HttpStatusRequest;
import co.uk.ralvavex.swooshapp.api.HttpStatusRequestListener;
import co.uk.ralvavex.swooshapp.api.SystemDeregisterRequest;
import co.uk.ralvavex.swooshapp.api.SystemDeregisterRequestListener;
import co.uk.ralvavex.swooshapp.api.SystemRegisterRequest;
import co.uk.ralvavex.swooshapp.api.SystemRegisterRequestListener;
import co.uk.ralvavex.swooshapp.api.params.SystemRegisterParams;
import co.uk.ralvavex.swooshapp.db.SQLiteDAO;
import co.uk.ralvavex.swooshapp.dialogs.DialogApiTills;
import co.uk.ralvavex.swooshapp.dialogs.DialogDeregisterConfirmation;
import co.uk.ralvavex.swooshapp.dialogs.DialogRegisterTillsFragment;
import co.uk.ralvavex.swooshapp.dialogs.DialogRequestRegistrationCode;
import co.uk.ralvavex.swooshapp.dialogs.DialogTillRollPosition;
import co.uk.ralvavex.swooshapp.model.Till;

import java.util.Calendar;

/**
 * Device set-up: the API URL (option "api_url"), the connection test, registration of the device
 * as one of the server's tills, deregistration, and the till roll side. "Continue" goes on to the
 * splash, which checks the connection again.
 */
public class SettingsActivity extends BaseActivity implements
        DialogRegisterTillsFragment.TillSelectedListener,
        DialogRequestRegistrationCode.RegistrationCodeListener,
        DialogTillRollPosition.TillRollPositionListener {

    /**
     * Shown while a request runs; the request listeners dismiss it. Created in onCreate so it is
     * never null when a listener calls dismiss.
     */
    public ProgressDialog dialog;

    private EditText etApiUrl;
    private TextView tvTillNumber;
    private TextView tvTillRollPosition;
    private Button btnRegister;
    private Button btnDeregister;

    /**
     * The till picked from the list, kept until its registration code is entered.
     */
    private int selectedTillNumber = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);

        etApiUrl = (EditText) findViewById(R.id.settings_api_url);
        tvTillNumber = (TextView) findViewById(R.id.settings_till_number);
        tvTillRollPosition = (TextView) findViewById(R.id.settings_till_roll_position);
        btnRegister = (Button) findViewById(R.id.settings_register);
        btnDeregister = (Button) findViewById(R.id.settings_deregister);

        if (savedInstanceState != null) {
            selectedTillNumber = savedInstanceState.getInt("selectedTillNumber", 0);
        }

        SQLiteDAO dao = new SQLiteDAO(this);
        // The URL is shown as it was typed; MyHelper.getApiUrl adds the scheme and the trailing
        // "/" when it is read.
        String apiUrl = dao.getOption("api_url");
        String deviceId = dao.getOption("deviceId");
        String tillNumber = dao.getOption("tillNumber");
        String tillRollPosition = dao.getOption("tillRollPosition");
        dao.close();

        // A restored EditText keeps what was typed, so the stored value is only set on a fresh
        // start.
        if (savedInstanceState == null) {
            etApiUrl.setText(apiUrl);
        }

        // Without a device id the device counts as not registered, whatever till number is stored.
        int currentTillNumber = 0;
        if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(tillNumber)) {
            currentTillNumber = Integer.parseInt(tillNumber);
        }
        setCurrentMposTillNumber(currentTillNumber);

        displayTillRollPosition(tillRollPosition);

        findViewById(R.id.settings_save_api_url).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (saveApiUrl()) {
                    Toast.makeText(SettingsActivity.this, getString(R.string.settings_screen_api_url_saved), Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.settings_test_connection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed URL is saved first, so the test reaches the address the app will use.
                if (!saveApiUrl()) {
                    return;
                }

                HttpStatusRequest request = new HttpStatusRequest(getApplicationContext(), MyHelper.getApiUrl(getApplicationContext()), "test_connection");
                getSpiceManager().execute(request, null, -1L, new HttpStatusRequestListener(SettingsActivity.this));
            }
        });

        findViewById(R.id.settings_find_api_tills).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogApiTills dialogApiTills = new DialogApiTills();
                dialogApiTills.show(getSupportFragmentManager(), "DialogApiTills");
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The till list comes from the saved URL, so an unsaved URL is saved here first.
                if (!saveApiUrl()) {
                    return;
                }

                DialogRegisterTillsFragment.newInstance(SettingsActivity.this)
                        .show(getSupportFragmentManager(), "DialogRegisterTillsFragment");
            }
        });

        btnDeregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connection is tested first; HttpStatusRequestListener then calls
                // displayDeregisterDialog with the result.
                dialog.setMessage(getString(R.string.settings_screen_checking_connection));
                dialog.show();

                HttpStatusRequest request = new HttpStatusRequest(getApplicationContext(), MyHelper.getApiUrl(getApplicationContext()), "test_connection");
                getSpiceManager().execute(request, null, -1L, new HttpStatusRequestListener(SettingsActivity.this, "deregister"));
            }
        });

        findViewById(R.id.settings_change_till_roll_position).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SQLiteDAO dao = new SQLiteDAO(SettingsActivity.this);
                String position = dao.getOption("tillRollPosition").toLowerCase();
                dao.close();

                DialogTillRollPosition.newInstance(position, SettingsActivity.this)
                        .show(getSupportFragmentManager(), "DialogTillRollPosition");
            }
        });

        findViewById(R.id.settings_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A typed URL is kept; an empty field is left for the splash to report.
                if (!TextUtils.isEmpty(etApiUrl.getText().toString().trim())) {
                    saveApiUrl();
                }

                // The splash may have been cleared from the task when it opened this screen, so a
                // new one is started in a fresh task.
                Intent intent = new Intent(SettingsActivity.this, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectedTillNumber", selectedTillNumber);
    }

    /**
     * Stores the typed URL, trimmed, as the permanent option "api_url". An empty field is refused
     * with a message, and false is returned.
     */
    private boolean saveApiUrl() {
        String apiUrl = etApiUrl.getText().toString().trim();

        if (TextUtils.isEmpty(apiUrl)) {
            Toast.makeText(this, getString(R.string.settings_screen_api_url_missing), Toast.LENGTH_SHORT).show();
            return false;
        }

        SQLiteDAO dao = new SQLiteDAO(this);
        dao.addOption("api_url", apiUrl, "permanent");
        dao.close();

        return true;
    }

    /**
     * Called by DialogApiTills with the till picked from the network: its URL becomes the API URL.
     */
    public void setApiTill(int tillNumber, String url) {
        etApiUrl.setText(url);
        saveApiUrl();

        Toast.makeText(this, getString(R.string.settings_screen_api_till_selected, tillNumber), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the till the device is registered as; 0 means not registered. Only one of register
     * and deregister is enabled at a time.
     */
    public void setCurrentMposTillNumber(int tillNumber) {
        if (tillNumber > 0) {
            tvTillNumber.setText(getString(R.string.settings_screen_registered_as, tillNumber));
        } else {
            tvTillNumber.setText(getString(R.string.settings_screen_not_registered));
        }

        btnRegister.setEnabled(tillNumber <= 0);
        btnDeregister.setEnabled(tillNumber > 0);
    }

    /**
     * Asks for the current till number before deregistering. hasConnectivity is the result of the
     * connection test and changes the dialog's wording.
     */
    public void displayDeregisterDialog(boolean hasConnectivity) {
        DialogDeregisterConfirmation dialogDeregister = new DialogDeregisterConfirmation();
        dialogDeregister.hasConnectivity = hasConnectivity;
        dialogDeregister.show(getSupportFragmentManager(), "DialogDeregisterConfirmation");
    }

    /**
     * Deregisters when the typed number is the till this device is registered as. The device
     * forgets its registration at once; with a connection the server is told as well, and its
     * listener shows the device as unregistered whatever the reply.
     */
    public void deregisterDevice(String tillNumber, boolean hasConnectivity) {
        SQLiteDAO dao = new SQLiteDAO(this);
        String storedTillNumber = dao.getOption("tillNumber");

        // Compared as numbers, so "07" confirms till 7. Anything unreadable is a mismatch.
        int currentTillNumber = 0;
        int typedTillNumber = -1;
        try {
            currentTillNumber = Integer.parseInt(storedTillNumber);
            typedTillNumber = Integer.parseInt(tillNumber.trim());
        } catch (NumberFormatException e) {
            typedTillNumber = -1;
        }

        if (currentTillNumber <= 0 || typedTillNumber != currentTillNumber) {
            dao.close();
            MyHelper.displayAlert(this, getString(R.string.settings_screen_till_number_mismatch));
            return;
        }

        // Local wall-clock seconds, as ApiTester stores resetTime; sent with the next
        // registration.
        Calendar cal = Calendar.getInstance();
        long now = (cal.getTime().getTime() + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / 1000L;
        dao.addOption("lastDeRegisterTime", String.valueOf(now), "permanent");

        dao.deleteOption("deviceId");
        dao.deleteOption("tillNumber");
        dao.close();

        if (hasConnectivity) {
            dialog.setMessage(getString(R.string.settings_screen_deregistering));
            dialog.show();

            SystemDeregisterRequest request = new SystemDeregisterRequest(currentTillNumber, MyHelper.getApiUrl(getApplicationContext()));
            getSpiceManager().execute(request, new SystemDeregisterRequestListener(this));
        } else {
            setCurrentMposTillNumber(0);
        }
    }

    /**
     * A till was picked from system/till_list; its registration code is asked for next.
     */
    @Override
    public void onTillSelected(Till selectedTill) {
        selectedTillNumber = selectedTill.getTillNo();

        DialogRequestRegistrationCode.newInstance(this)
                .show(getSupportFragmentManager(), "DialogRequestRegistrationCode");
    }

    /**
     * Registers the device as the picked till. SystemRegisterRequestListener stores the device id
     * the server returns, or shows the server's message when the code is refused.
     */
    @Override
    public void onRegistrationCodeEnter(String registrationCode) {
        SQLiteDAO dao = new SQLiteDAO(this);
        String lastDeRegisterTime = dao.getOption("lastDeRegisterTime");
        dao.close();

        SystemRegisterParams params = new SystemRegisterParams();
        params.setTillId(selectedTillNumber);
        params.setRegisterCode(registrationCode);
        params.setLastDeRegisterTime(lastDeRegisterTime);

        dialog.setMessage(getString(R.string.settings_screen_registering));
        dialog.show();

        SystemRegisterRequest request = new SystemRegisterRequest(params, MyHelper.getApiUrl(getApplicationContext()));
        getSpiceManager().execute(request, new SystemRegisterRequestListener(this, selectedTillNumber));
    }

    /**
     * Receives "Left" or "Right" and stores it in lower case, as TillActivity and the dialog read
     * it.
     */
    @Override
    public void onTillRollPositionSelected(String position) {
        String value = position.toLowerCase();

        SQLiteDAO dao = new SQLiteDAO(this);
        dao.addOption("tillRollPosition", value, "permanent");
        dao.close();

        displayTillRollPosition(value);
    }

    private void displayTillRollPosition(String position) {
        // TillActivity treats an empty option as left.
        if ("right".equalsIgnoreCase(position)) {
            tvTillRollPosition.setText(getString(R.string.settings_screen_till_roll_right));
        } else {
            tvTillRollPosition.setText(getString(R.string.settings_screen_till_roll_left));
        }
    }
}
