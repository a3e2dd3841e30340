/*
 * Stand-in for CameraX's androidx.camera.view.PreviewView (camera-view is not served), with only
 * the members CameraScanActivity and its layout use: the view the camera preview is shown in. No
 * picture is drawn here, so it stays black; setting a controller gives its camera the preview it
 * needs to open (see CameraController).
 */
package androidx.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class PreviewView extends FrameLayout {

    private CameraController controller;

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setController(CameraController controller) {
        if (this.controller != null && this.controller != controller) {
            this.controller.attachPreview(false);
        }
        this.controller = controller;
        if (controller != null) {
            controller.attachPreview(true);
        }
    }
}
