/*
 * Stand-in for the back-office server: ringing items into the logged-on server's order and working
 * on its lines, answered with the till roll and key states it computes (api.response.TillRollStatus).
 */
package backoffice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import co.uk.ralvavex.swooshapp.model.NextAction;

class OrderApi {

    static final int PLUSALE = 1;
    static final int MODSALE = 2;
    static final int SERVICE_PERC = 6;
    static final int FREEMSG = 77;
    static final int DISC_AMT = 78;
    static final int DISC_PERC = 79;

    static void register(BackOffice backOffice) {
        backOffice.route("order/plu", OrderApi::plu);
        backOffice.route("order/key_state", OrderApi::keyState);
        backOffice.route("order/cancel", OrderApi::cancel);
        backOffice.route("order/void", OrderApi::voidLine);
        backOffice.route("order/qty", OrderApi::qty);
        backOffice.route("order/message", OrderApi::message);
        backOffice.route("order/compliment", OrderApi::compliment);
        backOffice.route("order/compliment_all", OrderApi::complimentAll);
        backOffice.route("order/void_all", OrderApi::voidAll);
        backOffice.route("order/refund", OrderApi::refund);
        backOffice.route("order/table_no", OrderApi::tableNo);
        backOffice.route("order/covers", OrderApi::covers);
        backOffice.route("order/discount", call -> adjustment(call, "discounts", "discountId", DISC_PERC, DISC_AMT));
        backOffice.route("order/service_charge", call -> adjustment(call, "serviceCharges", "serviceId", SERVICE_PERC, 5));
        backOffice.route("order/price_level", OrderApi::priceLevel);
        backOffice.route("order/auto_receipt", OrderApi::autoReceipt);
        backOffice.route("order/nosale", OrderApi::noSale);
    }

    /**
     * The key states for the till and its order: the pay key counts the items (and is off for an
     * empty order), the shift, price level, refund, receipt and elevation keys light up while on
     * (the elevation key names the elevating server at its edge), the table key shows the table,
     * and the line keys follow the selected line. The list is never empty, so a state the server
     * drops is taken off the keys.
     */
    static List<Object> keyStates(Call call) throws Call.Refusal {
        State.Till till = call.till();
        State.Order order = call.order();
        List<Object> states = new ArrayList<>();
        int items = order.items();
        states.add(items > 0 ? BackOffice.obj("func", 5, "count", items) : BackOffice.obj("func", 5, "disabled", true));
        states.add(BackOffice.obj("func", 16, "recordId", till.priceLevel, "alert", true));
        if (till.nextPriceLevel != 0) {
            states.add(BackOffice.obj("func", 15, "recordId", till.nextPriceLevel, "alert", true));
        }
        if (till.pluShift != 0) {
            states.add(BackOffice.obj("func", 129, "recordId", till.pluShift, "alert", true));
        }
        if (order.refundMode) {
            states.add(BackOffice.obj("func", 71, "alert", true));
        }
        if (till.autoReceipt) {
            states.add(BackOffice.obj("func", 83, "alert", true));
        }
        states.add(till.elevatedBy != null
                ? BackOffice.obj("func", 14, "alert", true, "edgeText", till.elevatedBy.name,
                        "edgePos", "TopRight", "edgeColor", "#000000", "edgeSize", 30)
                : BackOffice.obj("func", 14, "disabled", true));
        if (order.tableNo != null) {
            states.add(BackOffice.obj("func", 9, "text", "Table " + order.tableNo));
        }
        if (order.lines.isEmpty()) {
            states.add(BackOffice.obj("func", 66, "disabled", true));
            states.add(BackOffice.obj("func", 128, "disabled", true));
        }
        State.Line selected = order.line(order.cursor);
        if (selected != null && selected.itemType != PLUSALE) {
            states.add(BackOffice.obj("func", 8, "disabled", true));
        }
        if (selected != null && (selected.compliment || (selected.itemType != PLUSALE && selected.itemType != MODSALE))) {
            states.add(BackOffice.obj("func", 127, "disabled", true));
        }
        return states;
    }

