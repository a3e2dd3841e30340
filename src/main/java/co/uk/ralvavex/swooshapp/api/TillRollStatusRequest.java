/*
 * One request class covers many order and payment operations. In loadDataFromNetwork, callType
 * picks the endpoint path, the caller's parameters are merged with MyHelper's generic ones, and
 * the map is posted, with the reply decoded as a TillRollStatus. Most types append to "order/", a
 * few replace the whole path, and an unknown type leaves the path empty, so the post goes to the
 * bare API URL.
 */
package co.uk.ralvavex.swooshapp.api;

import android.content.Context;
import android.net.Uri;

import co.uk.ralvavex.swooshapp.MyHelper;
import co.uk.ralvavex.swooshapp.api.response.TillRollStatus;

import com.octo.android.robospice.retry.DefaultRetryPolicy;

import java.util.HashMap;

/**
 * TillRollStatusRequest: we call this request with the URI corresponding to the operation we want to perform
 * Most of these generic requests do the same thing and require the same parameters, so we can keep it generic
 */
public class TillRollStatusRequest extends BaseRequest<TillRollStatus> {

    public TillRollStatusRequest(HashMap<String, Object> apiParams, String callType, Context context) {
        super(TillRollStatus.class);
        this.apiParams = apiParams;
        this.callType = callType;
        this.context = context;
        setRetryPolicy(new DefaultRetryPolicy(MyHelper.RETRIES_COUNT,
                DefaultRetryPolicy.DEFAULT_DELAY_BEFORE_RETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public TillRollStatus loadDataFromNetwork() throws Exception {

        // The prefix kept by every branch that uses +=. Branches that use = discard it.
        String tillRollController = "order/";

        String apiUrl = MyHelper.getApiUrl(context);

        if ("plu".equals(callType)) {
            tillRollController += "plu";
        } else if ("qty".equals(callType)) {
            tillRollController += "qty";
        } else if ("freemsg".equals(callType)) {
            // Several endpoint names differ from their callType, for example freemsg posts to
            // order/message and comp_item to order/compliment. Check this table when adding a
            // type.
            tillRollController += "message";
        } else if ("void".equals(callType)) {
            tillRollController += "void";
        } else if ("new_tab".equals(callType) || "recall_tab".equals(callType)) {
            tillRollController += "set_tab";
        } else if ("tblno".equals(callType)) {
            tillRollController += "table_no";
        } else if ("covers".equals(callType)) {
            tillRollController += "covers";
        } else if ("item_xfer".equals(callType)) {
            tillRollController += "item_xfer";
        } else if ("discount".equals(callType)) {
            tillRollController += "discount";
        } else if ("service_charge".equals(callType)) {
            tillRollController += "service_charge";
        } else if ("comp_item".equals(callType)) {
            tillRollController += "compliment";
        } else if ("attach_booking".equals(callType)) {
            tillRollController += "attach_booking";
        } else if ("detach_booking".equals(callType)) {
            tillRollController += "detach_booking";
        } else if ("all_comp".equals(callType)) {
            tillRollController += "compliment_all";
        } else if ("refund_mode".equals(callType)) {
            tillRollController += "refund";
        } else if ("cancel_payment".equals(callType)) {
            // Assignment replaces the prefix, so cancel_payment gives "pay/cancel" and not
            // "order/pay/cancel".
            tillRollController = "pay/cancel";
        } else if ("cancel".equals(callType)) {
            // Written as a full path, which gives the same "order/cancel" that appending would.
            tillRollController = "order/cancel";
        } else if ("print_groups".equals(callType)) {
            tillRollController = "order/print_group";
        } else if ("item_xfer_list".equals(callType)) {
            tillRollController = "order/item_xfer_list";
        } else if ("gratuity".equals(callType)) {
            tillRollController = "order/gratuity_enter";
        } else {
            // Any unmatched type, for example "foo", gives an empty path, so the parameters are
            // posted to apiUrl itself.
            tillRollController = "";
        }

        Uri.Builder builder = Uri.parse(apiUrl + tillRollController).buildUpon();

        // Merged into the caller's map in place. Generic parameters overwrite caller entries that
        // have the same key.
        apiParams.putAll(MyHelper.getGenericApiParams(this.context));

        String url = builder.build().toString();
        return getRestTemplate().postForObject(url, apiParams, TillRollStatus.class);
    }

}
