package onboarding;

/**
 * Moves on to the next onboarding step.
 */
class DelayedNavigateRunnable implements Runnable {
    final AllSetDoneRunnable outer;

    DelayedNavigateRunnable(AllSetDoneRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // Walks up through the register runnable to the AllSetFragment's host.
        outer.outer.outer.host.nextPage();
    }
}
