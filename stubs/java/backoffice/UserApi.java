/*
 * Stand-in for the back-office server: servers (waiters) logging on and off a till, and a higher
 * server's code raising the access of the one logged on.
 */
package backoffice;

import java.util.Map;

import co.uk.ralvavex.swooshapp.model.NextAction;

class UserApi {

    static void register(BackOffice backOffice) {
        backOffice.route("user/logon", call -> logon(call, "selling"));
        backOffice.route("user/func_logon", call -> logon(call, "manager"));
        backOffice.route("user/logoff", UserApi::logoff);
        backOffice.route("user/signoff", UserApi::signoff);
        backOffice.route("user/signon", UserApi::signon);
        backOffice.route("user/elevate", UserApi::elevate);
        backOffice.route("user/elevate_cancel", UserApi::elevateCancel);
    }

    /** The server logged on at the till as model.Server reads it, with the elevated level. */
    static Map<String, Object> server(State.Till till) {
        return BackOffice.obj("name", till.server.name, "level", till.level(), "training", till.server.training);
    }

    /**
     * Logs a server on by login code, for selling (user/logon) or for the manager functions
     * (user/func_logon); each needs its access level bit.
     */
    static Object logon(Call call, String access) throws Call.Refusal {
        State.Till till = call.till();
        String code = call.str("loginCode");
        if (code == null) {
            throw new Call.Refusal(400, "Please enter your login code.");
        }
        State.Server server = call.state.serverByCode(code);
        if (server == null) {
            throw new Call.Refusal(400, "Login code " + code + " is not recognised.");
        }
        if ((server.level & call.state.accessLevel(access)) == 0) {
            throw new Call.Refusal(403, server.name + " has no access to the "
                    + ("manager".equals(access) ? "manager functions." : "till."));
        }
        // A server works at one till at a time: logging on here logs them off anywhere else.
        for (State.Till other : call.state.tills.values()) {
            if (other.server == server) {
                other.server = null;
                other.elevatedBy = null;
            }
        }
        till.server = server;
        till.elevatedBy = null;
        till.pluShift = 0;
        till.nextPriceLevel = 0;
        till.priceOverride = false;
        Map<String, Object> tabChoice = "selling".equals(access) ? TabApi.logon(call, server) : null;
        if (tabChoice != null) {
            return tabChoice;
        }

        Map<String, Object> reply = BackOffice.obj("server", server(till), "keyStates", OrderApi.keyStates(call));
        if ("selling".equals(access)) {
            reply.put("tillRoll", call.order().tillRoll());
        }
        return reply;
    }

    /** Ends the server's session at the till; the server's order waits for the next logon. */
    static Object logoff(Call call) throws Call.Refusal {
        State.Till till = call.till();
        String message = null;
        if (till.server != null) {
            State.Order order = till.server.order;
            if (order != null && order.lines.isEmpty()) {
                call.state.orders.remove(order.id);
                till.server.order = null;
            }
            message = till.server.name + " logged off " + till.name + ".";
        }
        till.server = null;
        till.elevatedBy = null;
        return BackOffice.obj("nextAction", BackOffice.action(NextAction.Code.SHOW_LOGIN, null, message));
    }

    /** Signs off the server who raised the access; with nobody to sign off, logs the server off. */
    static Object signoff(Call call) throws Call.Refusal {
        State.Till till = call.till();
        if (till.elevatedBy == null) {
            return logoff(call);
        }
        String name = till.elevatedBy.name;
        till.elevatedBy = null;
        return BackOffice.obj("server", server(till), "keyStates", OrderApi.keyStates(call),
                "tillRoll", call.order().tillRoll(),
                "nextAction", BackOffice.action(NextAction.Code.MESSAGE, "Sign off", name + " signed off."));
    }

    /** A manager signs on at the till with their code, asked for when the call has none. */
    static Object signon(Call call) throws Call.Refusal {
        State.Till till = call.till();
        call.server();
        String code = call.str("authCode");
        if (code == null) {
            Map<String, Object> ask = BackOffice.action(NextAction.Code.ASK_AUTH, "Manager sign on",
                    "Enter a manager's code");
            ask.put("paramName", "authCode");
            ask.put("hideInput", true);
            return BackOffice.obj("nextAction", ask);
        }
        State.Server manager = call.state.serverByCode(code);
        if (manager == null || (manager.level & call.state.accessLevel("manager")) == 0) {
            throw new Call.Refusal(403, "That code does not belong to a manager.");
        }
        till.elevatedBy = manager;
        return BackOffice.obj("server", server(till), "keyStates", OrderApi.keyStates(call),
                "tillRoll", call.order().tillRoll());
    }

    /** Raises the logged-on server's access with another server's code (DialogElevateUser). */
    static Object elevate(Call call) throws Call.Refusal {
        State.Till till = call.till();
        call.server();
        State.Server other = call.state.serverByCode(call.str("elevateCode"));
        if (other == null) {
            throw new Call.Refusal(403, "That code is not recognised.");
        }
        till.elevatedBy = other;
        return BackOffice.obj("server", server(till), "keyStates", OrderApi.keyStates(call),
                "tillRoll", call.order().tillRoll());
    }

    static Object elevateCancel(Call call) throws Call.Refusal {
        State.Till till = call.till();
        call.server();
        till.elevatedBy = null;
        return BackOffice.obj("server", server(till), "keyStates", OrderApi.keyStates(call),
                "tillRoll", call.order().tillRoll());
    }
}
