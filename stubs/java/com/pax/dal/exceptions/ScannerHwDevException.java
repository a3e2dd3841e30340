/*
 * Stand-in for the payment terminal's SDK (com.pax.dal.exceptions.ScannerHwDevException), which
 * is not served: a hardware scanner device error.
 */
package com.pax.dal.exceptions;

public class ScannerHwDevException extends Exception {

    public ScannerHwDevException(String message) {
        super(message);
    }
}
