/*
 * Comparator that orders ElementRecords by file_patch, lowercased in the given locale before
 * comparison. Sort type 1 gives the reverse of String order and type 2 the natural order.
 */
package eu.valriza.cygnus;

import java.util.Comparator;
import java.util.Locale;

public class SortFileName implements Comparator<ElementRecords>
{
	// Properties
	Locale s_l_locale = null;
	int s_i_sort_type = 1;
	/**
	 * Kept as a field, so for a sort type other than 1 or 2 compare returns the last stored
	 * result, which starts at 0.
	 */
	int i_return = 0;
	
	// Constructor
	public SortFileName(Locale l_locale, int i_sort_type)
	{
		s_l_locale = l_locale;
		s_i_sort_type = i_sort_type;
	}

	@Override
	public int compare(ElementRecords f1, ElementRecords f2)
	{
		// Sort type 1 = Descending
		if (s_i_sort_type == 1)
		{
			// Negating compareTo reverses the order: b against a gives a negative value here, so b
			// sorts first.
			i_return = -f1.file_patch.toString().toLowerCase(s_l_locale).compareTo(f2.file_patch.toString().toLowerCase(s_l_locale));
		}
		
		// Sort type 2 = Ascending
		if (s_i_sort_type == 2)
		{
			i_return = f1.file_patch.toString().toLowerCase(s_l_locale).compareTo(f2.file_patch.toString().toLowerCase(s_l_locale));
		}
		
		//Return
		return i_return;
	}
}
