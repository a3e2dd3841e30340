/*
 * Stand-in for the back-office server: system endpoints (connection test, till list, device
 * registration) and the app update download.
 */
package backoffice;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

class SystemApi {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(BackOffice backOffice) {
        backOffice.route("system/test_connection", SystemApi::testConnection);
        backOffice.route("system/till_list", SystemApi::tillList);
        backOffice.route("system/register", SystemApi::registerDevice);
        backOffice.route("system/deregister", SystemApi::deregisterDevice);
        backOffice.route("install", SystemApi::install);
        backOffice.route("web/menu", SystemApi::menu);
    }

    /** Keeps the device's Wi-Fi details and reset counters; answers whether it is registered. */
    static Object testConnection(Call call) {
        State.Till till = call.state.tillOfDevice(call.str("deviceId"));
        if (till != null) {
            till.probe.clear();
            till.probe.putAll(call.params);
            till.probe.put("time", System.currentTimeMillis());
        }
        return BackOffice.obj("registered", till != null, "tillNo", till == null ? 0 : till.no);
    }

    static Object tillList(Call call) {
        List<Object> tills = new ArrayList<>();
        for (State.Till till : call.state.tills.values()) {
            tills.add(BackOffice.obj("tillNo", till.no, "tillName", till.name));
        }
        return BackOffice.obj("tillList", tills);
    }

    /** Registers the device as a till when the till's registration code matches. */
    static Object registerDevice(Call call) throws Call.Refusal {
        long tillNo = call.num("tillId", 0);
        State.Till till = call.state.tills.get((int) tillNo);
        if (till == null) {
            throw new Call.Refusal(400, "There is no till " + tillNo + " in the back office.");
        }
        if (!till.registrationCode.equals(call.str("registerCode"))) {
            throw new Call.Refusal(400, "The registration code is not valid for " + till.name + ".");
        }
        // A new device id replaces the one the till had, so a device registered before is let go.
        byte[] random = new byte[6];
        RANDOM.nextBytes(random);
        StringBuilder deviceId = new StringBuilder("T" + till.no + "-");
        for (byte b : random) {
            deviceId.append(String.format("%02x", b));
        }
        till.deviceId = deviceId.toString();
        till.server = null;
        till.elevatedBy = null;
        return BackOffice.obj("deviceId", till.deviceId);
    }

    static Object deregisterDevice(Call call) throws Call.Refusal {
        long tillNo = call.num("tillId", 0);
        State.Till till = call.state.tills.get((int) tillNo);
        if (till == null) {
            throw new Call.Refusal(400, "There is no till " + tillNo + " in the back office.");
        }
        if (till.deviceId == null) {
            throw new Call.Refusal(400, till.name + " is not registered.");
        }
        till.deviceId = null;
        till.server = null;
        till.elevatedBy = null;
        return BackOffice.obj();
    }

    /** The page that the web key opens: the menu with the standard prices. */
    static Object menu(Call call) {
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Menu</title></head>"
                + "<body><h1>Menu</h1><table>");
        for (State.Product product : call.state.products.values()) {
            if (product.prices.get(1) != null && product.prices.get(1) > 0) {
                page.append("<tr><td>").append(product.desc.replace("&", "&amp;").replace("<", "&lt;"))
                        .append("</td><td>").append(State.money(product.price(1))).append("</td></tr>");
            }
        }
        return page.append("</table></body></html>").toString();
    }

    /** The app package of the release named in the seed's app section, when there is one. */
    static Object install(Call call) throws Call.Refusal, IOException {
        String version = (String) call.state.map("app").get("version");
        String file = (String) call.state.map("app").get("package");
        if (version == null || version.isEmpty() || file == null || file.isEmpty()) {
            throw new Call.Refusal(404, "There is no app update to install.");
        }
        try (InputStream in = new URL(call.state.seedUrl, file).openStream()) {
            return in.readAllBytes();
        }
    }
}
