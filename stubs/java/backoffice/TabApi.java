/*
 * Stand-in for the back-office server: tabs, orders kept open under a number or a name. A tab is an
 * order of the state with a tab number that is not closed; it is held while a server has it as
 * the order they work on. Lists the tabs (info/tab), opens, recalls, renames and moves whole tabs
 * (order/set_tab), stores the current tab (order/store_tab), moves items between tabs
 * (order/item_xfer_list, order/item_xfer) and puts a server on a tab at logon.
 */
package backoffice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import co.uk.ralvavex.swooshapp.model.NextAction;

class TabApi {

    static void register(BackOffice backOffice) {
        backOffice.route("info/tab", TabApi::tabs);
        backOffice.route("order/set_tab", TabApi::setTab);
        backOffice.route("order/store_tab", TabApi::storeTab);
        backOffice.route("order/item_xfer_list", TabApi::itemXferList);
        backOffice.route("order/item_xfer", TabApi::itemXfer);
    }

    /** The open tabs, in the order they were opened. */
    static List<State.Order> openTabs(State state) {
        List<State.Order> tabs = new ArrayList<>();
        for (State.Order order : state.orders.values()) {
            if (order.tabNo != 0 && !order.closed) {
                tabs.add(order);
            }
        }
        return tabs;
    }

    static State.Order openTab(State state, long tabNo) {
        for (State.Order order : openTabs(state)) {
            if (order.tabNo == tabNo) {
                return order;
            }
        }
        return null;
    }

    /** The server working on the order, or null when nobody has it. */
    static State.Server holder(State state, State.Order order) {
        for (State.Server server : state.servers) {
            if (server.order == order) {
                return server;
            }
        }
        return null;
    }

    /** Named tabs take numbers above the numbered and training tabs. */
    static int namedTabBase(State state) {
        return Math.max(State.num(state.settings.get("MAXTABNO")), State.num(state.settings.get("MAXTRAININGTABNO")));
    }

    /** The name a tab shows on the till: the name it was given, or TAB and its number. */
    static String name(String name, int tabNo) {
        return name != null ? name : "TAB " + tabNo;
    }

    /** The open tabs as model.TabInfo reads them; with tabTransfer the current order must be on a tab. */
    static Object tabs(Call call) throws Call.Refusal {
        State.Server server = call.server();
        if (call.bool("tabTransfer") && (server.order == null || server.order.tabNo == 0)) {
            throw new Call.Refusal(400, "The order is not on a tab, so there is no tab to transfer.");
        }
        List<Object> tabInfos = new ArrayList<>();
        for (State.Order order : openTabs(call.state)) {
            tabInfos.add(BackOffice.obj("id", order.tabNo, "name", order.tabName,
                    "orderId", order.id, "orderValue", order.total(),
                    "training", order.server != null && order.server.training,
                    "isNamedTab", order.tabNo > namedTabBase(call.state),
                    "held", holder(call.state, order) != null, "isMyTab", order.server == server));
        }
        return BackOffice.obj("tabInfos", tabInfos);
    }

    /**
     * A new tab number the server may open: in the tab range (the training range for a server in
     * training) and not open already.
     */
    static int newTabNo(Call call, State.Server server) throws Call.Refusal {
        long tabNo = call.num("tabNo", 0);
        String prefix = server.training ? "TRAINING" : "";
        int min = State.num(call.state.settings.get("MIN" + prefix + "TABNO"));
        int max = State.num(call.state.settings.get("MAX" + prefix + "TABNO"));
        if (tabNo < min || tabNo > max) {
            throw new Call.Refusal(400, "Tab " + tabNo + " is out of range: " + (server.training ? "training tabs" : "tabs")
                    + " are " + min + " to " + max + ".");
        }
        if (openTab(call.state, tabNo) != null) {
            throw new Call.Refusal(400, "Tab " + tabNo + " is already open.");
        }
        return (int) tabNo;
    }

    /** A tab name no other open tab has, within the named tab length. */
    static String tabName(Call call, State.Order renamed) throws Call.Refusal {
        String name = call.str("tabName");
        int maxLength = State.num(call.state.settings.get("MAXNAMEDTABLENGTH"));
        if (maxLength > 0 && name.length() > maxLength) {
            throw new Call.Refusal(400, "A tab name has at most " + maxLength + " characters.");
        }
        for (State.Order order : openTabs(call.state)) {
            if (order != renamed && name.equalsIgnoreCase(order.tabName)) {
                throw new Call.Refusal(400, "A tab named " + order.tabName + " is already open.");
            }
        }
        return name;
    }

