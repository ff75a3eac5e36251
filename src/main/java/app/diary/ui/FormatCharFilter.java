/*
 * Rejects typed or pasted text that contains any UTF-16 surrogate, as used by emoji. Returning an
 * empty string drops the whole insertion, while null accepts it unchanged.
 */
package app.diary.ui;

import android.text.InputFilter;
import android.text.Spanned;

class FormatCharFilter implements InputFilter
{
	final RowAdapter owner;
	
	FormatCharFilter(RowAdapter c)
	{
		owner = c;
	}
	
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
            int dstart, int dend)
	{
	    for (int i = start; i < end; i++)
	    {
	        int type = Character.getType(source.charAt(i));

	        if (type == Character.SURROGATE)
	        {
	        	// surrogate character filter
	            return "";
	        }
	    }

	    return null;	
	}
}
