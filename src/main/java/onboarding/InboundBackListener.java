/*
 * Back button handler for the how-did-you-hear page; it asks the host to show the previous page.
 */
package onboarding;

class InboundBackListener implements android.view.View.OnClickListener {
    final InboundFragment fragment;
    InboundBackListener(InboundFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(android.view.View v) {
        fragment.host.previousPage();
    }
}
