/*
 * Tests the till search on a network made by a script. Before the class, the script runs with up,
 * and its first output line gives the address and netmask for the host's Wi-Fi through system
 * properties. After the class, the properties are cleared and the script runs with down. The test
 * starts a second back office in a separate JVM on that network, answering over UDP with this
 * test's apiUrl(), and waits for its answering line. Then it finds, selects and tests that till
 * from the first screen. The responder process is destroyed after each test.
 */
package co.uk.ralvavex.swooshapp;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The till search on the shop's Wi-Fi network: stubs/till-network.sh makes the network (as root),
 * the device's Wi-Fi is on it, and another host of it answers with this back office's URL.
 */
public class FindApiTillsTest extends BackOfficeTest {

    private static final String NETWORK = "stubs/till-network.sh";
    private Process responder;

    @BeforeClass
    public static void makeTheNetwork() throws Exception {
        Process up = new ProcessBuilder(NETWORK, "up").redirectErrorStream(true).start();
        // Only the first output line is read, and it is split on a space into the address and the
        // netmask.
        String line = new BufferedReader(new InputStreamReader(up.getInputStream())).readLine();
        assertTrue("the till network could not be made: " + line, up.waitFor() == 0);
        System.setProperty("host.wifi.address", line.split(" ")[0]);
        System.setProperty("host.wifi.netmask", line.split(" ")[1]);
    }

    @AfterClass
    public static void removeTheNetwork() throws Exception {
        System.clearProperty("host.wifi.address");
        System.clearProperty("host.wifi.netmask");
        // Standard output is discarded and errors are merged into it, so no unread pipe is left
        // behind while waitFor blocks.
        new ProcessBuilder(NETWORK, "down").redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectErrorStream(true).start().waitFor();
    }

    @After
    public void stopTheResponder() throws Exception {
        if (responder != null) {
            responder.destroy();
            responder.waitFor();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void findApiTillsListsTheTillThatAnswersAndTakesItsUrl() throws Exception {
        // The till that answers has no network id, so its answer leaves that field out.
        File seed = seed(s -> ((Map<String, Object>) s.get("apiTill")).remove("networkId"));
        // The child JVM is the same java binary, found under java.home, that runs the tests.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The responder runs backoffice.BackOffice on port 0 from the reseeded file, answering on
        // UDP on all addresses with --url set to the in-process back office, so the URL the search
        // returns is one this test's app can reach.
        responder = new ProcessBuilder(NETWORK, "run", java, "-cp", System.getProperty("java.class.path"),
                "backoffice.BackOffice", "0", "--seed", seed.getPath(), "--udp", "0.0.0.0", "--url", apiUrl())
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(responder.getInputStream()));
        String line;
        // The child's output is echoed until a line contains answering; if the stream ends first,
        // line is null and the next assert fails.
        while ((line = out.readLine()) != null && !line.contains("answering")) {
            System.out.println(line);
        }
        assertTrue("the till search did not start", line != null);

        host.launch();
        String screen = step(() -> host.click("Find API tills"));
        assertTrue(screen, screen.contains("Till 1") && screen.contains("MASTER") && screen.contains(apiUrl()));

        screen = step(() -> host.click("Till 1"));
        assertTrue(screen, screen.contains("API till 1 selected") && screen.contains("[" + apiUrl() + "]"));
        screen = step(() -> host.click("Test connection"));
        assertTrue(screen, screen.contains("Connection successful"));
    }
}
