package app.symptoms;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.R;

import app.ui.dialogs.BaseFragment;

/**
 * Shows one of an event's photos full size, with a button that deletes it.
 */
public class ImagePreviewFragment extends BaseFragment {
    private EventFragment eventFragment;
    private Bitmap bitmap;

    public static ImagePreviewFragment newInstance(EventFragment eventFragment, Bitmap bitmap) {
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        fragment.eventFragment = eventFragment;
        fragment.bitmap = bitmap;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.screen_image_preview, container, false);
        trackScreen("ImagePreviewFragment");
        ((ImageView) rootView.findViewById(R.id.image)).setImageBitmap(bitmap);
        Button deleteButton = (Button) rootView.findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(v -> deleteAndClose());
        return rootView;
    }

    private void deleteAndClose() {
        eventFragment.deletePhoto();
        ((MySymptomsActivity) getActivity()).handleBack();
    }
}
