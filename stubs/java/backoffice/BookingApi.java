/*
 * Stand-in for the back-office server: bookings (deposits, rooms, events) and accounts. A deposit is
 * attached to the logged-on server's order and taken off its total; an order is charged to a room
 * or an event booking, posted to an account or to welcome, which pays what is due on it and closes
 * it as a confirmed payment does.
 */
package backoffice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import co.uk.ralvavex.swooshapp.model.NextAction;

class BookingApi {

    static final int DEPOSIT = 1;
    static final int ROOM = 2;
    static final int EVENT = 3;
    static final int DEPOSIT_REDEEMED = 122;
    static final int BOOKING_NAME = 136;

    static void register(BackOffice backOffice) {
        backOffice.route("info/booking", BookingApi::bookings);
        backOffice.route("info/account", BookingApi::accounts);
        backOffice.route("order/attach_booking", BookingApi::attach);
        backOffice.route("order/detach_booking", BookingApi::detach);
        backOffice.route("pay/charge_room", call -> {
            State.Booking booking = booking(call, ROOM);
            return charge(call, "Room " + booking.roomNo + " (" + booking.lastName + ")");
        });
        backOffice.route("pay/charge_event", call -> {
            State.Booking booking = booking(call, EVENT);
            return charge(call, booking.desc + " (" + booking.lastName + ")");
        });
        backOffice.route("pay/post_account", call -> {
            State.Account account = call.state.accounts.get((int) call.num("accountId", 0));
            if (account == null) {
                throw new Call.Refusal(400, "There is no such account.");
            }
            return charge(call, account.name + " (" + account.ref + ")");
        });
        backOffice.route("pay/post_welcome", call -> charge(call, "Welcome"));
    }

    /** The bookings of the type asked for (model.Booking), under "Bookings". */
    static Object bookings(Call call) throws Call.Refusal {
        call.server();
        long type = call.num("bookingType", 0);
        List<Object> bookings = new ArrayList<>();
        for (State.Booking booking : call.state.bookings.values()) {
            if (booking.type == type) {
                bookings.add(BackOffice.obj("bookingId", booking.id, "bookingDesc", booking.desc,
                        "roomNo", booking.roomNo, "firstName", booking.firstName, "lastName", booking.lastName,
                        "depositValue", booking.deposit));
            }
        }
        return BackOffice.obj("Bookings", bookings);
    }

    /** The accounts (model.Account), as the seed lists them. */
    static Object accounts(Call call) throws Call.Refusal {
        call.server();
        List<Object> accounts = new ArrayList<>();
        for (State.Account account : call.state.accounts.values()) {
            accounts.add(BackOffice.obj("accountId", account.id, "name", account.name, "ref", account.ref));
        }
        return BackOffice.obj("accounts", accounts);
    }

    static State.Booking booking(Call call, int type) throws Call.Refusal {
        State.Booking booking = call.state.bookings.get((int) call.num("bookingId", 0));
        if (booking == null || booking.type != type) {
            throw new Call.Refusal(400, "There is no such " + (type == DEPOSIT ? "deposit" : type == ROOM ? "room" : "event")
                    + " booking.");
        }
        return booking;
    }

    /** Attaches a deposit booking: its name and the deposit, taken off the order's total. A deposit is used once. */
    static Object attach(Call call) throws Call.Refusal {
        State.Order order = call.order();
        State.Booking booking = booking(call, DEPOSIT);
        if (order.bookingId != 0) {
            throw new Call.Refusal(400, "The order already has the deposit of " + order.bookingName + ".");
        }
        for (State.Order other : call.state.orders.values()) {
            if (other.bookingId == booking.id) {
                throw new Call.Refusal(400, "The deposit of " + booking.firstName + " " + booking.lastName
                        + " is already on order " + other.id + ".");
            }
        }
        order.bookingId = booking.id;
        order.bookingName = booking.firstName + " " + booking.lastName;
        State.Line name = order.add(BOOKING_NAME, order.bookingName + ": " + booking.desc, 0, 0);
        State.Line deposit = order.add(DEPOSIT_REDEEMED, "Deposit", 1, -booking.deposit);
        name.refund = false;
        deposit.refund = false;
        deposit.parentId = name.itemId;
        order.audit.add("Deposit " + State.money(booking.deposit) + " of " + order.bookingName);
        return OrderApi.roll(call, null);
    }

    static Object detach(Call call) throws Call.Refusal {
        State.Order order = call.order();
        if (order.bookingId == 0 || order.bookingId != call.num("bookingId", 0)) {
            throw new Call.Refusal(400, "That deposit is not on the order.");
        }
        for (State.Line line : new ArrayList<>(order.lines)) {
            if (line.itemType == BOOKING_NAME) {
                order.remove(line);
            }
        }
        order.audit.add("Deposit of " + order.bookingName + " removed");
        order.bookingId = 0;
        order.bookingName = null;
        return OrderApi.roll(call, null);
    }

    /**
     * Charges what is due on the order (refunds it, in refund mode) to the ledger once confirmed,
     * then closes the order as a confirmed payment does: the server's session ends and the app goes
     * where a finished payment goes, the login screen.
     */
    static Object charge(Call call, String to) throws Call.Refusal {
        State.Till till = call.till();
        State.Server server = call.server();
        State.Order order = call.order();
        double due = State.round(order.total() - order.paid);
        if (order.lines.isEmpty() || (order.refundMode ? due >= 0 : due <= 0)) {
            throw new Call.Refusal(400, "There is nothing on the order to " + (order.refundMode ? "refund." : "charge."));
        }
        String what = (order.refundMode ? "Refund £" : "Charge £") + State.money(Math.abs(due)) + " to " + to;
        if (!call.has("buttonValue")) {
            Map<String, Object> ask = BackOffice.action(NextAction.Code.ASK_CONFIRMATION, null, what + "?");
            ask.put("paramName", "buttonValue");
            ask.put("trueButtonLabel", order.refundMode ? "Refund" : "Charge");
            ask.put("falseButtonLabel", "Cancel");
            return BackOffice.obj("nextAction", ask);
        }
        if (!call.bool("buttonValue")) {
            return BackOffice.obj();
        }

        State.Payment payment = new State.Payment();
        payment.desc = to;
        payment.value = due;
        order.pay(payment);
        PayApi.close(till, server, order, what);
        return BackOffice.obj("nextAction", BackOffice.action(NextAction.Code.SHOW_LOGIN, null, what + " done."));
    }
}
