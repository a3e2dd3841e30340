/*
 * Opens a camera preview, runs an ML Kit barcode scanner limited to QR codes on the analysis
 * frames, and returns the first accepted code's raw value to the caller as the "code" extra with
 * RESULT_OK before finishing. Frames are analysed on a single-thread executor created in onCreate.
 * The result is posted to the main looper, where the controller is unbound and the result is set.
 * The executor and the scanner are released in onDestroy.
 */
package co.uk.ralvavex.swooshapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.mlkit.vision.MlKitAnalyzer;
import androidx.camera.view.CameraController;
import androidx.camera.view.LifecycleCameraController;
import androidx.camera.view.PreviewView;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.interfaces.Detector;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraScanActivity extends AppCompatActivity {
    PreviewView previewView;
    /**
     * Lets only one result through: frames can still arrive after the first hit until the posted
     * unbind runs, so later matches return early. It is read and written only inside the analyzer
     * callback.
     */
    Boolean barcodeFound = false;
    private BarcodeScanner barcodeScanner;
    private ExecutorService cameraExecutor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_scan);

        previewView = findViewById(R.id.viewFinder);
        cameraExecutor = Executors.newSingleThreadExecutor();

        startCamera();
    }

    private void startCamera() {
        LifecycleCameraController controller = new LifecycleCameraController(this);
        // Only QR codes are requested, so other barcode formats in view are never reported.
        barcodeScanner = BarcodeScanning.getClient(new BarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_QR_CODE).build());
        List<Detector<?>> barcodeDetectors = new ArrayList<>();
        barcodeDetectors.add(barcodeScanner);
        // The same single-thread executor runs both the analysis and the MlKitAnalyzer consumer,
        // so callbacks never overlap and the barcodeFound check needs no locking.
        controller.setImageAnalysisAnalyzer(cameraExecutor, new MlKitAnalyzer(barcodeDetectors, CameraController.COORDINATE_SYSTEM_VIEW_REFERENCED, cameraExecutor, result -> {
            // A frame counts only when it holds exactly one QR code. With two codes in view,
            // nothing is returned until only one is visible.
            if (result.getValue(barcodeScanner).size() == 1) {
                Barcode barcode = result.getValue(barcodeScanner).get(0);
                if (barcodeFound) {
                    return;
                }
                barcodeFound = true;
                new Handler(Looper.getMainLooper()).post(() -> {
                    controller.unbind();
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("code", barcode.getRawValue());
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                });
            }
        }));

        // Binding to this activity's lifecycle lets the camera open and close with the screen,
        // without explicit start or stop calls.
        controller.bindToLifecycle(this);
        previewView.setController(controller);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The analysis thread and the detector are released with the screen.
        cameraExecutor.shutdown();
        barcodeScanner.close();
    }
}
