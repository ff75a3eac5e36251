package app.symptoms;

// Restores the scroll position of the search results list.
class RestoreSelectionTask implements Runnable {
    final DiaryPageFragment host;
    RestoreSelectionTask(DiaryPageFragment diaryPage) {
        host = diaryPage;
    }

    @Override
    public void run() {
        // Reads scrollPosition when the task runs, not when it was created.
        host.searchResultsList.setSelection(host.scrollPosition);
    }
}
