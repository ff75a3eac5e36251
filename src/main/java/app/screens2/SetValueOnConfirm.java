/*
 * Confirm button on the loop detail screen: calls removeAssociation with the list position
 * captured when the dialog was built.
 */
package app.screens2;

import android.content.DialogInterface;

class SetValueOnConfirm implements DialogInterface.OnClickListener {
    final LoopDetailFragment owner;
    final int position;

    SetValueOnConfirm(LoopDetailFragment f, int i) {
        owner = f;
        position = i;
    }

    public void onClick(DialogInterface dialog, int id) {
        owner.removeAssociation(position);
    }
}
