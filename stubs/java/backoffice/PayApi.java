/*
 * Stand-in for the back-office server: paying the logged-on server's order on the payment screen.
 * Each payment is recorded against the order, and every reply carries the payment lines with the
 * sales, payments and due totals (api.response.MediaResponse); confirming closes the order and ends
 * the server's session at the till, and cancelling hands the till roll back.
 */
package backoffice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class PayApi {

    /** The media id the app sends for a card payment taken on the card terminal, with the card's details. */
    static final long CARD_TERMINAL = 99;

    static void register(BackOffice backOffice) {
        backOffice.route("pay/start", PayApi::start);
        backOffice.route("pay/media", call -> pay(call, media(call, call.num("mediaId", 0))));
        // A custom payment key posts to pay/ and its media's type (e.g. /pay/gift_card).
        for (Map<String, Object> media : backOffice.state.list("media")) {
            backOffice.route("pay/" + media.get("type"), call -> pay(call, media));
        }
        backOffice.route("pay/confirm", PayApi::confirm);
        backOffice.route("pay/cancel", PayApi::cancel);
    }

    /** The payment lines and totals of the order; totalDue is the sales less the payments. */
    static Map<String, Object> payments(State.Order order) {
        List<Object> lines = new ArrayList<>();
        for (State.Payment payment : order.payments) {
            lines.add(BackOffice.obj("desc", payment.desc, "value", payment.value));
        }
        double sales = order.total();
        return BackOffice.obj("payments", lines, "totalSales", sales, "totalPayments", State.round(order.paid),
                "totalDue", State.round(sales - order.paid));
    }

    /** The seed's media with this id. */
    static Map<String, Object> media(Call call, long id) throws Call.Refusal {
        Map<String, Object> media = call.state.find("media", "id", id);
        if (media == null) {
            throw new Call.Refusal(400, "There is no payment media " + id + ".");
        }
        return media;
    }

    /** The logged-on server's order, refused while there is nothing on it to pay. */
    static State.Order payable(Call call) throws Call.Refusal {
        State.Order order = call.order();
        if (order.lines.isEmpty()) {
            throw new Call.Refusal(400, "There is nothing on the order to pay.");
        }
        return order;
    }

    static Object start(Call call) throws Call.Refusal {
        return payments(payable(call));
    }

    /** Takes a payment in a media: positive for a sale, negative in refund mode; going over the sales gives change. */
    static Object pay(Call call, Map<String, Object> media) throws Call.Refusal {
        State.Order order = payable(call);
        double value = State.round(call.amount("value"));
        if (value == 0 || (value < 0) != order.refundMode) {
            throw new Call.Refusal(400, order.refundMode ? "A refund is paid out in negative amounts."
                    : "Enter an amount above 0.00 to pay.");
        }
        if ("cash".equals(media.get("type")) && "Y".equals(call.state.settings.get("DISABLECASHPAYMENTS"))) {
            throw new Call.Refusal(400, "Cash payments are not taken at this till.");
        }

        State.Payment payment = new State.Payment();
        payment.mediaId = State.num(media.get("id"));
        payment.desc = (String) media.get("name");
        payment.value = value;
        if (payment.mediaId == CARD_TERMINAL) {
            payment.authCode = call.str("authCode");
            payment.cardScheme = call.str("cardScheme");
            payment.cardNumber = call.str("cardNumber");
            payment.gratuity = call.has("gratuity") ? State.round(call.amount("gratuity")) : 0;
            if (payment.cardScheme != null) {
                payment.desc = payment.cardScheme + (payment.cardNumber != null ? " " + payment.cardNumber : "");
            }
        }
        order.pay(payment);
        order.audit.add(payment.desc + " " + State.money(value)
                + (payment.authCode != null ? " (auth " + payment.authCode + ")" : "")
                + (payment.gratuity != 0 ? ", tip " + State.money(payment.gratuity) : ""));
        return payments(order);
    }

    /**
     * Closes an order its payments cover (in refund mode, pay out): the tendered amount and the
     * change are its payments and what they go over the sales by. The server's session ends.
     */
    static Object confirm(Call call) throws Call.Refusal {
        State.Till till = call.till();
        State.Server server = call.server();
        State.Order order = payable(call);
        double total = order.total();
        if (order.refundMode ? order.paid > total : order.paid < total) {
            throw new Call.Refusal(400, "There is still " + State.money(Math.abs(total - order.paid)) + " to "
                    + (order.refundMode ? "pay out." : "pay."));
        }
        double change = State.round(order.paid - total);
        close(till, server, order, "Closed: tendered " + State.money(order.paid) + ", change " + State.money(change));
        return BackOffice.obj("tendered", State.round(order.paid), "change", change);
    }

    /** Closes the order as the till's last one, with its audit entry; the server's session at the till ends. */
    static void close(State.Till till, State.Server server, State.Order order, String audit) {
        order.closed = true;
        order.endTime = System.currentTimeMillis() / 1000;
        order.audit.add(audit);
        till.lastOrder = order;
        server.order = null;
        till.server = null;
        till.elevatedBy = null;
    }

    /** Leaves the payment screen: the payments taken stay on the order, and the till roll shows what is due. */
    static Object cancel(Call call) throws Call.Refusal {
        State.Order order = call.order();
        order.audit.add("Payment cancelled with " + State.money(order.paid) + " paid");
        return OrderApi.roll(call, null);
    }
}
