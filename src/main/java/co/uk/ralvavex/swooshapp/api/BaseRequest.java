/*
 * Base class for API requests that post a params map. It holds the context, a call type and the
 * params that subclasses fill in and send. storeApiCall persists the request as a "pending" row in
 * the local database and returns that row's id.
 */
package co.uk.ralvavex.swooshapp.api;

import android.content.Context;

import co.uk.ralvavex.swooshapp.db.SQLiteDAO;
import co.uk.ralvavex.swooshapp.model.ApiCall;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.IOException;
import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;

public abstract class BaseRequest<RESULT> extends SpringAndroidSpiceRequest<RESULT> {

    protected Context context;
    protected String callType = "";
    /**
     * Starts as an empty map, so subclasses created without caller params can still call putAll on
     * it.
     */
    protected HashMap<String, Object> apiParams = new HashMap<>();

    public BaseRequest(Class<RESULT> clazz) {

        super(clazz);

    }

    public long storeApiCall() {

        // Stays -1 when JSON serialization fails, which the listener's apiCallId check treats as
        // "not stored".
        long apiCallId = -1;

        // Records the concrete class's simple name, for example "BookingInfoRequest", so the
        // stored row identifies which request type it came from.
        ApiCall apiCall = new ApiCall(this.getClass().getSimpleName(), this.apiParams, this.callType);

        SQLiteDAO db = new SQLiteDAO(context);

        ObjectMapper mapper = new ObjectMapper();

        try {

            // Jackson serializes the params to a JSON string, and the row is stored with status
            // "pending".
            apiCallId = db.addApiCall(apiCall.getRequestClass(),
                    mapper.writeValueAsString(apiCall.getApiParams()),
                    apiCall.getCallType(),
                    "pending");

        } catch (IOException e) {

            e.printStackTrace();

        }

        // Reached after the catch as well, so the database is closed when serialization fails.
        db.close();

        return apiCallId;
    }

}
