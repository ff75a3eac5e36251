package app.symptoms;

import android.view.View;

/**
 * The sync icon shows the sync status.
 */
class SyncClickListener implements View.OnClickListener {
    final DiaryPageFragment owner;

    SyncClickListener(DiaryPageFragment diaryPageFragment) {
        owner = diaryPageFragment;
    }

    @Override
    public void onClick(View view) {
        owner.showSyncStatus();
    }
}
