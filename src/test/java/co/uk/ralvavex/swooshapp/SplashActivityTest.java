/*
 * Checks, without the back office the other tests use, that a launch with no API URL saved lands
 * on the settings screen.
 */
package co.uk.ralvavex.swooshapp;

import static org.junit.Assert.assertTrue;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void withNoApiUrlTheLauncherOpensSettings() {
        assertTrue(new Host().launch() instanceof SettingsActivity);
    }
}
