package iit.utils.aiml;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Turns %-directives in the style of C strftime into a SimpleDateFormat pattern.
 */
public class LinuxDateFormat{
	/**
	 * 52 entries: 'A' to 'Z', then 'a' to 'z'. An empty entry makes that directive produce
	 * nothing.
	 */
	private static String[] map = {
			"EEEE",					 //%A	Full weekday name (e.g., Sunday)
			"MMMM",					 //%B	Full month name (e.g., January)
			"",
			"dd/MM/yy",			 //%D	Date (dd/MM/yy)
			"",
			"yyyy-MM-dd",			 //%F	The iso date format
			"",
			"HH",			 	 //%H	Hour with leading zeros (00 .. 23)
			"hh",			 	 //%I	Hour with leading zeros (01 .. 12)
			"",
			"",
			"",
			"mm",				 //%M	Minute
			"",
			"",
			"",
			"",
			"HH:mm",			//%R	Time in 24-hour form (hh:mm)
			"ss",                //%S     Second
			"HH:mm:ss",          //%T     Time (%H:%M:%S)
			"ww",		 //%U	Zero-padded week number
			"",
			"",
			"HH:mm:ss",			//%X	Time (%H:%M:%S)
			"yyyy", 			//%Y	Year with century
			"zzz",			 //%Z	Time zone name (e.g., EDT)
			"EEE", 			 //%a	Abbreviated weekday name (e.g., Sun)
			"MMM",				 //%b	Abbreviated month name (e.g., Jan)
			"EEE MMM d HH:mm:ss yyyy", //%c	Date and time
			"dd",			 //%d	Day of month with leading zeros (01 ... 31)
			"d", 				 //%e	Day of month without padding (1 ... 31)
			"",
			"",
			"MMM",				 //%h	Abbreviated month name
			"",
			"DDD",			 //%j	Zero-padded day of year (001 .. 366)
			"H", 				 //%k	Hour (0 .. 23)
			"h",			 	 //%l	Hour (1 .. 12)
			"MM",				 //%m	Zero-padded month number (01 .. 12)
			"\n",				 //%n	Newline
			"",
			"a",				 //%p	AM or PM
			"",
			"hh:mm:ss a",		 		//%r	Time in AM or PM notation
			"",
			"\t",				 //%t	Tab
			"",
			"",
			"",
			"dd/MM/yy",           //%x     Date (%d/%m/%y)
			"yy",  				 //%y	Year without century
			"Z",				//%z
	};

	
	private static String mapFormat(char chr){
		if (chr >= 'A' && chr <= 'Z'){
			return map[chr - 'A'];
		}else if (chr >= 'a' && chr <= 'z'){
			// 'a' maps to index 26 and 'z' to index 51.
			return map[chr - 'a' + 'Z' - 'A' + 1];
		}else{
			// Any other character after '%' is used as itself, so "%%" gives "%".
			return ""+chr;
		}
		
	}
	
	/**
	 * Literal text goes into the pattern in quotes, a quote in it doubled, so its letters are
	 * not taken as pattern letters.
	 */
	private static String quote(String text){
		return text.isEmpty()? "" : "'" + text.replace("'", "''") + "'";
	}
	
	public static String format(String format, Date date){
		StringBuilder result = new StringBuilder();
		// A null format gives date and time, as with %c.
		if (format == null) format = "%c";
		int i = format.indexOf("%");
		int f = 0;
		while (i >= 0){
			if (i+1 >= format.length()) break;
			// The text before each directive is copied too.
			result.append(quote(format.substring(f, i)));
			char chr = format.charAt(i+1);
			f = i+2;
			i = format.indexOf("%", f);
			result.append(mapFormat(chr));
		}
		// Then the text after the last directive.
		if (f < format.length()){
			result.append(quote(format.substring(f)));
		}
		
		SimpleDateFormat formatter = new SimpleDateFormat(result.toString());
		// A null date formats the current time.
		return formatter.format((date == null)?new Date():date);
	}

}
