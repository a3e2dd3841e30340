/*
 * Stand-in for the back-office server: an order's bill, printed by the back office at the till
 * (order/print_bill) or handed to the app, laid out for the device's own printer, to print there
 * (order/fetch_bill, api.response.FetchBillResponse).
 */
package backoffice;

import java.util.ArrayList;
import java.util.List;

import co.uk.ralvavex.swooshapp.model.NextAction;

class BillApi {

    static void register(BackOffice backOffice) {
        backOffice.route("order/print_bill", BillApi::printBill);
        backOffice.route("order/fetch_bill", BillApi::fetchBill);
    }

    /**
     * The order a bill is for: the one named by orderId, else the order open at the till, else
     * (with nobody logged on, or once the order is paid) the order last paid at the till.
     */
    static State.Order order(Call call) throws Call.Refusal {
        State.Till till = call.till();
        State.Order order;
        if (call.has("orderId")) {
            order = call.state.orders.get((int) call.num("orderId", 0));
            if (order == null) {
                throw new Call.Refusal(400, "There is no order " + call.str("orderId") + ".");
            }
        } else if (till.server != null && till.server.order != null && !till.server.order.closed) {
            order = till.server.order;
        } else {
            order = till.lastOrder;
            if (order == null) {
                throw new Call.Refusal(400, "There is no bill to print at " + till.name + ".");
            }
        }
        if (order.lines.isEmpty()) {
            throw new Call.Refusal(400, "There is nothing on order " + order.id + " to print.");
        }
        return order;
    }

    /** Prints the bill at the till's printer and tells the app so. */
    static Object printBill(Call call) throws Call.Refusal {
        State.Till till = call.till();
        State.Order order = order(call);
        order.audit.add("Bill printed at " + till.name);
        return BackOffice.obj("nextAction", BackOffice.action(NextAction.Code.MESSAGE, "Bill",
                "The bill for order " + order.id + " (" + State.money(order.total()) + ") is printing at " + till.name + "."));
    }

    /** The bill's lines for the app to print, as wide as the columns it sends. */
    static Object fetchBill(Call call) throws Call.Refusal {
        State.Order order = order(call);
        int columns = (int) Math.max(call.num("columns", 32), 16);
        List<Object> billLines = new ArrayList<>();
        for (String line : bill(call.state, order, columns)) {
            billLines.add(BackOffice.obj("billLine", line));
        }
        return BackOffice.obj("billLines", billLines);
    }

    /** The bill: header, a line for each line of the order, the comps, total, paid and due. */
    static List<String> bill(State state, State.Order order, int columns) {
        List<String> bill = new ArrayList<>();
        State.Till till = state.tills.get(order.tillNo);
        bill.add(centre(till == null ? "" : till.name, columns));
        bill.add(row("Order " + order.id, order.server == null ? "" : order.server.name, columns));
        if (order.tableNo != null || order.covers > 0) {
            bill.add(row(order.tableNo == null ? "" : "Table " + order.tableNo,
                    order.covers > 0 ? "Covers " + order.covers : "", columns));
        }
        if (order.refundMode) {
            bill.add(centre("REFUND", columns));
        }
        bill.add(rule(columns));
        double total = order.total();
        double comps = 0;
        for (State.Line line : order.lines) {
            if (line.itemType == OrderApi.FREEMSG) {
                bill.add(row("  " + line.desc, "", columns));
                continue;
            }
            String desc = (line.itemType == OrderApi.PLUSALE ? line.qty + " " : "  ") + line.desc
                    + (line.compliment ? " (comp)" : "");
            bill.add(row(desc, State.money(line.price()), columns));
            if (line.compliment) {
                comps += line.price();
            }
        }
        if (comps != 0) {
            bill.add(row("Comps", State.money(-comps), columns));
        }
        bill.add(rule(columns));
        bill.add(row("TOTAL", State.money(total), columns));
        if (order.paid != 0) {
            bill.add(row("Paid", State.money(order.paid), columns));
            bill.add(row("Due", State.money(total - order.paid), columns));
        }
        bill.add("");
        bill.add(centre("Thank you", columns));
        return bill;
    }

    /** Text on the left and right of one line; the left is cut short when both do not fit. */
    static String row(String left, String right, int columns) {
        int room = right.isEmpty() ? columns : columns - right.length() - 1;
        if (left.length() > room) {
            left = left.substring(0, Math.max(room, 0));
        }
        if (right.isEmpty()) {
            return left;
        }
        return left + " ".repeat(Math.max(columns - right.length() - left.length(), 0)) + right;
    }

    static String centre(String text, int columns) {
        if (text.length() >= columns) {
            return text.substring(0, columns);
        }
        return " ".repeat((columns - text.length()) / 2) + text;
    }

    static String rule(int columns) {
        return "-".repeat(columns);
    }
}
