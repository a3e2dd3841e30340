/*
 * Singleton wrapper over the device printer from MyApplication's DAL. Most methods forward one
 * call, catch PrinterDevException, print the stack trace and pass the message to logError, so
 * failures do not reach callers. Some calls instead turn outcomes into readable text. A print job
 * sets fonts and spacing, adds text or bitmaps and then calls start. The exceptions are init and
 * getStatus, which let the exception propagate.
 */
package co.uk.ralvavex.swooshapp.printer;

import android.graphics.Bitmap;

import co.uk.ralvavex.swooshapp.MyApplication;

import com.pax.dal.IPrinter;
import com.pax.dal.entity.EFontTypeAscii;
import com.pax.dal.entity.EFontTypeExtCode;
import com.pax.dal.exceptions.PrinterDevException;

public class AppPrinter {

    /**
     * The printer handle is fetched once, when the single instance is created, and reused for
     * every call.
     */
    private final IPrinter printer;
    private static AppPrinter appPrinter;

    private AppPrinter(){
        printer = MyApplication.getDal().getPrinter();
    }

    /**
     * The instance is created on the first call and then returned unchanged, so every caller
     * shares one printer handle and its settings.
     */
    public static AppPrinter getInstance() {
        if(appPrinter == null){
            appPrinter = new AppPrinter();
        }
        return appPrinter;
    }

    /**
     * Unlike the wrappers below, this method rethrows device errors, so callers must handle
     * failures during initialisation.
     */
    public void init() throws PrinterDevException {
        printer.init();
    }

    public int getStatus() throws PrinterDevException {
        return this.printer.getStatus();
    }

    public void fontSet(EFontTypeAscii eAscFontType, EFontTypeExtCode eExtCodeFontType){
        try {
            this.printer.fontSet(eAscFontType, eExtCodeFontType);
            logPrintMessage("fontSet");
        } catch (PrinterDevException e) {
            e.printStackTrace();
            logError("fontSet", e.toString());
        }
    }

    public void spaceSet(byte wordSpace, byte lineSpace){
        try {
            this.printer.spaceSet(wordSpace, lineSpace);
            logPrintMessage("spaceSet");
        } catch (PrinterDevException e) {
            e.printStackTrace();
            logError("spaceSet", e.toString());
        }
    }

    public void printStr(String str, String encoding){
        try {
            this.printer.printStr(str, encoding);
            logPrintMessage("printStr");
        } catch (PrinterDevException e) {
            e.printStackTrace();
            logError("printStr", e.toString());
        }
    }

    /**
     * Success and failure are logged under the tag "setStep", not "step".
     */
    public void step(int nLength){
        try {
            this.printer.step(nLength);
            logPrintMessage("setStep");
        } catch (PrinterDevException e) {
            e.printStackTrace();
            logError("setStep", e.toString());
        }
    }

    public void printBitmap(Bitmap data){
        try {
            this.printer.printBitmap(data);
            logPrintMessage("printBitmap");
        } catch (PrinterDevException e) {
            e.printStackTrace();
            logError("printBitmap", e.toString());
        }

    }

    /**
     * Returns the message for the device's status code, for example 4 gives "Out of paper ". An
     * exception yields "", which is also what an unrecognised code gives, so an empty string
     * cannot tell the two apart.
     */
    public String start(){
        try {
            int result =  this.printer.start();
            logPrintMessage("start");
            return statusCode2Str(result);

        } catch (PrinterDevException e) {
            e.printStackTrace();
            logError("start", e.toString());
            return "";

        }
    }

    public void logError(String tag, String message){
    }

    public void logPrintMessage(String tag){
    }


    /**
     * Most messages end with a trailing space and code 252's also starts with one, so exact
     * comparisons must include those spaces. Unlisted codes map to "".
     */
    public String statusCode2Str(int nStatusCode) {
        switch (nStatusCode) {
            case 0:
                return "Success ";
            case 1:
                return "Printer is busy ";
            case 4:
                return "Out of paper ";
            case 2:
                return "The format of print data packet error ";
            case 8:
                return "Printer malfunctions ";
            case 9:
                return "Printer over heats ";
            case 240:
                return "Printer voltage is too low";
            case 252:
                return " The printer has not installed font library ";
            case 254:
                return "Data package is too long ";
            case 3:
                return "Printing is unfinished ";
        }
        return "";
    }

    /**
     * Forwards to the device's leftIndent call; only the wrapper's name differs.
     */
    public void leftIndents(short nDistance){
        try {
            this.printer.leftIndent(nDistance);
            logPrintMessage("leftIndent");
        } catch (PrinterDevException e) {
            e.printStackTrace();
            logError("leftIndent", e.toString());
        }
    }

    /**
     * A device exception makes this return -2 instead of a dot-line value.
     */
    public int getDotLine(){
        try {
            int dotLine= this.printer.getDotLine();
            logPrintMessage("getDotLine");
            return dotLine;
        } catch (PrinterDevException e) {
            e.printStackTrace();
            logError("getDotLine", e.toString());
            return  -2;
        }
    }

    public void setGray(int nLevel){
        try {
            this.printer.setGray(nLevel);
            logPrintMessage("setGray");
        } catch (PrinterDevException e) {
            e.printStackTrace();
            logError("setGray", e.toString());
        }
    }

    public void setDoubleWidth(boolean enable, boolean pFlagWide){
        try {
            this.printer.doubleWidth(enable, pFlagWide);
            logPrintMessage("doubleWidth");
        } catch (PrinterDevException e) {
            e.printStackTrace();
            logError("doubleWidth", e.toString());
        }
    }

    public void setDoubleHeight(boolean enable, boolean pFlagHigh){
        try {
            this.printer.doubleHeight(enable, pFlagHigh);
            logPrintMessage("doubleHeight");
        } catch (PrinterDevException e) {
            e.printStackTrace();
            logError("doubleHeight", e.toString());
        }
    }

    public void setInvert(boolean enable){
        try {
            this.printer.invert(enable);
            logPrintMessage("setInvert");
        } catch (PrinterDevException e) {
            e.printStackTrace();
            logError("setInvert", e.toString());
        }
    }

    /**
     * Returns fixed success text or the exception's text, so the caller gets a message either way
     * instead of an exception.
     */
    public String cutPaper(int mode){
        try {
            this.printer.cutPaper(mode);
            logPrintMessage("cutPaper");
            return "cut paper successful";
        } catch (PrinterDevException e) {
            e.printStackTrace();
            logError("cutPaper", e.toString());
            return e.toString();
        }
    }

    /**
     * The device's mode from -1 to 2 becomes a description, and any other value gives "". On an
     * exception the exception's own text comes back, so the result mixes descriptions with error
     * messages.
     */
    public String getCutMode(){
        try {
            int cutMode = this.printer.getCutMode();
            logPrintMessage("getCutMode");
            String description = "";
            switch (cutMode) {
                case -1:
                    description = "No cutting knife,not support";
                    break;
                case 0:
                    description = "Only support full paper cut";
                    break;
                case 1:
                    description = "Only support partial paper cutting ";
                    break;
                case 2:
                    description = "support partial paper and full paper cutting ";
                    break;
            }
            return description;
        } catch (PrinterDevException e) {
            e.printStackTrace();
            logError("getCutMode", e.toString());
            return e.toString();
        }
    }

}
