/*
 * Stand-in for the payment terminal's SDK entry point (com.pax.neptunelite.api.NeptuneLiteUser),
 * which is not served: it hands out the device's hardware access layer (com.pax.dal.IDAL). Here
 * that layer has the stand-in printer (FilePrinter: prints to a text file) and hardware scanner
 * (PropertyScannerHw: reads the code set in a system property).
 */
package com.pax.neptunelite.api;

import android.content.Context;

import com.pax.dal.IDAL;
import com.pax.dal.IPrinter;
import com.pax.dal.IScannerHw;

public class NeptuneLiteUser {

    private static NeptuneLiteUser instance;
    private IDAL dal;

    private NeptuneLiteUser() {
    }

    public static synchronized NeptuneLiteUser getInstance() {
        if (instance == null) {
            instance = new NeptuneLiteUser();
        }
        return instance;
    }

    /**
     * One device, so the same printer and scanner on every call.
     */
    public synchronized IDAL getDal(Context context) throws Exception {
        if (dal == null) {
            dal = new Dal();
        }
        return dal;
    }

    private static final class Dal implements IDAL {
        private final IPrinter printer = new FilePrinter();
        private final IScannerHw scannerHw = new PropertyScannerHw();

        @Override
        public IPrinter getPrinter() {
            return printer;
        }

        @Override
        public IScannerHw getScannerHw() {
            return scannerHw;
        }
    }
}