    /** The reply to an order call: the order's till roll, key states and the nextAction if any. */
    static Map<String, Object> roll(Call call, Map<String, Object> nextAction) throws Call.Refusal {
        Map<String, Object> reply = BackOffice.obj("tillRoll", call.order().tillRoll(), "keyStates", keyStates(call));
        if (nextAction != null) {
            reply.put("nextAction", nextAction);
        }
        return reply;
    }

    /** True when the prompt that the call answers was cancelled. */
    static boolean cancelled(Call call) {
        return "false".equals(call.str("buttonValue"));
    }

    static State.Line line(Call call, State.Order order) throws Call.Refusal {
        State.Line line = order.line(call.num("itemId", 0));
        if (line == null) {
            throw new Call.Refusal(400, "That line is no longer on the order.");
        }
        return line;
    }

    /** Sets the quantity of an item and of the modifiers that go with it. */
    static void setQty(State.Order order, State.Line line, int qty) {
        line.qty = qty;
        for (State.Line child : order.lines) {
            if (child.parentId == line.itemId && child.itemType == MODSALE) {
                child.qty = qty;
            }
        }
    }

    /**
     * Rings a product (or a modifier of the item before it) at the till's price level, with the
     * PLU shift sent along; an open-description product asks for its description, an open-price
     * product for its price.
     */
    static Object plu(Call call) throws Call.Refusal {
        State.Till till = call.till();
        State.Order order = call.order();
        State.Product product = call.state.products.get(call.num("pluId", 0));
        if (product == null) {
            throw new Call.Refusal(400, "Item " + call.str("pluId") + " is not on file.");
        }

        State.Line parent = null;
        Map<String, Object> pluClass = call.state.find("pluClasses", "id", product.pluClass);
        boolean modifier = pluClass != null && Boolean.TRUE.equals(pluClass.get("modifier"));
        if (modifier) {
            parent = order.line(order.modifierParent);
            if (parent == null) {
                throw new Call.Refusal(400, product.desc + " goes with an item: ring the item first.");
            }
            if (call.state.products.get(parent.productId).modifierClass != product.pluClass) {
                throw new Call.Refusal(400, product.desc + " does not go with " + parent.desc + ".");
            }
        }

        int level = till.nextPriceLevel != 0 ? till.nextPriceLevel : till.priceLevel;
        double price = product.price(level);
        String desc = product.desc;
        long shiftId = call.num("shift", 0);
        if (shiftId != 0) {
            Map<String, Object> shift = call.state.find("pluShifts", "id", shiftId);
            if (shift == null) {
                throw new Call.Refusal(400, "There is no PLU shift " + shiftId + ".");
            }
            desc = shift.get("name") + " " + desc;
            price += ((Number) shift.get("priceAdd")).doubleValue();
        }
        // A price typed on the price key waits on the device (PromptApi): the item is sent again
        // with it (RESEND) and rung at that price.
        if (till.priceOverride && !modifier) {
            if (!call.has("price")) {
                return roll(call, BackOffice.action(NextAction.Code.RESEND, null, null));
            }
            price = call.amount("price");
        }
        if (product.openDesc) {
            if (cancelled(call)) {
                return roll(call, null);
            }
            if (!call.params.containsKey("description")) {
                Map<String, Object> ask = BackOffice.action(NextAction.Code.ASK_DESCRIPTION, "Describe the " + desc, null);
                ask.put("paramName", "description");
                return roll(call, ask);
            }
            // A description left empty keeps the product's own.
            if (call.has("description")) {
                desc = call.str("description");
            }
        }
        if (product.openPrice) {
            if (cancelled(call)) {
                return roll(call, null);
            }
            if (!call.has("price")) {
                Map<String, Object> ask = BackOffice.action(NextAction.Code.ASK_MONEY, desc, "Enter the price");
                ask.put("paramName", "price");
                ask.put("min", 0.01);
                ask.put("max", 9999.99);
                // A listed price is offered as the default, to take or to type over.
                if (price > 0) {
                    ask.put("defaultValue", State.money(price));
                }
                return roll(call, ask);
            }
            price = call.amount("price");
            if (price <= 0) {
                throw new Call.Refusal(400, "Enter a price above 0.00 for " + desc + ".");
            }
        }

        State.Line line = order.add(modifier ? MODSALE : PLUSALE, desc, modifier ? parent.qty : 1, State.round(price));
        line.productId = product.id;
        line.priceLevel = level == 1 ? 0 : level;
        if (modifier) {
            line.parentId = parent.itemId;
        } else {
            order.modifierParent = product.modifierClass != 0 ? line.itemId : 0;
        }
        order.cursor = line.itemId;
        till.pluShift = 0;
        till.nextPriceLevel = 0;
        if (!modifier) {
            till.priceOverride = false;
        }

        Map<String, Object> next = null;
        if (!modifier && product.modifierClass != 0) {
            next = BackOffice.action(NextAction.Code.SHOW_MODIFIERS, null, null);
            next.put("pluClass", product.modifierClass);
        }
        return roll(call, next);
    }

