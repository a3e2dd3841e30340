/*
 * Stand-in for the back-office server: the closed orders of each trading day (previous receipts),
 * an order's till roll and details with the audit of what was done to it, printing the details,
 * moving an item to another print group, and the printers with their steering groups.
 */
package backoffice;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import co.uk.ralvavex.swooshapp.model.NextAction;

class ReportApi {

    static final int PRIORITY_GROUP = 86;

    /** The back office's own time zone: a trading day is a calendar day in it. */
    static final ZoneId ZONE = ZoneId.systemDefault();

    /** An audit entry about a quantity of an item, e.g. "Void 1 x Cider (Wrong item)". */
    private static final Pattern QUANTITY_ENTRY = Pattern.compile("^(\\D+?) (\\d+) x (.+)$");

    static void register(BackOffice backOffice) {
        seedClosedOrders(backOffice.state);
        backOffice.route("info/order_list", ReportApi::orderList);
        backOffice.route("info/till_roll", ReportApi::tillRoll);
        backOffice.route("info/order_detail", ReportApi::orderDetail);
        backOffice.route("order/print_detail", ReportApi::printDetail);
        backOffice.route("info/print_group", ReportApi::printGroups);
        backOffice.route("order/print_group", ReportApi::movePrintGroup);
        backOffice.route("info/printer", ReportApi::printers);
        backOffice.route("info/steering", ReportApi::steering);
        backOffice.route("system/steering", ReportApi::saveSteering);
    }

    /**
     * The orders of earlier trading days from the seed's closedOrders, closed daysAgo days before
     * today at their closedAt time, with their lines, payments and audit as the till would have
     * left them. The last one closed at a till is that till's last receipt.
     */
    @SuppressWarnings("unchecked")
    static void seedClosedOrders(State state) {
        for (Map<String, Object> o : state.list("closedOrders")) {
            LocalDate day = LocalDate.now(ZONE).minusDays(State.num(o.get("daysAgo")));
            State.Order order = new State.Order();
            order.id = State.num(o.get("orderId"));
            order.tillNo = State.num(o.get("tillNo"));
            for (State.Server server : state.servers) {
                if (server.id == State.num(o.get("serverId"))) {
                    order.server = server;
                }
            }
            order.tableNo = (String) o.get("tableNo");
            order.covers = State.num(o.get("covers"));
            order.tabNo = State.num(o.get("tabNo"));
            order.tabName = (String) o.get("tabName");

            State.Line item = null;
            for (Map<String, Object> l : (List<Map<String, Object>>) o.get("lines")) {
                State.Product product = state.products.get((long) State.num(l.get("productId")));
                Map<String, Object> pluClass = state.find("pluClasses", "id", product.pluClass);
                boolean modifier = pluClass != null && Boolean.TRUE.equals(pluClass.get("modifier"));
                State.Line line = order.add(modifier ? OrderApi.MODSALE : OrderApi.PLUSALE, product.desc,
                        State.num(l.get("qty")), product.price(1));
                line.productId = product.id;
                line.time = time(day, l.get("at"));
                if (modifier) {
                    line.parentId = item.itemId;
                } else {
                    item = line;
                }
            }

            long endTime = time(day, o.get("closedAt"));
            List<Map<String, Object>> entries = o.containsKey("audit") ? (List<Map<String, Object>>) o.get("audit")
                    : new ArrayList<Map<String, Object>>();
            for (Map<String, Object> entry : entries) {
                order.audit.add((String) entry.get("entry"), time(day, entry.get("at")));
            }
            // Paid and closed as pay/media and pay/confirm leave an order.
            for (Map<String, Object> p : (List<Map<String, Object>>) o.get("payments")) {
                State.Payment payment = new State.Payment();
                payment.mediaId = State.num(p.get("mediaId"));
                payment.desc = (String) state.find("media", "id", payment.mediaId).get("name");
                payment.value = ((Number) p.get("value")).doubleValue();
                order.pay(payment);
                order.audit.add(payment.desc + " " + State.money(payment.value), endTime);
            }
            order.closed = true;
            order.endTime = endTime;
            order.audit.add("Closed: tendered " + State.money(order.paid) + ", change "
                    + State.money(order.paid - order.total()), endTime);
            state.orders.put(order.id, order);

            State.Till till = state.tills.get(order.tillNo);
            if (till != null && (till.lastOrder == null || till.lastOrder.endTime < endTime)) {
                till.lastOrder = order;
            }
        }
    }

