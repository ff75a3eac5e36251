package app.diary.ui;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.Button;

class ExpandTouchAreaRunnable implements Runnable
{
	final RowAdapter owner;
	final Button button;
	final View anchorView;
	
	/**
	 * The anchor view must be the button's parent, because the hit rect is in the parent's
	 * coordinates.
	 */
	ExpandTouchAreaRunnable(RowAdapter c, Button b, View a)
	{
		owner = c;
		button = b;
		anchorView = a;
	}

	public void run()
	{
		// Get the item's original hit rectangle
		Rect bounds = new Rect();
		button.getHitRect(bounds);

		// Expanding top by 1, bottom by 10, left by 1, right by 10
		bounds.top -= 1;
		bounds.left -= 1;
		bounds.bottom += 10;
		bounds.right += 10;

		// Example: a 100x40 button at (0,0) gets (-1,-1)-(110,50). A view holds one delegate, so
		// this replaces any earlier one.
		anchorView.setTouchDelegate(new TouchDelegate(bounds, button));
	}
}
