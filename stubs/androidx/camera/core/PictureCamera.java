/*
 * Stand-in for a device camera, used by the ProcessCameraProvider stand-in (stubs/androidx/camera/
 * lifecycle): there is no camera on the host, so each frame is the picture file that the run names
 * in the system property "camera.picture" (none named: no frames), as a YUV_420_888 image whose
 * luminance is the picture's (under Robolectric, its NATIVE graphics mode decodes the picture's
 * pixels; the legacy mode gives blank ones). Frames go every FRAME_MILLIS, while started, to the use case's own
 * CameraX analyzer, which drops or keeps them by its backpressure strategy and calls the app's
 * analyzer on the app's executor. It sits in CameraX's package to reach that analyzer, which
 * CameraX would set up when it builds the use case's pipeline for a camera.
 */
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.media.Image;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import androidx.camera.core.impl.ImageReaderProxy;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.Executor;

public final class PictureCamera implements ImageReaderProxy {

    public static final String PICTURE_PROPERTY = "camera.picture";
    private static final long FRAME_MILLIS = 100;

    private final ImageAnalysis analysis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable nextFrame = this::deliverFrame;
    private Image pending;

    public PictureCamera(ImageAnalysis analysis) {
        this.analysis = analysis;
    }

    /** Starts the frames (on the main thread). */
    public void start() {
        if (analysis.mImageAnalysisAbstractAnalyzer == null) {
            // what CameraX does when it builds the use case's pipeline for a camera (a private step)
            try {
                Method recreate = ImageAnalysis.class.getDeclaredMethod("recreateImageAnalysisAbstractAnalyzer");
                recreate.setAccessible(true);
                recreate.invoke(analysis);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        analysis.mImageAnalysisAbstractAnalyzer.attach();
        handler.postDelayed(nextFrame, FRAME_MILLIS);
    }

    /** Stops the frames (on the main thread). */
    public void stop() {
        handler.removeCallbacks(nextFrame);
        analysis.mImageAnalysisAbstractAnalyzer.detach();
    }

    private void deliverFrame() {
        String path = System.getProperty(PICTURE_PROPERTY);
        Bitmap picture = null;
        if (path != null) {
            try (InputStream in = new FileInputStream(path)) {
                picture = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                // no picture: the camera sees nothing
            }
        }
        if (picture != null) {
            pending = new Frame(picture);
            analysis.mImageAnalysisAbstractAnalyzer.onImageAvailable(this);
        }
        handler.postDelayed(nextFrame, FRAME_MILLIS);
    }

    @Override
    public ImageProxy acquireLatestImage() {
        Image image = pending;
        pending = null;
        return image == null ? null : new AndroidImageProxy(image);
    }

    @Override
    public ImageProxy acquireNextImage() {
        return acquireLatestImage();
    }

    @Override
    public void close() {
    }

    @Override
    public int getHeight() {
        return pending == null ? 0 : pending.getHeight();
    }

    @Override
    public int getWidth() {
        return pending == null ? 0 : pending.getWidth();
    }

    @Override
    public int getImageFormat() {
        return ImageFormat.YUV_420_888;
    }

    @Override
    public int getMaxImages() {
        return 1;
    }

    @Override
    public Surface getSurface() {
        return null;
    }

    @Override
    public void setOnImageAvailableListener(OnImageAvailableListener listener, Executor executor) {
    }

    @Override
    public void clearOnImageAvailableListener() {
    }

    /** A YUV_420_888 frame: the picture's luminance, no colour (U and V at their midpoint). */
    private static final class Frame extends Image {

        private final int width;
        private final int height;
        private final long timestamp = System.nanoTime();
        private final Plane[] planes;

        Frame(Bitmap picture) {
            width = picture.getWidth();
            height = picture.getHeight();
            int[] argb = new int[width * height];
            picture.getPixels(argb, 0, width, 0, 0, width, height);
            byte[] y = new byte[width * height];
            for (int i = 0; i < argb.length; i++) {
                int c = argb[i];
                y[i] = (byte) ((((c >> 16) & 0xff) * 299 + ((c >> 8) & 0xff) * 587 + (c & 0xff) * 114) / 1000);
            }
            int cw = (width + 1) / 2;
            byte[] chroma = new byte[cw * ((height + 1) / 2)];
            Arrays.fill(chroma, (byte) 128);
            planes = new Plane[] {new FramePlane(y, width, 1), new FramePlane(chroma, cw, 1), new FramePlane(chroma.clone(), cw, 1)};
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return planes;
        }

        @Override
        public void close() {
        }
    }

    private static final class FramePlane extends Image.Plane {

        private final ByteBuffer buffer;
        private final int rowStride;
        private final int pixelStride;

        FramePlane(byte[] data, int rowStride, int pixelStride) {
            this.buffer = ByteBuffer.wrap(data);
            this.rowStride = rowStride;
            this.pixelStride = pixelStride;
        }

        @Override
        public int getRowStride() {
            return rowStride;
        }

        @Override
        public int getPixelStride() {
            return pixelStride;
        }

        @Override
        public ByteBuffer getBuffer() {
            return buffer;
        }
    }
}