    /** Seconds since the epoch of a time of day ("HH:mm") on a day. */
    static long time(LocalDate day, Object at) {
        return day.atTime(LocalTime.parse((String) at)).atZone(ZONE).toEpochSecond();
    }

    /** The trading day a moment falls in. */
    static LocalDate tradingDay(long time) {
        return Instant.ofEpochSecond(time).atZone(ZONE).toLocalDate();
    }

    /**
     * A moment as the app shows it: the back office's local date and time, counted in seconds as
     * if it were GMT (the app formats these times in GMT).
     */
    static long localTime(long time) {
        return LocalDateTime.ofInstant(Instant.ofEpochSecond(time), ZONE).toEpochSecond(ZoneOffset.UTC);
    }

    /** The order named by orderId, open or closed. */
    static State.Order order(Call call) throws Call.Refusal {
        long id = call.num("orderId", 0);
        State.Order order = call.state.orders.get((int) id);
        if (order == null) {
            throw new Call.Refusal(404, id == 0 ? "No order was given." : "Order " + id + " is not on file.");
        }
        return order;
    }

    /**
     * The orders closed in the current session (today's trading day) at any till, or in the
     * trading day that tradingDate (seconds since the epoch) falls in.
     */
    static Object orderList(Call call) throws Call.Refusal {
        call.server();
        LocalDate day = call.has("tradingDate") ? tradingDay(call.num("tradingDate", 0)) : LocalDate.now(ZONE);
        List<Object> orders = new ArrayList<>();
        for (State.Order order : call.state.orders.values()) {
            if (!order.closed || !tradingDay(order.endTime).equals(day)) {
                continue;
            }
            String tabEvent = order.tabName != null ? order.tabName
                    : order.tabNo != 0 ? String.valueOf(order.tabNo) : order.bookingName;
            orders.add(BackOffice.obj("orderId", order.id, "endTime", localTime(order.endTime), "tillNo", order.tillNo,
                    "server", order.server == null ? null : order.server.name, "tabEvent", tabEvent,
                    "table", order.tableNo, "total", order.total()));
        }
        return BackOffice.obj("orders", orders);
    }

    static Object tillRoll(Call call) throws Call.Refusal {
        call.server();
        return BackOffice.obj("tillRoll", order(call).tillRoll());
    }

