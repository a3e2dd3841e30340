/*
 * Stand-in for the payment terminal's SDK (com.pax.dal.IDAL), which is not served: the device's
 * hardware access layer. Only the members the app calls. The instance comes from
 * terminal.Terminal.getDal.
 */
package com.pax.dal;

public interface IDAL {

    IPrinter getPrinter();

    IScannerHw getScannerHw();
}
