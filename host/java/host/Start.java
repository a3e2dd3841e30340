// The start of the till app here: runs it under Robolectric (the Android host of this machine) with
// Host doing the device's part, shows each screen (its texts, and a PNG in target/screen.png), and
// takes what the user does from the command line and then from standard input, one step a line:
//   type ID TEXT   types TEXT into the entry field with id ID
//   click TEXT     taps what shows TEXT
//   back           the Back key
//   key scan       the scan key (F8); key camera: the camera key
//   power          the power key: the screen goes off, or on again
//   scanner CODE   puts CODE in front of the hardware scanner (none: takes it away); camera CODE: the camera
//   wait           lets the app run on for a while
package host;

import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        // Robolectric loads this class again in its sandbox, so the steps go there as a property.
        System.setProperty("host.steps", String.join("\n", args));
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Host host = new Host();
        host.launch();
        show(host);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        List<String> steps = new ArrayList<>(Arrays.asList(System.getProperty("host.steps", "").split("\n")));
        steps.removeIf(String::isEmpty);
        int next = 0;
        while (true) {
            String line = next < steps.size() ? steps.get(next++) : in.readLine();
            if (line == null || line.trim().equals("quit")) {
                return;
            }
            System.out.println("> " + line);
            String[] words = line.trim().split(" ", 3);
            try {
                switch (words[0]) {
                    case "type": host.type(words[1], words.length > 2 ? words[2] : ""); break;
                    case "click": host.click(line.trim().substring(6)); break;
                    case "back": host.back(); break;
                    case "key": host.key(keyCode(words.length > 1 ? words[1] : "")); break;
                    case "power": host.power(); break;
                    case "scanner": System.setProperty("till.scanner.code", words.length > 1 ? words[1] : ""); break;
                    case "camera": System.setProperty("till.camera.code", words.length > 1 ? words[1] : ""); break;
                    case "wait": Thread.sleep(2000); break;
                    default: System.out.println("(steps: type ID TEXT, click TEXT, back, key scan, key camera, power, scanner CODE, camera CODE, wait, quit)"); continue;
                }
            } catch (IllegalArgumentException e) {
                System.out.println("(" + e.getMessage() + ")");
            }
            host.settle();
            show(host);
        }
    }

    /** The device's keys that the app handles: the hardware scan key is F8 (keycode 138). */
    private static int keyCode(String name) {
        switch (name) {
            case "scan": return KeyEvent.KEYCODE_F8;
            case "camera": return KeyEvent.KEYCODE_CAMERA;
            default: throw new IllegalArgumentException("keys: scan, camera");
        }
    }

    private static void show(Host host) throws Exception {
        System.out.print(host.screenText());
        host.savePng(new File("target/screen.png"));
    }
}
