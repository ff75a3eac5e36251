/*
 * Runnable that selects a fixed position in the quantity dialog's size list when it runs, so the
 * selection can be posted.
 */
package app.symptoms;

class SetSpinnerPositionTask implements Runnable {
    final QuantityDialogFragment owner;
    final int position;
    SetSpinnerPositionTask(QuantityDialogFragment dialog, int index) {
        owner = dialog;
        position = index;
    }

    @Override
    public void run() {
        owner.sizeList.setSelection(position);
    }
}
