/*
 * Stand-in for the payment terminal's SDK (com.pax.dal.entity.EFontTypeExtCode), which is not
 * served: the printer's font sizes for extended (non-ASCII) characters. Only the values the app
 * uses.
 */
package com.pax.dal.entity;

public enum EFontTypeExtCode {
    FONT_16_16
}
