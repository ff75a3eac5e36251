package app.screens2;

class RefreshRunnable implements Runnable {
    final ScreenRefresher owner;

    RefreshRunnable(ScreenRefresher owner) {
        this.owner=owner;
    }

    public void run() {
        owner.screen.searchIfTextChanged();
    }
}