    /** Key states after a PLU shift key or after a line was selected on the till roll. */
    static Object keyState(Call call) throws Call.Refusal {
        State.Till till = call.till();
        State.Order order = call.order();
        if (call.num("func", 0) == 129) {
            long shift = call.num("recordId", 0);
            if (call.state.find("pluShifts", "id", shift) == null) {
                throw new Call.Refusal(400, "There is no PLU shift " + shift + ".");
            }
            // The same shift key again clears it, another one replaces it, as the app does.
            till.pluShift = till.pluShift == shift ? 0 : (int) shift;
        }
        if (call.has("itemId")) {
            order.cursor = order.line(call.num("itemId", 0)) != null ? call.num("itemId", 0) : 0;
        } else if (call.has("itemType")) {
            order.cursor = 0;
        }
        return BackOffice.obj("keyStates", keyStates(call));
    }

    /**
     * Drops what is pending on the till: a one-item price level, a price typed on the price key,
     * the modifiers. The PLU shift stays: the app keeps it and sends it with the next item until
     * its key is pressed again.
     */
    static Object cancel(Call call) throws Call.Refusal {
        State.Till till = call.till();
        State.Order order = call.order();
        till.nextPriceLevel = 0;
        till.priceOverride = false;
        order.modifierParent = 0;
        return roll(call, null);
    }

    /** Voids a quantity of a line, asking for the reason when the seed lists void reasons. */
    static Object voidLine(Call call) throws Call.Refusal {
        State.Order order = call.order();
        State.Line line = line(call, order);
        long qty = call.num("qty", 1);
        if (qty <= 0) {
            throw new Call.Refusal(400, "Enter a quantity of 1 or more to void.");
        }
        String reason = call.str("voidReason");
        if (!call.state.list("voidReasons").isEmpty()) {
            if (reason == null) {
                Map<String, Object> ask = BackOffice.action(NextAction.Code.ASK_VOID_REASON, "Void " + line.desc,
                        "Why is it voided?");
                ask.put("paramName", "voidReason");
                return roll(call, ask);
            }
            if ("0".equals(reason)) {
                return roll(call, null);
            }
        }
        long voided = Math.min(qty, line.qty);
        if (qty >= line.qty || line.itemType != PLUSALE) {
            order.remove(line);
        } else {
            setQty(order, line, line.qty - (int) qty);
        }
        order.audit.add("Void " + voided + " x " + line.desc + (reason == null ? "" : " (" + reason + ")"));
        return roll(call, null);
    }

    static Object qty(Call call) throws Call.Refusal {
        State.Order order = call.order();
        State.Line line = line(call, order);
        if (line.itemType != PLUSALE) {
            throw new Call.Refusal(400, "Only an item's quantity can be changed.");
        }
        long qty = call.num("qty", 0);
        if (qty < 1 || qty > 999) {
            throw new Call.Refusal(400, "Enter a quantity from 1 to 999; void the line to take it off.");
        }
        setQty(order, line, (int) qty);
        order.audit.add("Quantity " + qty + " x " + line.desc);
        return roll(call, null);
    }

