package co.uk.ralvavex.swooshapp;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backoffice.BackOffice;
import host.Host;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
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

    /** Starts the back office again from its seed with these settings (name, value pairs) changed. */
    @SuppressWarnings("unchecked")
    protected void settings(String... pairs) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        Map<String, Object> seed = mapper.readValue(BackOffice.class.getResource("seed.json"), Map.class);
        for (int i = 0; i < pairs.length; i += 2) {
            ((Map<String, Object>) seed.get("settings")).put(pairs[i], pairs[i + 1]);
        }
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        mapper.writeValue(file, seed);
        backOffice.stop();
        backOffice = BackOffice.start(0, file.toURI().toURL());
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

    /** The texts of the visible views under the view, each followed by a space. */
    protected static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() == 0 ? "" : text + " ";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** An empty file that the printer stand-in prints on. */
    protected static File printerPaper() throws IOException {
        File paper = File.createTempFile("printer", ".txt");
        paper.deleteOnExit();
        System.setProperty("till.printer.out", paper.getPath());
        return paper;
    }

    /** What the printer has printed, once it holds the text (it prints on a thread of its own). */
    protected static String printed(File paper, String text) throws Exception {
        String printed = "";
        for (int i = 0; i < 100 && !printed.contains(text); i++) {
            Thread.sleep(100);
            printed = paper.exists() ? new String(Files.readAllBytes(paper.toPath()), StandardCharsets.UTF_8) : "";
        }
        return printed;
    }
}
