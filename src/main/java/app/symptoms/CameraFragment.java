package app.symptoms;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.ui.dialogs.BaseFragment;

/**
 * Takes a photo for an event: the camera preview and a button. The picture is written to the
 * cache as tmp_photo.jpg and handed to the event as a file:// result, which the event encrypts and
 * links to itself as it does a picture browsed from the gallery.
 */
public class CameraFragment extends BaseFragment implements Camera.PictureCallback {
    Camera camera;
    private EventFragment eventFragment;
    private SurfaceView preview;

    public static CameraFragment newInstance(EventFragment eventFragment) {
        CameraFragment fragment = new CameraFragment();
        fragment.eventFragment = eventFragment;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.screen_camera, container, false);
        trackScreen("CameraFragment");
        preview = (SurfaceView) rootView.findViewById(R.id.preview);
        Button captureButton = (Button) rootView.findViewById(R.id.captureButton);
        captureButton.setOnClickListener(new CameraClickListener(this));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        camera = Camera.open();
        try {
            camera.setPreviewDisplay(preview.getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
    }

    @Override
    public void onPause() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void onPictureTaken(byte[] data, Camera c) {
        File photo = new File(getActivity().getCacheDir(), "tmp_photo.jpg");
        try {
            FileOutputStream out = new FileOutputStream(photo);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            Intent result = new Intent();
            result.setData(Uri.fromFile(photo));
            eventFragment.onActivityResult(EventFragment.SELECT_PHOTO, Activity.RESULT_OK, result);
        } catch (IOException e) {
            e.printStackTrace();
        }
        ((MySymptomsActivity) getActivity()).handleBack();
    }
}