    /** Adds a free message under the selected line. */
    static Object message(Call call) throws Call.Refusal {
        State.Order order = call.order();
        State.Line line = line(call, order);
        String text = call.str("message");
        if (text == null) {
            throw new Call.Refusal(400, "Type the message to add.");
        }
        State.Line message = order.add(FREEMSG, text, 0, 0);
        message.parentId = line.parentId > 0 ? line.parentId : line.itemId;
        // The message goes right after its item and the item's other lines.
        order.lines.remove(message);
        order.lines.add(after(order, order.line(message.parentId)), message);
        return roll(call, null);
    }

    /** The place right after an item and the lines that hang off it. */
    static int after(State.Order order, State.Line item) {
        int at = order.lines.indexOf(item) + 1;
        while (at < order.lines.size() && order.lines.get(at).parentId == item.itemId) {
            at++;
        }
        return at;
    }

    /** Comps a quantity of an item with its modifiers; a part quantity is split off first. */
    static Object compliment(Call call) throws Call.Refusal {
        State.Order order = call.order();
        State.Line line = line(call, order);
        if (line.compliment || (line.itemType != PLUSALE && line.itemType != MODSALE)) {
            throw new Call.Refusal(400, line.desc + " cannot be comped.");
        }
        long qty = Math.min(call.num("qty", line.qty), line.qty);
        if (qty < line.qty && line.itemType == PLUSALE) {
            setQty(order, line, line.qty - (int) qty);
            State.Line comped = order.add(PLUSALE, line.desc, (int) qty, line.unitPrice);
            comped.productId = line.productId;
            comped.priceLevel = line.priceLevel;
            comped.refund = line.refund;
            // The comped part goes right after the item and the lines that hang off it.
            order.lines.remove(comped);
            order.lines.add(after(order, line), comped);
            line = comped;
        }
        comp(order, line);
        order.audit.add("Comp " + line.qty + " x " + line.desc);
        return roll(call, null);
    }

    static void comp(State.Order order, State.Line line) {
        line.compliment = true;
        for (State.Line child : order.lines) {
            if (child.parentId == line.itemId && child.itemType == MODSALE) {
                child.compliment = true;
            }
        }
    }

    static Object complimentAll(Call call) throws Call.Refusal {
        State.Order order = call.order();
        for (State.Line line : order.lines) {
            if (line.itemType == PLUSALE || line.itemType == MODSALE) {
                line.compliment = true;
            }
        }
        order.audit.add("Comp all");
        return roll(call, null);
    }

    static Object voidAll(Call call) throws Call.Refusal {
        State.Order order = call.order();
        if (order.lines.isEmpty()) {
            throw new Call.Refusal(400, "There is nothing on the order to void.");
        }
        order.audit.add("Void all: " + order.lines.size() + " lines, " + State.money(order.total()));
        order.lines.clear();
        order.cursor = 0;
        order.modifierParent = 0;
        return roll(call, null);
    }

    static Object refund(Call call) throws Call.Refusal {
        State.Order order = call.order();
        order.refundMode = call.bool("refundMode");
        return roll(call, null);
    }

    static Object tableNo(Call call) throws Call.Refusal {
        State.Order order = call.order();
        long table = call.num("tableNo", 0);
        long min = State.num(call.state.settings.get("MINTABLENO"));
        long max = State.num(call.state.settings.get("MAXTABLENO"));
        if (table != 0 && (table < min || table > max)) {
            throw new Call.Refusal(400, "Table " + table + " is not in use: tables are " + min + " to " + max + ".");
        }
        // Seating a table asks for the covers when the order has none; cancelling leaves them unset.
        if (table != 0 && order.covers == 0 && !call.params.containsKey("covers")) {
            Map<String, Object> ask = BackOffice.action(NextAction.Code.ASK_NUMBER, "Covers at table " + table, null);
            ask.put("paramName", "covers");
            ask.put("min", 1);
            ask.put("max", 99);
            return roll(call, ask);
        }
        long covers = table != 0 && !cancelled(call) ? call.num("covers", 0) : 0;
        if (covers < 0 || covers > 99) {
            throw new Call.Refusal(400, "Enter from 0 to 99 covers.");
        }
        order.tableNo = table == 0 ? null : String.valueOf(table);
        if (covers != 0) {
            order.covers = (int) covers;
        }
        return roll(call, null);
    }

