/*
 * Moves the diary page's search view up by its full current height, placing it just above its
 * parent's top edge.
 */
package app.symptoms;

class HideViewRunnable implements Runnable {
    final DiaryPageFragment owner;

    HideViewRunnable(DiaryPageFragment diaryPageFragment) {
        owner = diaryPageFragment;
    }

    @Override
    public void run() {
        int height = owner.searchView.getHeight();
        owner.searchView.setY(-height);
    }
}
