/*
 * Stand-in for the payment terminal's SDK (com.pax.dal.entity.EFontTypeAscii), which is not
 * served: the printer's ASCII font sizes (width_height in dots). Only the values the app uses.
 */
package com.pax.dal.entity;

public enum EFontTypeAscii {
    FONT_12_24
}
