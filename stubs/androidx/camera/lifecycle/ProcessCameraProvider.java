/*
 * Stand-in for CameraX's ProcessCameraProvider (camera-lifecycle's class is left out of the build
 * by the pom): CameraX cannot start without a camera device, so this provider binds each
 * ImageAnalysis use case to a PictureCamera (stubs/androidx/camera/core), whose frames come from a
 * picture that the run supplies. As CameraX does, it runs the camera while the lifecycle owner is
 * started and unbinds it when the owner is destroyed. Preview use cases get no frames (nothing is
 * shown). It has only the members the app calls; bindToLifecycle returns no Camera, which the app
 * does not use.
 */
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.PictureCamera;
import androidx.camera.core.UseCase;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;

public final class ProcessCameraProvider {

    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    /** The cameras bound to their owners' lifecycles. */
    private final List<Binding> bound = new ArrayList<>();

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(INSTANCE);
    }

    /** Binds the use cases to the owner's lifecycle (on the main thread, as CameraX requires). */
    public void bindToLifecycle(LifecycleOwner owner, CameraSelector cameraSelector, UseCase... useCases) {
        for (UseCase useCase : useCases) {
            if (useCase instanceof ImageAnalysis) {
                Binding binding = new Binding(new PictureCamera((ImageAnalysis) useCase), owner.getLifecycle());
                bound.add(binding);
                // an owner that is started already gets ON_START at once
                binding.lifecycle.addObserver(binding);
            }
        }
    }

    public void unbindAll() {
        for (Binding binding : new ArrayList<>(bound)) {
            binding.unbind();
        }
    }

    /** Runs its camera while the owner is started, and unbinds it when the owner is destroyed. */
    private final class Binding implements LifecycleEventObserver {

        final PictureCamera camera;
        final Lifecycle lifecycle;

        Binding(PictureCamera camera, Lifecycle lifecycle) {
            this.camera = camera;
            this.lifecycle = lifecycle;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_START) {
                camera.start();
            } else if (event == Lifecycle.Event.ON_STOP) {
                camera.stop();
            } else if (event == Lifecycle.Event.ON_DESTROY) {
                unbind();
            }
        }

        void unbind() {
            if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                camera.stop();
            }
            lifecycle.removeObserver(this);
            bound.remove(this);
        }
    }
}
