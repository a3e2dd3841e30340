/*
 * Stand-in for CameraX's androidx.camera.view.CameraController (camera-view is not served), with
 * only the members CameraScanActivity uses. The camera films whatever is in front of it, and the
 * code "placed in front of it" is the value of the system property till.camera.code (unset or
 * empty: no code in view).
 *
 * As with CameraX, the camera is open only while the controller has a PreviewView to show on and
 * its lifecycle (LifecycleCameraController) is at least STARTED. While it is open it takes a frame
 * every FRAME_MS and hands it to the image analysis analyzer on the analyzer's executor. The real
 * setImageAnalysisAnalyzer takes any androidx.camera.core.ImageAnalysis.Analyzer; camera-core is
 * not on the class path, so here it takes the one analyzer the app uses, MlKitAnalyzer.
 */
package androidx.camera.view;

import android.content.Context;

import androidx.camera.mlkit.vision.MlKitAnalyzer;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class CameraController {

    /** Results in the coordinates of the PreviewView, as CameraX's value. */
    public static final int COORDINATE_SYSTEM_VIEW_REFERENCED = 1;

    static final String CODE_PROPERTY = "till.camera.code";
    private static final long FRAME_MS = 100;

    private volatile Executor analysisExecutor;
    private volatile MlKitAnalyzer analysisAnalyzer;
    private boolean previewAttached;
    /** Takes the frames; non-null while the camera is open. */
    private ScheduledExecutorService camera;

    CameraController(Context context) {
    }

    public void setImageAnalysisAnalyzer(Executor executor, MlKitAnalyzer analyzer) {
        analysisExecutor = executor;
        analysisAnalyzer = analyzer;
        updateCamera();
    }

    /**
     * Whether the lifecycle the controller is bound to lets the camera run.
     */
    abstract boolean isLifecycleActive();

    /**
     * Called by PreviewView.setController.
     */
    void attachPreview(boolean attached) {
        previewAttached = attached;
        updateCamera();
    }

    /**
     * Opens or closes the camera to match the preview, the lifecycle and the analyzer.
     */
    synchronized void updateCamera() {
        boolean open = previewAttached && isLifecycleActive() && analysisAnalyzer != null;
        if (open && camera == null) {
            camera = Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread thread = new Thread(runnable, "camera");
                thread.setDaemon(true);
                return thread;
            });
            camera.scheduleWithFixedDelay(this::takeFrame, 0, FRAME_MS, TimeUnit.MILLISECONDS);
        } else if (!open && camera != null) {
            camera.shutdownNow();
            camera = null;
        }
    }

    private void takeFrame() {
        MlKitAnalyzer analyzer = analysisAnalyzer;
        Executor executor = analysisExecutor;
        if (analyzer == null || executor == null) {
            return;
        }
        String codeInView = System.getProperty(CODE_PROPERTY);
        try {
            executor.execute(() -> analyzer.analyze(codeInView));
        } catch (RejectedExecutionException e) {
            // The app has shut its analysis executor down: the frame is dropped.
        }
    }
}
