package quabedor.flippad.function;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Dates {

	
	/**
	 * Reads the digits of a yyyyMM long and returns a capitalised French month and year. For
	 * example, 202403 becomes "mars 2024", then "Mars 2024". Digits that do not parse, such as an
	 * unset 0, give an empty string.
	 */
	public String conversion(long date_to_convert){
		
		String datevalue = Long.toString(date_to_convert);
		Date date = null;
		
		SimpleDateFormat spf = new SimpleDateFormat("yyyyMM",Locale.FRENCH);
		
		try {
			date = spf.parse(datevalue);
		} catch (ParseException e1) {
			e1.printStackTrace();
			return "";
		} 
	 
		spf= new SimpleDateFormat("MMMM yyyy", Locale.FRENCH);
		String newDateString = spf.format(date);
		
		return newDateString.substring(0,1).toUpperCase() + newDateString.substring(1);
	}
	
}
