/*
 * Performs one of five sync downloads, chosen by update type. loadDataFromNetwork posts a body
 * holding only the deviceId to the API URL plus a path for that type. The RestTemplate decodes the
 * reply into the matching BaseResponse subclass, which SyncListener later checks with instanceof.
 * An unknown type makes no call and returns null, which SyncListener ignores.
 */
package co.uk.ralvavex.swooshapp.api;

import android.net.Uri;

import co.uk.ralvavex.swooshapp.api.response.BaseResponse;
import co.uk.ralvavex.swooshapp.api.response.KeyboardDefaultResponse;
import co.uk.ralvavex.swooshapp.api.response.KeyboardResponse;
import co.uk.ralvavex.swooshapp.api.response.KeyboardTabResponse;
import co.uk.ralvavex.swooshapp.api.response.ProductResponse;
import co.uk.ralvavex.swooshapp.api.response.SettingResponse;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.HashMap;
import java.util.Map;

public class SyncRequest extends SpringAndroidSpiceRequest<BaseResponse> {

    /**
     * Selects both the endpoint and the response class. The same five strings are matched in
     * SyncListener, so the two classes must stay in step.
     */
    private String updateType;
    /**
     * Joined to each path with no separator, so it must end with "/". For example, "api/" +
     * "info/keyboard" gives "api/info/keyboard".
     */
    private String apiUrl;
    private String deviceId;

    public SyncRequest(String updateType, String apiUrl, String deviceId) {
        super(BaseResponse.class);
        this.updateType = updateType;
        this.apiUrl = apiUrl;
        this.deviceId = deviceId;
    }

    @Override
    public BaseResponse loadDataFromNetwork() throws Exception {

        // This single-entry map is the POST body for every update type.
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceId", this.deviceId);

        if ("keyboards".equals(updateType)) {
            // Rebuilding through Uri.Builder adds no query parameters, so the URL is the parsed
            // string as it stands.
            Uri.Builder builder = Uri.parse(apiUrl + "info/keyboard").buildUpon();
            String keyboardUrl = builder.build().toString();
            return getRestTemplate().postForObject(keyboardUrl, params, KeyboardResponse.class);
        } else if ("products".equals(updateType)) {
            Uri.Builder builder = Uri.parse(apiUrl + "info/product").buildUpon();
            String productUrl = builder.build().toString();
            return getRestTemplate().postForObject(productUrl, params, ProductResponse.class);
        } else if ("keyboardTabs".equals(updateType)) {
            Uri.Builder builder = Uri.parse(apiUrl + "info/keyboard_tab").buildUpon();
            String ktabUrl = builder.build().toString();
            return getRestTemplate().postForObject(ktabUrl, params, KeyboardTabResponse.class);
        } else if ("keyboardDefaults".equals(updateType)) {
            Uri.Builder builder = Uri.parse(apiUrl + "info/keyboard_list").buildUpon();
            String keyboardListUrl = builder.build().toString();
            return getRestTemplate().postForObject(keyboardListUrl, params, KeyboardDefaultResponse.class);
        } else if ("settings".equals(updateType)) {
            Uri.Builder builder = Uri.parse(apiUrl + "info/setting").buildUpon();
            String settingUrl = builder.build().toString();
            return getRestTemplate().postForObject(settingUrl, params, SettingResponse.class);
        }

        // Reached only for an unrecognised updateType, in which case no network call is made.
        return null;
    }

}
