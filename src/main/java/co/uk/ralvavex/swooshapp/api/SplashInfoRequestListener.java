/*
 * Handles the server's status reply at startup and decides what the app does next. A successful
 * reply either runs a next action sent by the server, or stores the server code range and compares
 * the server version with the installed one. If settings are flagged for update, SyncSettings
 * fetches and stores them first; both paths end in nextStep. nextStep either downloads a new
 * package with AutoUpdateTask and asks the user to install it, or opens the login screen. nextStep
 * reads the updateApp flag, which onRequestSuccess sets before any settings sync starts.
 */
package co.uk.ralvavex.swooshapp.api;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import co.uk.ralvavex.swooshapp.LoginActivity;
import co.uk.ralvavex.swooshapp.MyHelper;
import co.uk.ralvavex.swooshapp.SplashActivity;
import co.uk.ralvavex.swooshapp.api.response.BaseResponse;
import co.uk.ralvavex.swooshapp.api.response.SettingResponse;
import co.uk.ralvavex.swooshapp.api.response.StatusResponse;
import co.uk.ralvavex.swooshapp.db.SQLiteDAO;
import co.uk.ralvavex.swooshapp.model.Setting;
import co.uk.ralvavex.swooshapp.model.Status;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class SplashInfoRequestListener implements RequestListener<StatusResponse> {

    private AppCompatActivity activity;
    /**
     * Set only in onRequestSuccess and read in nextStep, which may run later from a SyncSettings
     * callback.
     */
    private boolean updateApp = false;

    public SplashInfoRequestListener(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestFailure(SpiceException e) {
        // On the splash screen the error appears in its message area; elsewhere the shared error
        // handling is used.
        if (activity instanceof SplashActivity) {
            ((SplashActivity) activity).setSplashMessage(MyHelper.getErrorMessage(e, "There were some problems while trying to connect to server."));
        } else {
            MyHelper.manageErrorResponse(activity, e, "There were some problems while trying to connect to server.");
        }
    }

    @Override
    public void onRequestSuccess(StatusResponse statusResponse) {
        if (statusResponse == null) {
            return;
        }

        // A next action from the server takes over: no options are stored and nextStep is not run.
        if (statusResponse.getNextAction() != null) {
            statusResponse.getNextAction().execute(activity, null);
            return;
        }

        Status status = statusResponse.getStatus();

        SQLiteDAO sqLiteDAO = new SQLiteDAO(activity.getApplicationContext());
        // Codes of zero or below fall back to 1 and 10, e.g. minSrvCode 0 and maxSrvCode 7 store
        // "1" and "7".
        sqLiteDAO.addOption("minSrvCode", status.getMinSrvCode() > 0 ? String.valueOf(status.getMinSrvCode()) : "1", "permanent");
        sqLiteDAO.addOption("maxSrvCode", status.getMaxSrvCode() > 0 ? String.valueOf(status.getMaxSrvCode()) : "10", "permanent");
        sqLiteDAO.close();

        // check version
        String versionName;
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // "not known" will not equal a server version, so a failed lookup leads to an update
            // whenever the server sends a version.
            versionName = "not known";
        }

        // The versions are compared as text for equality, not as older or newer, e.g. "2.3"
        // against "2.3.0" counts as different and triggers an update.
        updateApp = !TextUtils.isEmpty(status.getVersion()) && !status.getVersion().equals(versionName);

        // The settings sync uses contentManager, which only SplashActivity has, so this branch
        // expects the listener to belong to that activity.
        if (status.getUpdateFlags().isSettings()) {
            SyncRequest request = new SyncRequest("settings", MyHelper.getApiUrl(activity.getApplicationContext()), MyHelper.getDeviceId(activity.getApplicationContext()));
            ((SplashActivity) activity).contentManager.execute(request, new SyncSettings());

        } else {
            nextStep();
        }
    }

    // -----------------------------------------------------------------------------------------
    // SYNC SETTINGS
    // -----------------------------------------------------------------------------------------
    public class SyncSettings implements RequestListener<BaseResponse> {

        @Override
        public void onRequestFailure(SpiceException e) {
            // A failed sync does not stop startup; the app carries on with the settings it already
            // has.
            nextStep();
        }

        @Override
        public void onRequestSuccess(BaseResponse response) {
            if (response == null) {
                nextStep();
                return;
            }

            SQLiteDAO sqLiteDAO = new SQLiteDAO(activity);

            // store the settings in the database
            if (response instanceof SettingResponse) {
                // Old settings are deleted before the new list is added, so afterwards the table
                // holds only the server's list.
                sqLiteDAO.deleteSettings();
                SettingResponse settingResponse = (SettingResponse) response;
                sqLiteDAO.addSettings(settingResponse.getSettings());

                // do we need to change the sleep timeout?
                for (Setting setting : settingResponse.getSettings()) {
                    // Integer.parseInt throws on a non-numeric value; a positive value is written
                    // unchanged, and Android reads this setting in milliseconds, e.g. 60000 is one
                    // minute.
                    if (setting.getName().equals("MPOSSLEEPTIMEOUT") && Integer.parseInt(setting.getValue()) > 0) {
                        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, Integer.parseInt(setting.getValue()));
                    }
                }
            }

            sqLiteDAO.close();

            // go on with the update or the login screen
            nextStep();
        }
    }

    /**
     * Runs once the startup checks are done, either directly or from either SyncSettings callback.
     */
    public void nextStep() {
        if (updateApp) {
            // The package is fetched from the API base URL with "install" appended.
            String url = MyHelper.getApiUrl(this.activity.getApplicationContext()) + "install";
            AutoUpdateTask autoUpdateTask = new AutoUpdateTask(activity);
            autoUpdateTask.execute(url);
        } else {
            // load the login activity
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Static and holding only a weak reference, so the task does not keep the activity alive while
     * the download runs.
     */
    static class AutoUpdateTask extends AsyncTask<String, Void, String> {

        private final WeakReference<AppCompatActivity> activityWeakRef;

        AutoUpdateTask(AppCompatActivity context) {
            activityWeakRef = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(String... sUrl) {
            // An empty name means failure; onPostExecute shows an update error for it.
            String outputFileName = "";
            try {
                URL url = new URL(sUrl[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
                connection.connect();
                // If the activity has already been collected, get() returns null and the resulting
                // exception is caught below like any other error.
                String outputFolderPath = activityWeakRef.get().getFilesDir() + "/download/";
                File outputFolderFile = new File(outputFolderPath);
                outputFolderFile.mkdirs();
                File outputFile = new File(outputFolderFile, "polarisPosApp.apk");
                FileOutputStream output = SentryFileOutputStream.Factory.create(new FileOutputStream(outputFile), outputFile);
                // download the file
                InputStream input = connection.getInputStream();
                // Copies the response in 1 KB chunks until read returns -1 at the end of the
                // stream.
                byte data[] = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                output.close();
                input.close();

                // Set only after the whole copy has finished, so an interrupted download still
                // returns an empty name.
                outputFileName = "polarisPosApp.apk";

            } catch (Exception e) {
                e.printStackTrace();
            }
            return outputFileName;
        }

        @Override
        protected void onPostExecute(final String outputFileName) {

            // Skips all UI work when the activity is gone or closing, so no dialog is attached to
            // a closed window.
            if (activityWeakRef.get() == null || activityWeakRef.get().isFinishing()) {
                return;
            }

            if (TextUtils.isEmpty(outputFileName)) {
                ((SplashActivity)activityWeakRef.get()).setSplashMessage("Update error!");

            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(activityWeakRef.get());
                builder.setMessage("There is an update available. Would you like to install it?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent promptInstall = new Intent(Intent.ACTION_VIEW);
                                // The read grant lets the installer open the downloaded file
                                // through the content URI, since the file lives in the app's
                                // private storage.
                                promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                File outputFile = new File(activityWeakRef.get().getFilesDir() + "/download/" + outputFileName);
                                // The authority is the package name plus ".fileprovider" and has
                                // to match the provider declared for the app.
                                promptInstall.setDataAndType(FileProvider.getUriForFile(activityWeakRef.get(), activityWeakRef.get().getPackageName() + ".fileprovider", outputFile), "application/vnd.android.package-archive");
                                activityWeakRef.get().startActivity(promptInstall);
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining closes the activity, so startup does not go on to the
                                // login screen.
                                activityWeakRef.get().finish();
                            }
                        })
                        .setTitle("Please notice");
                builder.create().show();
            }
        }
    }
}
