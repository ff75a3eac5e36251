/*
 * Builds the brand filter as a name-prefix match limited to the current locale's country, and runs
 * it on the owning RowAdapter's brandDatabase; a null constraint passes a null query. For example,
 * input Ab with country GB gives name LIKE "Ab%" AND countrycode='GB'.
 */
package app.diary.ui;

import android.database.Cursor;
import android.widget.FilterQueryProvider;

import com.teldanex.mysymptoms.MySymptomsApplication;

class BrandQueryProvider implements FilterQueryProvider
{
	final RowAdapter owner;
	
	BrandQueryProvider(RowAdapter c)
	{
		owner = c;
	}
	
	public Cursor runQuery(CharSequence constraint)
	{
		String query = null;
		if (constraint != null)
		{
			String countryCode = MySymptomsApplication.getInstance().getResources().getConfiguration().locale.getCountry();
			// Double quotes inside the quoted pattern are escaped by doubling them
			query = "name LIKE " + "\"" + constraint.toString().replace("\"", "\"\"") + "%\"" + " AND " + "countrycode" + "=" + "'" + countryCode + "'";
		}
		
		return owner.brandDatabase.query(query);
	}
}
