/*
 * Stand-in for the back-office server: the price key, a key whose endpoint asks for a price for
 * the next item rung. The price is kept on the device (NextAction SET_NEXT_PARAM) and comes back
 * when the back office asks for the next item again (RESEND, in OrderApi.plu).
 */
package backoffice;

import java.util.Map;

import co.uk.ralvavex.swooshapp.model.NextAction;

class PromptApi {

    static void register(BackOffice backOffice) {
        backOffice.route("order/price_override", PromptApi::priceOverride);
    }

    /** Asks for the price of the next item; cancelling leaves the next item at its own price. */
    static Object priceOverride(Call call) throws Call.Refusal {
        State.Till till = call.till();
        call.server();
        if (OrderApi.cancelled(call)) {
            return OrderApi.roll(call, null);
        }
        if (!call.has("price")) {
            Map<String, Object> ask = BackOffice.action(NextAction.Code.ASK_MONEY, "Price of the next item", null);
            ask.put("paramName", "price");
            ask.put("min", 0.01);
            ask.put("max", 9999.99);
            return OrderApi.roll(call, ask);
        }
        double price = call.amount("price");
        if (price <= 0) {
            throw new Call.Refusal(400, "Enter a price above 0.00.");
        }
        till.priceOverride = true;
        Map<String, Object> keep = BackOffice.action(NextAction.Code.SET_NEXT_PARAM, null, null);
        keep.put("nextParamName", "price");
        keep.put("nextParamValue", State.money(price));
        return OrderApi.roll(call, keep);
    }
}
