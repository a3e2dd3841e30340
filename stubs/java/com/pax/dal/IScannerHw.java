/*
 * Stand-in for the payment terminal's SDK (com.pax.dal.IScannerHw), which is not served: the
 * device's hardware barcode scanner. Only the members the app calls (scanner/AppScanner). The
 * stand-in scanner is terminal.PropertyScannerHw.
 */
package com.pax.dal;

import com.pax.dal.entity.ScanResult;
import com.pax.dal.exceptions.ScannerHwDevException;

public interface IScannerHw {

    void open() throws ScannerHwDevException;

    /**
     * Waits up to timeoutMs for a code and returns it, or null when none was read in that time.
     */
    ScanResult read(int timeoutMs) throws ScannerHwDevException;
}
