package app.symptoms;

import android.content.DialogInterface;

/**
 * "OK" on the usage data notice.
 */
class UsageDataOkListener implements DialogInterface.OnClickListener {
    final DiaryPageFragment owner;

    UsageDataOkListener(DiaryPageFragment diaryPageFragment) {
        owner = diaryPageFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
