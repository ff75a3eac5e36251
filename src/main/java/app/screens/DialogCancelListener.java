package app.screens;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
    final BrandSearchController owner;

    DialogCancelListener(BrandSearchController controller) {
        owner = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
