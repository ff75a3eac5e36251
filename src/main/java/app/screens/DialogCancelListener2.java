package app.screens;

import android.content.DialogInterface;

class DialogCancelListener2 implements DialogInterface.OnClickListener {
    final BrandSearchController owner;

    DialogCancelListener2(BrandSearchController controller) {
        owner = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
