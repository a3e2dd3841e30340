/*
 * Stand-in for the payment terminal's SDK (com.pax.dal.entity.ScanResult), which is not served:
 * one code read by the hardware scanner.
 */
package com.pax.dal.entity;

public class ScanResult {

    private final String content;

    public ScanResult(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
