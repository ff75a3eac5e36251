/*
 * When run, applies a progress value captured at construction to the given seek bar; the owner
 * reference is only stored.
 */
package app.diary.ui;

import android.widget.SeekBar;

class SeekBarProgressRunnable implements Runnable
{
	final RowAdapter owner;
	final SeekBar seekBar;
	final int progress;
	
	SeekBarProgressRunnable(RowAdapter c, SeekBar s, int p)
	{
		owner = c;
		seekBar = s;
		progress = p;
	}
	
	public void run()
	{
        seekBar.setProgress(progress);
	}
}
