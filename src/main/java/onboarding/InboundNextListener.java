/*
 * Next button handler for the how-did-you-hear page; InboundFragment.submitSources stores the
 * selection and advances.
 */
package onboarding;

class InboundNextListener implements android.view.View.OnClickListener {
    final InboundFragment fragment;
    InboundNextListener(InboundFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(android.view.View v) {
        fragment.submitSources();
    }
}
