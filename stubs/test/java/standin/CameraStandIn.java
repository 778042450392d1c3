// Stand-in for the device camera (android.hardware.Camera) under Robolectric: a picture taken is
// the JPEG file named by the system property "ace.camera.picture" (Robolectric's own camera
// shadow, used when the property is unset, delivers an empty picture).
package standin;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {
    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        String file = System.getProperty("ace.camera.picture");
        if (file == null) {
            super.takePicture(shutter, raw, jpeg);
            return;
        }
        // With the property set, raw is never called; Android's camera calls it too, with null
        // data when there is no buffer.
        if (shutter != null) {
            shutter.onShutter();
        }
        try {
            jpeg.onPictureTaken(Files.readAllBytes(Paths.get(file)), camera);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
