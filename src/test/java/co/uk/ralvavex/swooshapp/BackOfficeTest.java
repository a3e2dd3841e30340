package co.uk.ralvavex.swooshapp;

import static org.junit.Assert.assertTrue;

import backoffice.BackOffice;
import host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs the app against the stub back office on a free loopback port, as a user would reach it. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackOfficeTest {

    protected BackOffice backOffice;
    protected Host host;

    @Before
    public void startBackOffice() throws Exception {
        backOffice = BackOffice.start(0);
        host = new Host();
    }

    @After
    public void stopBackOffice() {
        backOffice.stop();
    }

    protected String apiUrl() {
        return "http://127.0.0.1:" + backOffice.getPort() + "/";
    }

    /** Does the step, lets the app run until it settles, and returns what the screen shows. */
    protected String step(Runnable action) {
        action.run();
        host.settle();
        return host.screenText();
    }

    /** From the first start: types and saves the API URL, registers as till 1 (Bar 1). */
    protected void register() {
        host.launch();
        host.type("settings_api_url", apiUrl());
        host.click("Save API URL");
        step(() -> host.click("Register device"));
        step(() -> host.click("Bar 1"));
        host.type("registration_code", "4711");
        String screen = step(() -> host.click("Register device"));
        assertTrue(screen, screen.contains("Registered as till 1"));
    }

    /** Registers, goes on to the login screen and logs on with the code, for selling or the manager screen. */
    protected String logIn(String loginCode, String button) {
        register();
        step(() -> host.click("Continue"));
        host.type("login_code", loginCode);
        return step(() -> host.click(button));
    }
}
