package app.symptoms;

import android.content.DialogInterface;

/**
 * "Close" on the sync status dialog.
 */
class CancelDialogListener22 implements DialogInterface.OnClickListener {
    final DiaryPageFragment owner;

    CancelDialogListener22(DiaryPageFragment diaryPageFragment) {
        owner = diaryPageFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
