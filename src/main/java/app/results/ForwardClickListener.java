/*
 * Click handler that passes every tap on its view to the owning results fragment's openPurchase,
 * whichever view was tapped.
 */
package app.results;

import android.view.View;

class ForwardClickListener implements View.OnClickListener
    {
        final LightResultsFragment fragment;

        ForwardClickListener(LightResultsFragment fragment) { this.fragment = fragment; }

        @Override
        public void onClick(View v)
        {
            fragment.openPurchase();
        }
    }
