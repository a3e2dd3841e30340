/*
 * Stand-in for the payment terminal's SDK (com.pax.dal.IPrinter), which is not served: the
 * device's receipt printer. Only the members the app calls (printer/AppPrinter). The stand-in
 * printer is terminal.FilePrinter: it prints to a text file.
 */
package com.pax.dal;

import android.graphics.Bitmap;

import com.pax.dal.entity.EFontTypeAscii;
import com.pax.dal.entity.EFontTypeExtCode;
import com.pax.dal.exceptions.PrinterDevException;

public interface IPrinter {

    void init() throws PrinterDevException;

    int getStatus() throws PrinterDevException;

    void fontSet(EFontTypeAscii asciiFontType, EFontTypeExtCode cFontType) throws PrinterDevException;

    void spaceSet(byte wordSpace, byte lineSpace) throws PrinterDevException;

    void printStr(String str, String charset) throws PrinterDevException;

    void step(int b) throws PrinterDevException;

    void printBitmap(Bitmap bitmap) throws PrinterDevException;

    int start() throws PrinterDevException;

    void leftIndent(int indent) throws PrinterDevException;

    int getDotLine() throws PrinterDevException;

    void setGray(int level) throws PrinterDevException;

    void doubleWidth(boolean isAscDouble, boolean isLocalDouble) throws PrinterDevException;

    void doubleHeight(boolean isAscDouble, boolean isLocalDouble) throws PrinterDevException;

    void invert(boolean isInvert) throws PrinterDevException;

    void cutPaper(int mode) throws PrinterDevException;

    int getCutMode() throws PrinterDevException;
}
