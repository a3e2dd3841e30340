/*
 * Stand-in for the payment terminal's receipt printer (the com.pax.dal.IPrinter that the SDK hands
 * out on the device). It always reports ready (status 0) and prints to a text file instead of
 * paper: the file named by the system property till.printer.out, by default
 * target/printer-out.txt (relative to the working directory, the project folder under Maven).
 *
 * As on the device, what is sent after init() is held and only printed by start(). Each print job
 * is appended to the file: text lines as sent (a line ends at "\n" or at a paper feed, step), a
 * bitmap as the line "[bitmap WIDTHxHEIGHT]", and each cutPaper call as the line "[cut]".
 * Fonts, grey level, spacing, indent, double size and invert change only how paper would look and
 * leave no mark in the file.
 */
package terminal;

import android.graphics.Bitmap;

import com.pax.dal.IPrinter;
import com.pax.dal.entity.EFontTypeAscii;
import com.pax.dal.entity.EFontTypeExtCode;
import com.pax.dal.exceptions.PrinterDevException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

class FilePrinter implements IPrinter {

    static final String OUT_PROPERTY = "till.printer.out";
    static final String DEFAULT_OUT = "target/printer-out.txt";

    /**
     * Height in dots of a text line in the 12x24 ASCII font, the one the app sets.
     */
    private static final int TEXT_LINE_DOTS = 24;

    /** Lines of the job sent since init() or the last start(), not printed yet. */
    private final StringBuilder job = new StringBuilder();
    /** Text sent for the current line, not ended yet. */
    private final StringBuilder line = new StringBuilder();
    /** Dot lines of paper the held job will use. */
    private int dotLine;

    @Override
    public synchronized void init() {
        job.setLength(0);
        line.setLength(0);
        dotLine = 0;
    }

    @Override
    public int getStatus() {
        return 0;
    }

    @Override
    public void fontSet(EFontTypeAscii asciiFontType, EFontTypeExtCode cFontType) {
    }

    @Override
    public void spaceSet(byte wordSpace, byte lineSpace) {
    }

    /**
     * charset null means the printer's default; the text is kept as the string it is.
     */
    @Override
    public synchronized void printStr(String str, String charset) {
        if (str == null) {
            return;
        }
        for (char c : str.toCharArray()) {
            if (c == '\n') {
                endLine();
            } else {
                line.append(c);
            }
        }
    }

    /**
     * Feeds the paper by b dot lines; text sent before it ends its line.
     */
    @Override
    public synchronized void step(int b) {
        if (line.length() > 0) {
            endLine();
        }
        dotLine += Math.max(b, 0);
    }

    @Override
    public synchronized void printBitmap(Bitmap bitmap) throws PrinterDevException {
        if (bitmap == null) {
            throw new PrinterDevException("No bitmap to print", null);
        }
        if (line.length() > 0) {
            endLine();
        }
        job.append("[bitmap ").append(bitmap.getWidth()).append('x').append(bitmap.getHeight()).append("]\n");
        dotLine += bitmap.getHeight();
    }

    /**
     * Prints the held job, appending it to the output file. Returns 0 (success).
     */
    @Override
    public synchronized int start() throws PrinterDevException {
        if (line.length() > 0) {
            endLine();
        }
        append(job.toString());
        job.setLength(0);
        dotLine = 0;
        return 0;
    }

    @Override
    public void leftIndent(int indent) {
    }

    @Override
    public synchronized int getDotLine() {
        return dotLine + (line.length() > 0 ? TEXT_LINE_DOTS : 0);
    }

    @Override
    public void setGray(int level) {
    }

    @Override
    public void doubleWidth(boolean isAscDouble, boolean isLocalDouble) {
    }

    @Override
    public void doubleHeight(boolean isAscDouble, boolean isLocalDouble) {
    }

    @Override
    public void invert(boolean isInvert) {
    }

    /**
     * Cuts the paper printed so far: marks the cut in the output file.
     */
    @Override
    public synchronized void cutPaper(int mode) throws PrinterDevException {
        append("[cut]\n");
    }

    /**
     * 0: this printer has a knife for full cuts only.
     */
    @Override
    public int getCutMode() {
        return 0;
    }

    private void endLine() {
        job.append(line).append('\n');
        line.setLength(0);
        dotLine += TEXT_LINE_DOTS;
    }

    private static void append(String text) throws PrinterDevException {
        if (text.isEmpty()) {
            return;
        }
        File out = new File(System.getProperty(OUT_PROPERTY, DEFAULT_OUT));
        File dir = out.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(out, true), StandardCharsets.UTF_8)) {
            writer.write(text);
        } catch (IOException e) {
            throw new PrinterDevException("Cannot print to " + out, e);
        }
    }
}