    /** The lowest free number above the numbered and training tabs, for a named tab. */
    static int namedTabNo(State state) {
        int tabNo = namedTabBase(state) + 1;
        while (openTab(state, tabNo) != null) {
            tabNo++;
        }
        return tabNo;
    }

    /** An open tab to recall or move to; one another server is working on is refused. */
    static State.Order existingTab(Call call, State.Server server) throws Call.Refusal {
        long tabNo = call.num("tabNo", 0);
        State.Order tab = openTab(call.state, tabNo);
        if (tab == null) {
            throw new Call.Refusal(400, "Tab " + tabNo + " is not open.");
        }
        State.Server holder = holder(call.state, tab);
        if (holder != null && holder != server) {
            throw new Call.Refusal(400, "Tab " + tabNo + " is in use by " + holder.name + ".");
        }
        return tab;
    }

    /** The server leaves their order, which stays open as a tab unless it has nothing on it. */
    static void leave(Call call, State.Server server) {
        State.Order order = server.order;
        if (order != null && order.lines.isEmpty()) {
            call.state.orders.remove(order.id);
        }
        server.order = null;
    }

    /**
     * Opens a new tab (tabNew, with tabNo or tabName) or recalls an open one (tabNo). An order not
     * yet on a tab goes onto the tab with its items; one on a tab stays open as that tab. With
     * tabTransfer the current tab moves: to a new tab, onto an open tab (its items join that tab),
     * or, with only a tabName, it is renamed.
     */
    static Object setTab(Call call) throws Call.Refusal {
        State.Server server = call.server();
        State.Order current = call.order();
        boolean transfer = call.bool("tabTransfer");
        if (transfer && current.tabNo == 0) {
            throw new Call.Refusal(400, "The order is not on a tab, so there is no tab to transfer.");
        }
        String from = current.tabName;

        if (transfer && !call.bool("tabNew") && call.has("tabName")) {
            current.tabName = tabName(call, current);
            current.audit.add("Renamed " + from + " to " + current.tabName);
        } else if (call.bool("tabNew")) {
            String name = call.has("tabName") ? tabName(call, null) : null;
            int tabNo = name != null ? namedTabNo(call.state) : newTabNo(call, server);
            State.Order order = current;
            if (!transfer && current.tabNo != 0) {
                leave(call, server);
                order = call.state.newOrder(call.till(), server);
                server.order = order;
            }
            order.tabNo = tabNo;
            order.tabName = name(name, tabNo);
            order.audit.add((transfer ? "Moved " + from + " to " : "Opened ") + order.tabName);
        } else {
            State.Order tab = existingTab(call, server);
            if (tab == current) {
                if (transfer) {
                    throw new Call.Refusal(400, "The order is on " + from + " already.");
                }
            } else if (transfer || current.tabNo == 0) {
                moveAll(call.state, current, tab);
                server.order = tab;
                tab.audit.add(transfer ? "Moved " + from + " onto " + tab.tabName : "Recalled with the items on the till");
            } else {
                leave(call, server);
                server.order = tab;
                tab.audit.add("Recalled by " + server.name);
            }
        }
        return OrderApi.roll(call, null);
    }

    /** Moves every line of an order onto another and drops the emptied order. */
    static void moveAll(State state, State.Order from, State.Order to) {
        for (State.Line line : new ArrayList<>(from.lines)) {
            if (line.parentId == 0) {
                move(from, to, line, line.qty);
            }
        }
        to.covers += from.covers;
        state.orders.remove(from.id);
    }

    /**
     * Moves a quantity of an item from one order to another, with its modifiers (the same
     * quantity) and messages; what stays keeps the rest of the quantity.
     */
    static void move(State.Order from, State.Order to, State.Line line, int qty) {
        State.Line moved = copy(to, line, qty, 0);
        for (State.Line child : new ArrayList<>(from.lines)) {
            if (child.parentId == line.itemId) {
                copy(to, child, child.itemType == OrderApi.MODSALE ? qty : child.qty, moved.itemId);
            }
        }
        if (qty >= line.qty) {
            from.remove(line);
        } else {
            OrderApi.setQty(from, line, line.qty - qty);
        }
    }

    static State.Line copy(State.Order to, State.Line line, int qty, long parentId) {
        State.Line copy = to.add(line.itemType, line.desc, qty, line.unitPrice);
        copy.parentId = parentId;
        copy.productId = line.productId;
        copy.priceLevel = line.priceLevel;
        copy.compliment = line.compliment;
        copy.stored = line.stored;
        copy.refund = line.refund;
        copy.percent = line.percent;
        return copy;
    }

