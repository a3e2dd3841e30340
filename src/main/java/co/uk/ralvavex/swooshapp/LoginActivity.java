package co.uk.ralvavex.swooshapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import co.uk.ralvavex.swooshapp.api.LoginRequest;
import co.uk.ralvavex.swooshapp.api.NextActionRequest;
import co.uk.ralvavex.swooshapp.api.RequestJanitor;
import co.uk.ralvavex.swooshapp.db.SQLiteDAO;

import java.util.HashMap;

/**
 * A server types a login code. "Login" logs on for selling (callType "selling", user/logon) and
 * opens the till; "Manager" logs on to the manager functions (user/func_logon). Both are queued
 * through RequestJanitor, and LoginRequestListener opens the next screen. "Print receipt" reprints
 * the last receipt (NextActionRequest "print_receipt").
 */
public class LoginActivity extends BaseActivity {

    /**
     * Shown while a login runs; LoginRequestListener dismisses it. Created in onCreate so it is
     * never null when the listener calls dismiss.
     */
    public ProgressDialog dialog;

    private EditText etLoginCode;
    private int minSrvCode = 1;
    private int maxSrvCode = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.login_screen_logging_in));

        etLoginCode = (EditText) findViewById(R.id.login_code);

        // "logout" comes after a confirmed payment: the server's session on this device has
        // ended, so its session options and any calls still queued for it are dropped, as the
        // splash does.
        if (savedInstanceState == null && getIntent().getBooleanExtra("logout", false)) {
            SQLiteDAO dao = new SQLiteDAO(getApplicationContext());
            dao.deleteOptionsByType("session");
            dao.deleteApiCalls();
            dao.close();
        }

        findViewById(R.id.login_selling).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login("selling");
            }
        });

        findViewById(R.id.login_manager).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login("manager");
            }
        });

        findViewById(R.id.login_print_receipt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MyHelper.checkNetworkAvailability(LoginActivity.this)) {
                    return;
                }

                new NextActionRequest(getApplicationContext(), new HashMap<String, Object>(), "print_receipt").storeApiCall();
                RequestJanitor.getInstance().executeRequest(LoginActivity.this);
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
    protected void onResume() {
        super.onResume();

        // The code length limits come with the status the splash fetched; the defaults match the
        // ones stored there.
        SQLiteDAO dao = new SQLiteDAO(getApplicationContext());
        String min = dao.getOption("minSrvCode");
        String max = dao.getOption("maxSrvCode");
        dao.close();

        minSrvCode = TextUtils.isEmpty(min) ? 1 : Integer.parseInt(min);
        maxSrvCode = TextUtils.isEmpty(max) ? 10 : Integer.parseInt(max);

        etLoginCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxSrvCode)});
    }

    /**
     * Back leaves the app: the splash is started with "finish" in a cleared task, so it closes at
     * once instead of connecting again and returning here.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("finish", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Queues a LoginRequest with the typed code. callType "selling" logs on to the till; "manager"
     * logs on to the manager functions.
     */
    private void login(String callType) {
        String loginCode = etLoginCode.getText().toString().trim();

        if (loginCode.length() < minSrvCode || loginCode.length() > maxSrvCode) {
            Toast.makeText(this, getString(R.string.login_screen_code_length, minSrvCode, maxSrvCode), Toast.LENGTH_SHORT).show();
            return;
        }

        // Without a network the call is not queued at all, so it cannot run later unasked; the
        // check shows its own warning.
        if (!MyHelper.checkNetworkAvailability(this)) {
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("loginCode", loginCode);

        // Shown before the call is queued: LoginRequestListener dismisses it when the reply comes.
        dialog.show();

        new LoginRequest(getApplicationContext(), params, callType).storeApiCall();
        RequestJanitor.getInstance().executeRequest(this);
    }

    /**
     * Empties the code field after a refused login or when the server sends a next action.
     */
    public void clearLoginForm() {
        etLoginCode.setText("");
    }
}
