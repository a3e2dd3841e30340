package co.uk.ralvavex.swooshapp;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backoffice.BackOffice;
import co.uk.ralvavex.swooshapp.ui.TillButton;
import host.Host;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.function.Consumer;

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

    /** Starts the back office again from its seed with the change made to it; returns the seed file. */
    @SuppressWarnings("unchecked")
    protected File seed(Consumer<Map<String, Object>> change) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        Map<String, Object> seed = mapper.readValue(BackOffice.class.getResource("seed.json"), Map.class);
        change.accept(seed);
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        mapper.writeValue(file, seed);
        backOffice.stop();
        backOffice = BackOffice.start(0, file.toURI().toURL());
        return file;
    }

    /** Starts the back office again from its seed with these settings (name, value pairs) changed. */
    @SuppressWarnings("unchecked")
    protected void settings(String... pairs) throws Exception {
        seed(seed -> {
            for (int i = 0; i < pairs.length; i += 2) {
                ((Map<String, Object>) seed.get("settings")).put(pairs[i], pairs[i + 1]);
            }
        });
    }

    /** Does the step, lets the app run until it settles, and returns what the screen shows. */
    protected String step(Runnable action) {
        action.run();
        host.settle();
        return host.screenText();
    }

    /** From the first start: types and saves the API URL, registers as till 1 (Bar 1). */
    protected void register() {
        String screen = register("4711");
        assertTrue(screen, screen.contains("Registered as till 1"));
    }

    /** From the first start: types and saves the API URL, registers Bar 1 with this code; returns the screen. */
    protected String register(String registrationCode) {
        host.launch();
        host.type("settings_api_url", apiUrl());
        host.click("Save API URL");
        step(() -> host.click("Register device"));
        step(() -> host.click("Bar 1"));
        host.type("registration_code", registrationCode);
        return step(() -> host.click("Register device"));
    }

    /** Registers, goes on to the login screen and logs on with the code, for selling or the manager screen. */
    protected String logIn(String loginCode, String button) {
        register();
        step(() -> host.click("Continue"));
        host.type("login_code", loginCode);
        return step(() -> host.click(button));
    }

    /** Lets the app run on until the texts show, as a user waits for a screen to be drawn, and returns the screen. */
    protected String until(String... texts) {
        for (int i = 0; i < 20 && Arrays.stream(texts).anyMatch(text -> host.find(text) == null); i++) {
            host.settle();
        }
        return host.screenText();
    }

    /** Logs the server on at the till and waits until it shows its keys. */
    protected String till(String loginCode) {
        logIn(loginCode, "Login");
        return until("Lager", "More");
    }

    /** The window of the prompt in front. */
    protected View prompt() {
        return host.roots().get(host.roots().size() - 1);
    }

    /** Types the number on the keypad of the prompt in front (its keys, not the digits its entry shows) and enters it. */
    protected String keypad(String number) {
        for (char digit : number.toCharArray()) {
            prompt().findViewById(prompt().getResources().getIdentifier("itemQuantityBtnNo" + digit, "id", host.current().getPackageName()))
                    .performClick();
        }
        return step(() -> host.click("Enter"));
    }

    /** The key (not a tab or a till roll line) that shows this label, or null. */
    protected TillButton key(String label) {
        return key(host.roots().get(0), label);
    }

    private static TillButton key(View view, String label) {
        if (view instanceof TillButton && view.isShown() && label.contentEquals(((TillButton) view).getText())) {
            return (TillButton) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TillButton key = key(((ViewGroup) view).getChildAt(i), label);
            if (key != null) {
                return key;
            }
        }
        return null;
    }

    /** The rows of a list as it draws them, one a line, wherever it is scrolled to. */
    protected String rows(int listId) {
        ListView list = host.current().findViewById(listId);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            text.append(texts(list.getAdapter().getView(i, null, list)).trim()).append('\n');
        }
        return text.toString();
    }

    /** The till roll: its lines, then its tab, table, covers and total. */
    protected String roll() {
        StringBuilder text = new StringBuilder(rows(R.id.tillRollList));
        for (int id : new int[]{R.id.tillRollTabName, R.id.tillRollTableNo, R.id.tillRollCovers, R.id.amountDue}) {
            text.append(((TextView) host.current().findViewById(id)).getText()).append(id == R.id.amountDue ? "" : "|");
        }
        return text.toString();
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
