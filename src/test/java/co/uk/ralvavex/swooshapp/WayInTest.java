/*
 * Checks the way in from the login screen: code 1111 opens the till with its keys, the user's name
 * and a 0.00 total, while an unknown code keeps the login screen with the server's notice.
 */
package co.uk.ralvavex.swooshapp;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WayInTest extends BackOfficeTest {

    @Test
    public void aNewUserReachesTheTillWithItsKeyboards() {
        String screen = logIn("1111", "Login");
        assertTrue(host.current() instanceof TillActivity);
        assertTrue(screen, screen.contains("Lager") && screen.contains("Anna") && screen.contains("0.00"));
    }

    @Test
    public void aWrongLoginCodeShowsTheServersNoticeAndClearsTheForm() {
        String screen = logIn("123456", "Login");
        assertTrue(host.current() instanceof LoginActivity);
        // The field reads [(Login code)] again, showing its hint where the code had been typed.
        assertTrue(screen, screen.contains("[(Login code)]") && screen.contains("Login code 123456 is not recognised."));
    }
}
