/*
 * Stand-in for CameraX's androidx.camera.mlkit.vision.MlKitAnalyzer (camera-mlkit-vision is not
 * served), with only the members CameraScanActivity uses. The real analyzer runs each ML Kit
 * detector on a camera frame; ML Kit's barcode decoder is native Android code that cannot run on
 * this JVM, so here the frame is the code in front of the camera (see
 * androidx.camera.view.CameraController) and a barcode scanner detects it as one QR code, built
 * with ML Kit's own Barcode class. With no code in view a barcode scanner finds an empty list.
 * Other kinds of detector give no value. The barcodes carry no position, so the target coordinate
 * system changes nothing. The consumer gets the Result on the executor given.
 */
package androidx.camera.mlkit.vision;

import android.graphics.Point;
import android.graphics.Rect;

import androidx.core.util.Consumer;

import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;
import com.google.mlkit.vision.interfaces.Detector;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class MlKitAnalyzer {

    private final List<Detector<?>> detectors;
    private final Executor executor;
    private final Consumer<Result> consumer;

    public MlKitAnalyzer(List<Detector<?>> detectors, int targetCoordinateSystem, Executor executor,
                         Consumer<Result> consumer) {
        this.detectors = new ArrayList<>(detectors);
        this.executor = executor;
        this.consumer = consumer;
    }

    /**
     * Analyses one camera frame in which codeInView is in front of the camera (null or empty:
     * no code).
     */
    public void analyze(String codeInView) {
        Map<Detector<?>, Object> values = new HashMap<>();
        for (Detector<?> detector : detectors) {
            if (detector.getDetectorType() == Detector.TYPE_BARCODE_SCANNING) {
                values.put(detector, codeInView == null || codeInView.isEmpty()
                        ? Collections.<Barcode>emptyList()
                        : Collections.singletonList(qrCode(codeInView)));
            }
        }
        Result result = new Result(values);
        executor.execute(() -> consumer.accept(result));
    }

    private static Barcode qrCode(String value) {
        return new Barcode(new BarcodeSource() {
            public int getFormat() { return Barcode.FORMAT_QR_CODE; }
            public int getValueType() { return Barcode.TYPE_TEXT; }
            public Rect getBoundingBox() { return null; }
            public Barcode.CalendarEvent getCalendarEvent() { return null; }
            public Barcode.ContactInfo getContactInfo() { return null; }
            public Barcode.DriverLicense getDriverLicense() { return null; }
            public Barcode.Email getEmail() { return null; }
            public Barcode.GeoPoint getGeoPoint() { return null; }
            public Barcode.Phone getPhone() { return null; }
            public Barcode.Sms getSms() { return null; }
            public Barcode.UrlBookmark getUrl() { return null; }
            public Barcode.WiFi getWifi() { return null; }
            public String getDisplayValue() { return value; }
            public String getRawValue() { return value; }
            public byte[] getRawBytes() { return value.getBytes(StandardCharsets.UTF_8); }
            public Point[] getCornerPoints() { return null; }
        });
    }

    /**
     * What the detectors found in one frame.
     */
    public static final class Result {

        private final Map<Detector<?>, Object> values;

        private Result(Map<Detector<?>, Object> values) {
            this.values = values;
        }

        /**
         * The value the detector found, such as the list of barcodes of a barcode scanner; null
         * when it gave none.
         */
        @SuppressWarnings("unchecked")
        public <T> T getValue(Detector<T> detector) {
            return (T) values.get(detector);
        }
    }
}
