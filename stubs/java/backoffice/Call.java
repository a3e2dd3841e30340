/*
 * Stand-in for the back-office server: one call from the app, with its JSON params and the till
 * and server they resolve to.
 */
package backoffice;

import java.util.Map;

import co.uk.ralvavex.swooshapp.model.NextAction;

class Call {

    /** The Host header: the address the app reached this back office at. */
    final String host;
    final Map<String, Object> params;
    final State state;

    Call(String host, Map<String, Object> params, State state) {
        this.host = host;
        this.params = params;
        this.state = state;
    }

    /** A param as text; null when absent, and blank text counts as absent. */
    String str(String name) {
        Object value = params.get(name);
        if (value == null || String.valueOf(value).trim().isEmpty()) {
            return null;
        }
        return String.valueOf(value).trim();
    }

    boolean has(String name) {
        return str(name) != null;
    }

    /** A whole-number param sent as a number or as text. */
    long num(String name, long absent) throws Refusal {
        String value = str(name);
        if (value == null) {
            return absent;
        }
        try {
            return (long) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new Refusal(400, "Invalid value for " + name + ": " + value);
        }
    }

    double amount(String name) throws Refusal {
        String value = str(name);
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException | NullPointerException e) {
            throw new Refusal(400, "Invalid amount: " + value);
        }
    }

    boolean bool(String name) {
        return "true".equalsIgnoreCase(str(name));
    }

    /** The till this registered device works as; a device that is not registered is refused. */
    State.Till till() throws Refusal {
        State.Till till = state.tillOfDevice(str("deviceId"));
        if (till == null) {
            throw new Refusal(401, "This device is not registered. Register it on the settings screen.");
        }
        return till;
    }

    /** The server logged on at this device's till; with nobody logged on the app goes to login. */
    State.Server server() throws Refusal {
        State.Till till = till();
        if (till.server == null) {
            throw new Refusal(404, BackOffice.action(NextAction.Code.SHOW_LOGIN, "Logged off",
                    "Nobody is logged on at " + till.name + ". Please log on."));
        }
        return till.server;
    }

    /** The order of the server logged on at this device's till, opened when there is none. */
    State.Order order() throws Refusal {
        State.Server server = server();
        if (server.order == null || server.order.closed) {
            server.order = state.newOrder(till(), server);
        }
        return server.order;
    }

    /**
     * A refusal: a 4xx reply whose body carries the nextAction that tells the user why, since the
     * app completes a queued call only through a nextAction.
     */
    static class Refusal extends Exception {
        final int status;
        final Map<String, Object> nextAction;

        Refusal(int status, String message) {
            this(status, BackOffice.action(NextAction.Code.ERROR, "Please notice", message));
        }

        Refusal(int status, Map<String, Object> nextAction) {
            super(String.valueOf(nextAction.get("message")));
            this.status = status;
            this.nextAction = nextAction;
        }
    }
}
