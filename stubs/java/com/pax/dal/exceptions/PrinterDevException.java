/*
 * Stand-in for the payment terminal's SDK (com.pax.dal.exceptions.PrinterDevException), which is
 * not served: a printer device error.
 */
package com.pax.dal.exceptions;

public class PrinterDevException extends Exception {

    public PrinterDevException(String message, Throwable cause) {
        super(message, cause);
    }
}
