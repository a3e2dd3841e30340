/*
 * Chooses which installed payment app to use. It builds each candidate from the same args and asks
 * the PackageManager whether any activity can handle that candidate's intent.
 */
package co.uk.ralvavex.swooshapp.paymentproviders;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PaymentProviderFactory {
    public static PaymentProvider resolve(Context context, HashMap<String, String> args) {
        List<PaymentProvider> providers = new ArrayList<>();
        providers.add(new EvoPaymentProvider(args));
        providers.add(new DojoPaymentProvider(args));

        // Pick the first provider whose payment app can handle its intent
        PackageManager packageManager = context.getPackageManager();
        // List order sets priority, so Evo wins when both apps are installed. If neither matches,
        // the result is null and callers must handle that.
        for(PaymentProvider p : providers) {
            if(!packageManager.queryIntentActivities(p.getIntent(), 0).isEmpty()) {
                return p;
            }
        }

        return null;
    }
}
