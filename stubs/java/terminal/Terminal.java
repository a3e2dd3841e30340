/*
 * Stand-in for the payment terminal the app runs on (a device, not to be had here): it hands out
 * the terminal's hardware access layer (com.pax.dal.IDAL) with the stand-in printer (FilePrinter:
 * prints to a text file) and hardware scanner (PropertyScannerHw: reads the code set in a system
 * property).
 */
package terminal;

import com.pax.dal.IDAL;
import com.pax.dal.IPrinter;
import com.pax.dal.IScannerHw;

public class Terminal {

    /** One device, so the same printer and scanner on every call. */
    private static final IDAL DAL = new IDAL() {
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
    };

    public static IDAL getDal() {
        return DAL;
    }
}
