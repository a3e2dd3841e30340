/*
 * Registers this device for a till. loadDataFromNetwork posts tillId, registerCode and
 * lastDeRegisterTime, taken from a SystemRegisterParams, to system/register and decodes the reply
 * as a SystemRegister. SystemRegisterRequestListener then stores the deviceId from that reply.
 * Retries use the same count, delay and backoff settings as the other requests.
 */
package co.uk.ralvavex.swooshapp.api;

import android.net.Uri;

import co.uk.ralvavex.swooshapp.MyHelper;
import co.uk.ralvavex.swooshapp.api.params.SystemRegisterParams;
import co.uk.ralvavex.swooshapp.model.SystemRegister;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.retry.DefaultRetryPolicy;

import java.util.HashMap;
import java.util.Map;

public class SystemRegisterRequest extends SpringAndroidSpiceRequest<SystemRegister> {

    private String apiUrl;
    /**
     * Only the reference is kept. Its getters are called when the request runs, not at
     * construction.
     */
    private SystemRegisterParams registerParams;

    public SystemRegisterRequest(SystemRegisterParams registerParams, String apiUrl) {
        super(SystemRegister.class);
        this.registerParams = registerParams;
        this.apiUrl = apiUrl;
        setRetryPolicy(new DefaultRetryPolicy(MyHelper.RETRIES_COUNT,
                DefaultRetryPolicy.DEFAULT_DELAY_BEFORE_RETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public SystemRegister loadDataFromNetwork() throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();

        Uri.Builder builder = Uri.parse(apiUrl + "system/register").buildUpon();

        // Each value is read from registerParams at send time, so the body carries the state the
        // params object has at that moment.
        params.put("tillId", this.registerParams.getTillId());
        params.put("registerCode", this.registerParams.getRegisterCode());
        params.put("lastDeRegisterTime", this.registerParams.getLastDeRegisterTime());

        String url = builder.build().toString();
        return getRestTemplate().postForObject(url, params, SystemRegister.class);
    }
}