    /**
     * What is on the order, line by line (model.OrderDetail): the items, discounts and service
     * charges; the extra detail adds the modifiers, messages and print groups, and the audit of
     * what was done to the order. In the order they happened.
     */
    static List<Map<String, Object>> details(State.Order order, boolean detailed) {
        String server = order.server == null ? null : order.server.name;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Line line : order.lines) {
            String action;
            switch (line.itemType) {
                case OrderApi.PLUSALE:
                    action = line.compliment ? "Comp" : line.refund ? "Refund" : "Sale";
                    break;
                case OrderApi.DISC_AMT:
                case OrderApi.DISC_PERC:
                    action = "Discount";
                    break;
                case 5:
                case OrderApi.SERVICE_PERC:
                    action = "Service";
                    break;
                case OrderApi.MODSALE:
                    action = detailed ? (line.compliment ? "Comp" : "Modifier") : null;
                    break;
                case OrderApi.FREEMSG:
                    action = detailed ? "Message" : null;
                    break;
                case PRIORITY_GROUP:
                    action = detailed ? "Print group" : null;
                    break;
                default:
                    action = detailed ? "Line" : null;
                    break;
            }
            if (action != null) {
                rows.add(BackOffice.obj("time", line.time, "tillNo", order.tillNo, "serverName", server,
                        "quantity", line.qty, "description", line.desc, "action", action,
                        "value", line.compliment ? 0 : line.price()));
            }
        }
        if (detailed) {
            for (int i = 0; i < order.audit.size(); i++) {
                String entry = order.audit.get(i);
                Matcher quantity = QUANTITY_ENTRY.matcher(entry);
                boolean matched = quantity.matches();
                long time = i < order.audit.times.size() ? order.audit.times.get(i) : order.endTime;
                rows.add(BackOffice.obj("time", time, "tillNo", order.tillNo, "serverName", server,
                        "quantity", matched ? Integer.parseInt(quantity.group(2)) : 0,
                        "description", matched ? quantity.group(3) : entry, "action", matched ? quantity.group(1) : "Audit",
                        "value", 0));
            }
        }
        rows.sort(Comparator.comparingLong(row -> (Long) row.get("time")));
        for (Map<String, Object> row : rows) {
            row.put("time", localTime((Long) row.get("time")));
        }
        return rows;
    }

    static Object orderDetail(Call call) throws Call.Refusal {
        call.server();
        return BackOffice.obj("details", details(order(call), call.bool("detailed")));
    }

    /** The receipt printer (one marked mpos) that printerId names. */
    static Map<String, Object> receiptPrinter(Call call) throws Call.Refusal {
        long id = call.num("printerId", 0);
        Map<String, Object> printer = call.state.find("printers", "id", id);
        if (printer == null) {
            throw new Call.Refusal(400, "There is no printer " + id + ".");
        }
        if (!Boolean.TRUE.equals(printer.get("mpos"))) {
            throw new Call.Refusal(400, printer.get("name") + " does not print receipts.");
        }
        return printer;
    }

    /**
     * Prints an order's details, with the extra detail or without, on the receipt printer the user
     * is asked to choose; printerId 0 is a choice cancelled, and nothing is printed.
     */
    static Object printDetail(Call call) throws Call.Refusal {
        call.server();
        State.Order order = order(call);
        if (!call.has("printerId")) {
            Map<String, Object> ask = BackOffice.action(NextAction.Code.ASK_PRINTER,
                    "Print order " + order.id + " details on", null);
            ask.put("paramName", "printerId");
            return BackOffice.obj("nextAction", ask);
        }
        if (call.num("printerId", 0) == 0) {
            return BackOffice.obj();
        }
        Map<String, Object> printer = receiptPrinter(call);
        int entries = details(order, call.bool("detailed")).size();
        order.audit.add("Details printed on " + printer.get("name"));
        return BackOffice.obj("nextAction", BackOffice.action(NextAction.Code.MESSAGE, "Order details",
                "Order " + order.id + ": " + entries + " entries printed on " + printer.get("name") + "."));
    }

    /** The item a line is, or goes with (a modifier, message or print group line); null for none. */
    static State.Line item(State.Order order, State.Line line) {
        if (line != null && line.parentId > 0) {
            line = order.line(line.parentId);
        }
        return line;
    }

    /** The print group line over an item, or null while it prints in its own group. */
    static State.Line groupLine(State.Order order, State.Line item) {
        for (State.Line line : order.lines) {
            if (line.itemType == PRIORITY_GROUP && line.parentId == item.itemId) {
                return line;
            }
        }
        return null;
    }

    /** The print group an item prints in: the one it was moved to, else the one of its sub group; -1 for none. */
    @SuppressWarnings("unchecked")
    static int printGroup(State state, State.Order order, State.Line item) {
        State.Line groupLine = groupLine(order, item);
        State.Product product = state.products.get(item.productId);
        for (Map<String, Object> group : state.list("printGroups")) {
            if (groupLine != null ? groupLine.desc.equals(group.get("name"))
                    : product != null && group.get("subGroups") instanceof List
                    && ((List<Object>) group.get("subGroups")).contains(product.subGroup)) {
                return State.num(group.get("id"));
            }
        }
        return -1;
    }

    /** The print groups, with the one the selected item prints in. */
    static Object printGroups(Call call) throws Call.Refusal {
        State.Order order = call.order();
        State.Line item = item(order, order.line(order.cursor));
        List<Object> groups = new ArrayList<>();
        for (Map<String, Object> group : call.state.list("printGroups")) {
            groups.add(BackOffice.obj("groupId", group.get("id"), "groupDesc", group.get("name")));
        }
        return BackOffice.obj("printGroups", groups,
                "selectedId", item == null ? -1 : printGroup(call.state, order, item));
    }

    /** Moves an item to a print group: the till roll shows it under a line with the group's name. */
    static Object movePrintGroup(Call call) throws Call.Refusal {
        State.Order order = call.order();
        State.Line item = OrderApi.line(call, order);
        if (item.itemType != OrderApi.PLUSALE) {
            throw new Call.Refusal(400, "Only an item can go to another print group.");
        }
        Map<String, Object> group = call.state.find("printGroups", "id", call.num("groupId", 0));
        if (group == null) {
            throw new Call.Refusal(400, "There is no such print group.");
        }
        String name = (String) group.get("name");
        State.Line groupLine = groupLine(order, item);
        if (groupLine == null) {
            groupLine = order.add(PRIORITY_GROUP, name, 0, 0);
            groupLine.parentId = item.itemId;
            groupLine.refund = false;
            order.lines.remove(groupLine);
            order.lines.add(order.lines.indexOf(item), groupLine);
        }
        groupLine.desc = name;
        order.audit.add("Print group " + name + ": " + item.desc);
        return OrderApi.roll(call, null);
    }

    /** The back office's printers (model.Printer); those marked mpos print receipts for the app. */
    static Object printers(Call call) throws Call.Refusal {
        call.till();
        List<Object> printers = new ArrayList<>();
        for (Map<String, Object> printer : call.state.list("printers")) {
            printers.add(BackOffice.obj("printerId", printer.get("id"), "name", printer.get("name"),
                    "mpos", Boolean.TRUE.equals(printer.get("mpos"))));
        }
        return BackOffice.obj("printers", printers);
    }

    /** The steering groups with the printers each prints to (model.SteeringGroup, 0 for none). */
    static Object steering(Call call) throws Call.Refusal {
        call.server();
        List<Object> groups = new ArrayList<>();
        for (Map<String, Object> group : call.state.list("steeringGroups")) {
            groups.add(BackOffice.obj("groupId", group.get("groupId"), "groupName", group.get("groupName"),
                    "printer1", group.get("printer1"), "printer2", group.get("printer2")));
        }
        return BackOffice.obj("steeringGroups", groups);
    }

    /** Saves the printers of the steering groups sent (api.params.SteeringParams); all or none. */
    @SuppressWarnings("unchecked")
    static Object saveSteering(Call call) throws Call.Refusal {
        call.server();
        if (!(call.params.get("steeringGroups") instanceof List)) {
            throw new Call.Refusal(400, "No steering groups were sent.");
        }
        List<Map<String, Object>> sent = (List<Map<String, Object>>) call.params.get("steeringGroups");
        List<Map<String, Object>> groups = new ArrayList<>();
        for (Map<String, Object> s : sent) {
            Map<String, Object> group = call.state.find("steeringGroups", "groupId", State.num(s.get("groupId")));
            if (group == null) {
                throw new Call.Refusal(400, "There is no steering group " + s.get("groupId") + ".");
            }
            for (String printer : new String[]{"printer1", "printer2"}) {
                int id = State.num(s.get(printer));
                if (id != 0 && call.state.find("printers", "id", id) == null) {
                    throw new Call.Refusal(400, group.get("groupName") + ": there is no printer " + id + ".");
                }
            }
            groups.add(group);
        }
        for (int i = 0; i < groups.size(); i++) {
            groups.get(i).put("printer1", State.num(sent.get(i).get("printer1")));
            groups.get(i).put("printer2", State.num(sent.get(i).get("printer2")));
        }
        return BackOffice.obj();
    }
}
