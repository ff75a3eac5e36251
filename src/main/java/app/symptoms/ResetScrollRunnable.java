/*
 * Moves the diary page's search view back to the top of its parent by setting its Y position to 0.
 */
package app.symptoms;

class ResetScrollRunnable implements Runnable {

    DiaryPageFragment diaryPageFragment;

    ResetScrollRunnable(DiaryPageFragment diaryPageFragment) {
        this.diaryPageFragment = diaryPageFragment;
    }

    @Override
    public void run() {
        diaryPageFragment.searchView.setY(0f);
    }
}
