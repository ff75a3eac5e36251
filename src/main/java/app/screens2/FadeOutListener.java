/*
 * Animation listener for the item detail save flow. When the animation ends, it removes the text
 * view from layout with GONE, then calls finishSave with the change type captured at construction.
 * Start and repeat events are ignored.
 */
package app.screens2;

import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

class FadeOutListener implements Animation.AnimationListener {
    final ItemDetailFragment owner;
    final TextView textView;
    final ChangeType changeType;
    FadeOutListener(ItemDetailFragment f, TextView v, ChangeType c) {
        owner = f;
        textView = v;
        changeType = c;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        textView.setVisibility(View.GONE);
        owner.finishSave(changeType);
    }
}
