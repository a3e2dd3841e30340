/*
 * Stand-in for the back-office server: the till's status and the data the app syncs into its own
 * database (keyboards, keyboard tabs, default keyboards and sizing, products, settings), and the
 * void reasons.
 */
package backoffice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class InfoApi {

    static void register(BackOffice backOffice) {
        backOffice.route("info/status", InfoApi::status);
        backOffice.route("info/keyboard", InfoApi::keyboards);
        backOffice.route("info/keyboard_tab", InfoApi::keyboardTabs);
        backOffice.route("info/keyboard_list", InfoApi::keyboardDefaults);
        backOffice.route("info/product", InfoApi::products);
        backOffice.route("info/setting", InfoApi::settings);
        backOffice.route("info/void_refund_reason", InfoApi::voidReasons);
    }

    /**
     * The till's status (model.Status): its server, options and which data changed after the
     * change id the app last saw.
     */
    static Object status(Call call) throws Call.Refusal {
        State.Till till = call.till();
        State state = call.state;

        long seen = call.num("lastChangeId", 0);
        // A change id this back office never gave out (one from before a restart) fetches everything.
        if (seen > state.lastChangeId) {
            seen = 0;
        }
        Map<String, Object> flags = new LinkedHashMap<>();
        for (String kind : State.KINDS) {
            flags.put(kind, state.changes.get(kind) > seen);
        }
        flags.put("lastChangeId", state.lastChangeId);

        Map<String, Object> session = state.map("session");
        Map<String, Object> status = BackOffice.obj("tillId", till.no, "leftHanded", till.leftHanded,
                "autoReceipt", till.autoReceipt, "priceLevel", till.priceLevel,
                "minSrvCode", State.num(session.get("minSrvCode")), "maxSrvCode", State.num(session.get("maxSrvCode")),
                "changeTimeout", State.num(session.get("changeTimeout")), "updateFlags", flags);
        String version = (String) state.map("app").get("version");
        if (version != null && !version.isEmpty()) {
            status.put("version", version);
        }
        if (till.server != null) {
            status.put("server", UserApi.server(till));
        }
        return BackOffice.obj("status", status);
    }

    /** The keyboards with their keys; "{api}" in a key's data is this back office's own address. */
    @SuppressWarnings("unchecked")
    static Object keyboards(Call call) throws Call.Refusal {
        call.till();
        List<Object> keyboards = new ArrayList<>();
        for (Map<String, Object> keyboard : call.state.list("keyboards")) {
            Map<String, Object> copy = new LinkedHashMap<>(keyboard);
            List<Object> keys = new ArrayList<>();
            for (Map<String, Object> key : (List<Map<String, Object>>) keyboard.get("keys")) {
                Map<String, Object> keyCopy = new LinkedHashMap<>(key);
                if (keyCopy.get("data") instanceof String) {
                    keyCopy.put("data", ((String) keyCopy.get("data")).replace("{api}", "http://" + call.host + "/"));
                }
                keys.add(keyCopy);
            }
            copy.put("keys", keys);
            keyboards.add(copy);
        }
        return BackOffice.obj("keyboards", keyboards);
    }

    static Object keyboardTabs(Call call) throws Call.Refusal {
        call.till();
        return BackOffice.obj("keyboardTabs", call.state.list("keyboardTabs"));
    }

    static Object keyboardDefaults(Call call) throws Call.Refusal {
        call.till();
        return BackOffice.obj("keyboardDefaults", call.state.list("keyboardDefaults"),
                "keyboardSizing", call.state.map("keyboardSizing"));
    }

    /** The products as the app keeps them (model.Product); prices stay in the back office. */
    static Object products(Call call) throws Call.Refusal {
        call.till();
        List<Object> products = new ArrayList<>();
        for (State.Product p : call.state.products.values()) {
            products.add(BackOffice.obj("id", p.id, "desc", p.desc, "subGroup", p.subGroup,
                    "prodGroup", p.prodGroup, "pluClass", p.pluClass));
        }
        return BackOffice.obj("products", products);
    }

    /** The reasons offered when a line is voided or refunded; one starting "Other" takes free text. */
    static Object voidReasons(Call call) throws Call.Refusal {
        call.till();
        return BackOffice.obj("reasons", call.state.list("voidReasons"));
    }

    static Object settings(Call call) throws Call.Refusal {
        call.till();
        List<Object> settings = new ArrayList<>();
        for (Map.Entry<String, String> setting : call.state.settings.entrySet()) {
            settings.add(BackOffice.obj("name", setting.getKey(), "value", setting.getValue()));
        }
        return BackOffice.obj("settings", settings);
    }
}