    static Object covers(Call call) throws Call.Refusal {
        State.Order order = call.order();
        long covers = call.num("covers", 0);
        if (covers < 0 || covers > 99) {
            throw new Call.Refusal(400, "Enter from 0 to 99 covers.");
        }
        order.covers = (int) covers;
        return roll(call, null);
    }

    /**
     * Adds a discount or service charge from the seed: a percentage of the items (worked out
     * again as the order changes) or a fixed amount. Without an id the seed's list is offered.
     */
    static Object adjustment(Call call, String list, String param, int percentType, int amountType) throws Call.Refusal {
        State.Order order = call.order();
        long id = call.num(param, 0);
        if (order.items() == 0) {
            throw new Call.Refusal(400, "Ring the items first.");
        }
        // A key without a discount or charge of its own offers the list to choose from.
        if (id == 0) {
            List<Object> entries = new ArrayList<>();
            for (Map<String, Object> e : call.state.list(list)) {
                entries.add(BackOffice.obj("id", e.get("id"), "desc", e.get("name")));
            }
            Map<String, Object> ask = BackOffice.action(NextAction.Code.ASK_FROM_LIST,
                    "discounts".equals(list) ? "Choose a discount" : "Choose a service charge", null);
            ask.put("paramName", param);
            ask.put("listEntries", entries);
            return roll(call, ask);
        }
        Map<String, Object> entry = call.state.find(list, "id", id);
        if (entry == null) {
            throw new Call.Refusal(400, "There is no such " + ("discounts".equals(list) ? "discount" : "service charge") + ".");
        }
        String name = (String) entry.get("name");
        for (State.Line line : order.lines) {
            if (name.equals(line.desc) && (line.itemType == percentType || line.itemType == amountType)) {
                throw new Call.Refusal(400, name + " is already on the order.");
            }
        }
        boolean discount = "discounts".equals(list);
        if (entry.get("percent") != null) {
            State.Line line = order.add(percentType, name, 1, 0);
            line.percent = ((Number) entry.get("percent")).doubleValue() * (discount ? -1 : 1);
            line.refund = false;
        } else {
            double amount = ((Number) entry.get("amount")).doubleValue();
            order.add(amountType, name, 1, discount ? -amount : amount);
        }
        order.audit.add(name);
        return roll(call, null);
    }

    /** Price level keys: permanent (priceType 0) for the till, temporary (1) or shift (2) for the next item. */
    static Object priceLevel(Call call) throws Call.Refusal {
        State.Till till = call.till();
        call.server();
        long level = call.num("priceLevel", 0);
        if (call.state.find("priceLevels", "id", level) == null) {
            throw new Call.Refusal(400, "There is no price level " + level + ".");
        }
        if (call.num("priceType", 0) == 0) {
            till.priceLevel = (int) level;
            till.nextPriceLevel = 0;
        } else {
            till.nextPriceLevel = till.nextPriceLevel == level ? 0 : (int) level;
        }
        return roll(call, null);
    }

    static Object autoReceipt(Call call) throws Call.Refusal {
        State.Till till = call.till();
        call.server();
        till.autoReceipt = call.bool("autoReceipt");
        return roll(call, null);
    }

    /** Opens the cash drawer once the server confirms it. */
    static Object noSale(Call call) throws Call.Refusal {
        State.Till till = call.till();
        State.Order order = call.order();
        if (!call.has("confirmed")) {
            Map<String, Object> ask = BackOffice.action(NextAction.Code.ASK_CONFIRMATION, "No sale", "Open the cash drawer?");
            ask.put("paramName", "confirmed");
            ask.put("trueButtonLabel", "Open");
            ask.put("falseButtonLabel", "Cancel");
            return roll(call, ask);
        }
        if (!call.bool("confirmed")) {
            return roll(call, null);
        }
        till.noSales++;
        order.audit.add("No sale by " + till.server.name);
        return roll(call, BackOffice.action(NextAction.Code.MESSAGE, "No sale", "The drawer of " + till.name
                + " is open (no sale " + till.noSales + ")."));
    }
}
