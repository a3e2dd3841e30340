/*
 * Drives the settings, registration, login and splash screens against the running back office that
 * BackOfficeTest provides, checking the text each step leaves on screen and which activity is
 * current. Each test sets its own start: a bare launch, a registered device, or a login with a
 * code. Some tests stop the back office first, so that the connection attempt itself fails. Login
 * codes split by role: 1111 reaches the till but is refused manager functions, while 9999 opens
 * the manager keyboard. The last test edits the back office's seed before registering, so that the
 * splash finds a newer release to download and install.
 */
package co.uk.ralvavex.swooshapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class SettingsAndLoginTest extends BackOfficeTest {

    @Test
    public void aWrongRegistrationCodeShowsTheServersMessage() {
        // 1234 is a code the back office rejects, so its own message is shown for Bar 1 and the
        // status stays at Not registered.
        String screen = register("1234");
        assertTrue(screen, screen.contains("The registration code is not valid for Bar 1.") && screen.contains("Not registered"));
    }

    @Test
    public void anEmptyApiUrlIsNotSaved() {
        host.launch();
        // Save is clicked right after launch with the field still empty; the refusal comes as a
        // toast, which the screen text marks with (toast).
        String screen = step(() -> host.click("Save API URL"));
        assertTrue(screen, screen.contains("(toast) Please enter the API URL."));
    }

    @Test
    public void aConnectionTestThatFailsSaysSo() {
        host.launch();
        host.type("settings_api_url", apiUrl());
        // The back office is stopped after a URL is typed, so the test gets past the input check
        // and only the connection attempt fails.
        backOffice.stop();
        String screen = step(() -> host.click("Test connection"));
        assertTrue(screen, screen.contains("(toast) There were some problems while tying to connect to server."));
    }

    @Test
    public void deregisteringTakesTheTillNumberTheDeviceIsRegisteredAs() {
        register();
        // Registration made the device till 1, so typing 2 is refused and the dialog stays up; OK
        // dismisses it before the second try with 1.
        step(() -> host.click("Deregister device"));
        host.type("till_number", "2");
        String screen = step(() -> host.click("Confirm"));
        assertTrue(screen, screen.contains("The till number does not match this device's till.") && screen.contains("Registered as till 1"));

        step(() -> host.click("OK"));
        step(() -> host.click("Deregister device"));
        host.type("till_number", "1");
        screen = step(() -> host.click("Confirm"));
        // With the right number the device is deregistered and no dialog is left, which enables
        // Register device again.
        assertTrue(screen, screen.contains("Not registered") && !screen.contains("--- dialog ---"));
        assertTrue(host.find("Register device").isEnabled());

        // The screen turns while the tills are still loading: the turned screen lists them.
        screen = step(() -> {
            // The click and the recreate run in one step, so the activity is rebuilt before the
            // list of tills has arrived.
            host.click("Register device");
            host.current().recreate();
        });
        assertTrue(screen, screen.contains("Available Tills\nBar 1\n"));
    }

    @Test
    @Config(qualifiers = "land")
    public void theTillRollSideChosenOnSettingsLaysOutTheLandscapeTill() {
        register();
        step(() -> host.click("Change till roll side"));
        // A new device has the till roll on the right.
        String screen = step(() -> host.click("Left"));
        assertTrue(screen, screen.contains("Till roll: left"));

        step(() -> host.click("Continue"));
        host.type("login_code", "1111");
        screen = step(() -> host.click("Login"));
        // In landscape the login goes on to the till screen, with the selling keys and the user's
        // name.
        assertTrue(screen, host.current() instanceof TillActivity && screen.contains("Lager") && screen.contains("Anna"));
        View roll = host.current().findViewById(R.id.till_roll_container);
        View keys = host.current().findViewById(R.id.selling_keys_container);
        // With the roll on the left, its left edge lies before the keys' and it has a width; both
        // edges are printed if the check fails.
        assertTrue(roll.getLeft() + " " + keys.getLeft(), roll.getLeft() < keys.getLeft() && roll.getWidth() > 0);
    }

    @Test
    public void aManagerLogsOnToTheManagerKeyboard() {
        // Code 1111 on Manager is refused in a dialog and the login screen stays; 9999 then opens
        // the manager keyboard, which shows no selling keys such as Lager.
        String screen = logIn("1111", "Manager");
        assertTrue(screen, host.current() instanceof LoginActivity && screen.contains("Anna has no access to the manager functions."));

        step(() -> host.click("OK"));
        host.type("login_code", "9999");
        screen = step(() -> host.click("Manager"));
        assertTrue(host.current() instanceof ManagerActivity);
        assertTrue(screen, screen.contains("Steering") && screen.contains("Mgr on") && !screen.contains("Lager"));
    }

    @Test
    public void logOffAndSignOffOnTheTillAndManagerScreensReturnToLogin() {
        // Four ways back to login are checked in turn: Log off on the till, the back key on the
        // till and on the manager screen, and Mgr off; a login code is typed again before each.
        logIn("1111", "Login");
        step(() -> host.click("Log off"));
        assertTrue(host.current() instanceof LoginActivity);

        host.type("login_code", "1111");
        step(() -> host.click("Login"));
        assertTrue(host.current() instanceof TillActivity);
        step(() -> host.back());
        assertTrue(host.current() instanceof LoginActivity);

        host.type("login_code", "9999");
        step(() -> host.click("Manager"));
        assertTrue(host.current() instanceof ManagerActivity);
        step(() -> host.back());
        assertTrue(host.current() instanceof LoginActivity);

        host.type("login_code", "9999");
        step(() -> host.click("Manager"));
        assertTrue(host.current() instanceof ManagerActivity);
        step(() -> host.click("Mgr off"));
        assertTrue(host.current() instanceof LoginActivity);
    }

    @Test
    public void aFailedConnectionShowsItsMessageOnTheSplash() {
        register();
        // The back office is stopped after registration, so the connection made on Continue fails
        // and the splash stays, with the error in place of its progress text.
        backOffice.stop();
        String screen = step(() -> host.click("Continue"));
        assertTrue(host.current() instanceof SplashActivity);
        // The message for a server that does not answer (MyHelper.getErrorMessage).
        assertTrue(screen, screen.contains("Unable to contact") && !screen.contains("Connecting to server"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anotherAppVersionIsFetchedAndOfferedOnTheSplash() throws Exception {
        // The back office's seed names release 2.0 with its package file beside the seed.
        File seedFile = seed(seed -> ((Map<String, Object>) seed.get("app")).putAll(Map.of("version", "2.0", "package", "till-2.0.apk")));
        // The package is written beside the seed under the name the seed gives it, so the back
        // office can serve it; deleteOnExit removes it after the run.
        File packageFile = new File(seedFile.getParentFile(), "till-2.0.apk");
        packageFile.deleteOnExit();
        byte[] release = "release 2.0 of the till app".getBytes(StandardCharsets.UTF_8);
        Files.write(packageFile.toPath(), release);

        register();
        String screen = step(() -> host.click("Continue"));
        assertTrue(host.current() instanceof SplashActivity);
        assertTrue(screen, screen.contains("There is an update available. Would you like to install it?"));
        // The package file stays in the app's own files, out of other apps' reach.
        File[] downloads = new File(host.current().getFilesDir(), "download").listFiles();
        assertNotNull(downloads);
        // The first file in the download folder must match the release byte for byte.
        assertArrayEquals(release, Files.readAllBytes(downloads[0].toPath()));

        // Yes hands it to the package installer as content that the installer is allowed to read.
        host.click("OK");
        // The OK click only queues work, so the main looper is idled before the next started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(host.current()).getNextStartedActivity();
        // The install intent must carry a content URI with read permission granted, and reading
        // that URI through the resolver must give back the release bytes.
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(release, host.current().getContentResolver().openInputStream(install.getData()).readAllBytes());
    }
}
