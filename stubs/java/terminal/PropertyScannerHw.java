/*
 * Stand-in for the payment terminal's hardware barcode scanner (the com.pax.dal.IScannerHw that
 * the SDK hands out on the device). The code "placed in front of it" is the value of the system
 * property till.scanner.code: read() returns it as soon as it is set (non-empty) and keeps
 * returning it while it stays set, as a code held in front of the scanner would be read again.
 * With the property unset or empty nothing is read: read() waits its whole timeout and returns
 * null, as the device does when no code is seen in time.
 */
package terminal;

import com.pax.dal.IScannerHw;
import com.pax.dal.entity.ScanResult;
import com.pax.dal.exceptions.ScannerHwDevException;

class PropertyScannerHw implements IScannerHw {

    static final String CODE_PROPERTY = "till.scanner.code";

    /** How often the scanner looks for a code while it waits. */
    private static final long POLL_MS = 100;

    private volatile boolean open;

    @Override
    public void open() {
        open = true;
    }

    @Override
    public ScanResult read(int timeoutMs) throws ScannerHwDevException {
        if (!open) {
            throw new ScannerHwDevException("Scanner is not open");
        }
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            String code = System.getProperty(CODE_PROPERTY);
            if (code != null && !code.isEmpty()) {
                return new ScanResult(code);
            }
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            try {
                Thread.sleep(Math.min(POLL_MS, left));
            } catch (InterruptedException e) {
                // Stopped while waiting: nothing read, and the caller sees the interrupt.
                Thread.currentThread().interrupt();
                return null;
            }
        }
    }
}