    /** Stores the current tab (its lines are marked stored) and clears the till for the next order. */
    static Object storeTab(Call call) throws Call.Refusal {
        State.Server server = call.server();
        State.Order order = call.order();
        if (order.tabNo == 0) {
            throw new Call.Refusal(400, "The order is not on a tab: open a tab to store it in.");
        }
        Map<String, Object> next = null;
        if (order.lines.isEmpty()) {
            next = BackOffice.action(NextAction.Code.MESSAGE, "Store tab", "Nothing was on " + order.tabName + ", so it is closed.");
        } else {
            for (State.Line line : order.lines) {
                line.stored = true;
            }
            order.audit.add("Stored by " + server.name);
        }
        leave(call, server);
        return OrderApi.roll(call, next);
    }

    /**
     * The items (item lines with quantities) that a call asks to move from the current tab; each
     * must be an item of the tab, for no more than its quantity.
     */
    @SuppressWarnings("unchecked")
    static Map<State.Line, Integer> xferLines(Call call, State.Order order) throws Call.Refusal {
        if (order.tabNo == 0) {
            throw new Call.Refusal(400, "Items can only be moved from a tab.");
        }
        Map<State.Line, Integer> lines = new LinkedHashMap<>();
        Object sent = call.params.get("lines");
        if (sent instanceof List) {
            for (Map<String, Object> xferLine : (List<Map<String, Object>>) sent) {
                State.Line line = order.line(State.num(xferLine.get("itemId")));
                if (line == null || line.itemType != OrderApi.PLUSALE || line.parentId != 0) {
                    throw new Call.Refusal(400, "That item is no longer on " + order.tabName + ".");
                }
                int qty = (lines.containsKey(line) ? lines.get(line) : 0) + State.num(xferLine.get("qty"));
                if (qty < 1 || qty > line.qty) {
                    throw new Call.Refusal(400, "Move from 1 to " + line.qty + " x " + line.desc + ".");
                }
                lines.put(line, qty);
            }
        }
        if (lines.isEmpty()) {
            throw new Call.Refusal(400, "Choose the items to move.");
        }
        return lines;
    }

    /** Checks the items chosen on the item transfer screen before their destination is chosen. */
    static Object itemXferList(Call call) throws Call.Refusal {
        xferLines(call, call.order());
        return OrderApi.roll(call, null);
    }

    /**
     * Moves the items to the tab chosen: a new tab (tabNew, with tabNo or tabName) or an open one;
     * tabNo -1 moves nothing. The server stays on the current tab, whose roll is returned.
     */
    static Object itemXfer(Call call) throws Call.Refusal {
        State.Server server = call.server();
        State.Order source = call.order();
        Map<State.Line, Integer> lines = xferLines(call, source);
        if (call.num("tabNo", 0) < 0) {
            return OrderApi.roll(call, null);
        }
        State.Order dest;
        if (call.bool("tabNew")) {
            String name = call.has("tabName") ? tabName(call, null) : null;
            int tabNo = name != null ? namedTabNo(call.state) : newTabNo(call, server);
            dest = call.state.newOrder(call.till(), server);
            dest.tabNo = tabNo;
            dest.tabName = name(name, tabNo);
        } else {
            dest = existingTab(call, server);
            if (dest == source) {
                throw new Call.Refusal(400, "The items are on " + source.tabName + " already.");
            }
        }
        for (Map.Entry<State.Line, Integer> line : lines.entrySet()) {
            move(source, dest, line.getKey(), line.getValue());
            source.audit.add("Moved " + line.getValue() + " x " + line.getKey().desc + " to " + dest.tabName);
        }
        return OrderApi.roll(call, null);
    }

    /**
     * At the logon of a server who works on tabs (tabAtLogon in the seed): a logon without a tab
     * choice is answered with the server and the tab list to choose from (arrivedFrom "login");
     * the logon sent again with the choice puts the server on that tab as set_tab does, and tabNo
     * -1 leaves the server's order as it is. Returns the reply that asks, or null to log on.
     */
    static Map<String, Object> logon(Call call, State.Server server) throws Call.Refusal {
        if (!server.tabAtLogon) {
            return null;
        }
        if (!call.has("tabNo") && !call.has("tabName")) {
            Map<String, Object> choose = BackOffice.action(NextAction.Code.SHOW_TABS, null, null);
            choose.put("arrivedFrom", "login");
            return BackOffice.obj("server", UserApi.server(call.till()), "nextAction", choose);
        }
        if (call.num("tabNo", 0) >= 0) {
            setTab(call);
        }
        return null;
    }
}
