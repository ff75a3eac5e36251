/*
 * Starts a photo capture on tap, passing null, null and the host fragment as the three takePicture
 * callbacks.
 */
package app.symptoms;

import android.view.View;

class CameraClickListener implements View.OnClickListener {
    final CameraFragment host;

    CameraClickListener(CameraFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        this.host.camera.takePicture(null, null, this.host);
    }
}
