/*
 * Static helpers that read the current time and convert between Date, Calendar, epoch milliseconds
 * and formatted strings. The string methods build a SimpleDateFormat with the default locale on
 * each call, and it formats in the default time zone. Other methods build a Calendar from separate
 * fields or from now plus a number of seconds, and compare two Calendars in milliseconds or
 * seconds. No state is kept between calls, so the methods can be used in any order.
 */
package eu.valriza.cygnus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Only static methods and no fields, so no formatter or Calendar instance is shared between calls.
 */
public class AppMethodsDate 
{
	/**
	 ****************************************************************************************
	 * Method : DateTimeToStr
	 *
	 * @param d_date
	 * @return String
	 ****************************************************************************************
	*/
	public static String DateTimeToStr(Date d_date)
	{
		//Current locale
		Locale loc = Locale.getDefault();
				
		//SimpleDateFormat
		SimpleDateFormat sdf = null;

		//Normal
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", loc);
		// HH is the 24-hour clock and every field but the year is zero-padded, so twenty-five past
		// two in the afternoon with seven seconds gives a time part of 14:25:07.
		String s_last_mod = sdf.format(d_date);
		
		return s_last_mod;
	}
	
	/**
	 ****************************************************************************************
	 * Method : getIdentifierDate
	 *
	 * @param
	 * @return String
	 ****************************************************************************************
	*/
	public static String getIdentifierDate()
	{
		//Actual time
		Date d_now = new Date();		
		
		//Current locale
		Locale loc = Locale.getDefault();
				
		//SimpleDateFormat
		SimpleDateFormat sdf = null;

		//Normal
		sdf = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss.SSS", loc);
		// The underscore joins date and time, and SSS adds three-digit milliseconds (for example
		// 14:25:07.042), so two calls within the same millisecond return the same string.
		String s_last_mod = sdf.format(d_now);
		
		return s_last_mod;
	}
	
	/**
	 ****************************************************************************************
	 * Method : getIdentifierTime
	 *
	 * @param
	 * @return String
	 ****************************************************************************************
	*/
	public static String getIdentifierTime()
	{
		//Actual time
		Date d_now = new Date();		
		
		//Current locale
		Locale loc = Locale.getDefault();
				
		//SimpleDateFormat
		SimpleDateFormat sdf = null;

		//Normal
		sdf = new SimpleDateFormat("mm:ss.SSS", loc);
		// Only minutes, seconds and milliseconds are kept (for example 25:07.042), so the same
		// value comes back once every hour.
		String s_last_mod = sdf.format(d_now);
		
		return s_last_mod;
	}
	
	/**
	 ****************************************************************************************
	 * Method : getDateTime
	 *
	 * @param
	 * @return Date
	 ****************************************************************************************
	 */
	public static Date getDateTime()
	{
		// Get now
		Date now = new Date();
	
		// return Date
		return now;
	}  

	/**
	 ****************************************************************************************
	 * Method : getTimeInMillis
	 *
	 * @param
	 * @return long
	 ****************************************************************************************
	 */
	public static long getTimeInMillis()
	{
		//Setting
		long l_datetime = Calendar.getInstance().getTimeInMillis();
		
		//Return
		return l_datetime;
	}
	
	/**
	 ****************************************************************************************
	 * Method : CalendarToStr
	 *
	 * @param c_cal
	 * @return String
	 ****************************************************************************************
	*/
	public static String CalendarToStr(Calendar c_cal)
	{
		//Current locale
		Locale loc = Locale.getDefault();
				
		//SimpleDateFormat
		SimpleDateFormat sdf = null;

		//Normal
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", loc);
		// getTime() takes only the calendar's instant, so the calendar's own time zone is dropped
		// and the formatter's default zone decides the printed fields.
		String s_last_mod = sdf.format(c_cal.getTime());
		
		return s_last_mod;
	}
	
	/**
	 ****************************************************************************************
	 * Method : CalendarToStr_V2
	 *
	 * @param c_cal, s_datetime_format
	 * @return String
	 ****************************************************************************************
	*/
	public static String CalendarToStr_V2(Calendar c_cal, String s_datetime_format)
	{
		//Current locale
		Locale loc = Locale.getDefault();
				
		//SimpleDateFormat
		SimpleDateFormat sdf = null;

		//Normal
		sdf = new SimpleDateFormat(s_datetime_format, loc);
		
		// The pattern comes from the caller and is parsed by the SimpleDateFormat constructor
		// above; an invalid pattern throws IllegalArgumentException there, and nothing here
		// catches it.
		String s_last_mod = sdf.format(c_cal.getTime());
		
		return s_last_mod;
	}
	
	/**
	 ****************************************************************************************
	 * Method : CalendarToLong
	 *
	 * @param c_cal
	 * @return long
	 ****************************************************************************************
	*/
	public static long CalendarToLong(Calendar c_cal)
	{
		//Setting
		long l_return = c_cal.getTimeInMillis();
		
		//Return
		return l_return;
	}
	
	/**
	 ****************************************************************************************
	 * Method : LongToCalendar
	 *
	 * @param l_time
	 * @return Calendar
	 ****************************************************************************************
	*/
	public static Calendar LongToCalendar(long l_time)
	{
		//Setting
		Calendar c_return = Calendar.getInstance();
		// getInstance starts at now in the default zone, and setTimeInMillis replaces only the
		// instant; this is the inverse of CalendarToLong.
		c_return.setTimeInMillis(l_time);
		
		//Return
		return c_return;
	}
	
	/**
	 ****************************************************************************************
	 * Method : LongToString
	 *
	 * @param l_time, s_format
	 * @return String
	 ****************************************************************************************
	*/
	public static String LongToString(long l_time, String s_format)
	{
		//Current locale
		Locale loc = Locale.getDefault();
		
		//Process... 
	    SimpleDateFormat sdfDate = new SimpleDateFormat(s_format, loc);
	    
	    //Now
	    Date now = new Date(l_time);
	    
	    //Return
	    return sdfDate.format(now);
	}

	/**
	 ****************************************************************************************
	 * Method : getDateTimeCalendar
	 * 
	 * @param
	 * @return Calendar
	 ****************************************************************************************
	 */
	public static Calendar getDateTimeCalendar()
	{
		// Get now
		Calendar c_return = Calendar.getInstance();
		
		// return Date
		return c_return;
	}
	
	/**
	 ****************************************************************************************
	 * Method : GetDateTime_V1
	 * 
	 * @param s_format
	 * @return string
	 ****************************************************************************************
	 */
	public static String GetDateTime_V1(String s_format)
	{
		//Current locale
		Locale loc = Locale.getDefault();
		
		//Process... 
	    SimpleDateFormat sdfDate = new SimpleDateFormat(s_format,loc);
	    
	    //Now
	    Date now = new Date();
	    
	    //Return
	    return sdfDate.format(now);
	}
	
	/**
	 ****************************************************************************************
	 * Method : GetDateTime_V2
	 * 
	 * @param
	 * @return string
	 ****************************************************************************************
	 */
	public static String GetDateTime_V2() 
	{
		//Return
		String mYear = "";
		// These empty defaults are what remains if the try block fails part way.
		String mMonth = "";
		String mDay = "";
		String mHour = "";
		String mMinute = "";
		String mSecond = "";

		//Calendar
		Calendar c;
		 
		//Data
		try
		{		        
			//Calendar
			c = Calendar.getInstance();
			
			//Set (Calendar.MONTH is zero-based)
			mYear = AppMethods.IntToStr(c.get(Calendar.YEAR));
			// The padding below expects IntToStr to return plain decimal digits; with the +1 a
			// January value of 0 becomes 1 and is then padded to 01.
			mMonth = AppMethods.IntToStr(c.get(Calendar.MONTH) + 1);
			mDay = AppMethods.IntToStr(c.get(Calendar.DAY_OF_MONTH));
			mHour = AppMethods.IntToStr(c.get(Calendar.HOUR_OF_DAY));
			mMinute = AppMethods.IntToStr(c.get(Calendar.MINUTE));
			mSecond = AppMethods.IntToStr(c.get(Calendar.SECOND));
		}
		catch (Exception e) 
		{
			
		}
		
		//Add 0, if short...
		if (mMonth.length() == 1) { mMonth = "0"+mMonth; }
		// Only one-digit values get a leading zero, so 9 becomes 09 and 12 stays 12; the year is
		// not padded.
		if (mDay.length() == 1) { mDay = "0"+mDay; }
		if (mHour.length() == 1) { mHour = "0"+mHour; }
		if (mMinute.length() == 1) { mMinute = "0"+mMinute; }
		if (mSecond.length() == 1) { mSecond = "0"+mSecond; }
		
		 
		 //return
		 return mYear + "-" + mMonth + "-" + mDay + " " + mHour + ":" + mMinute + ":" + mSecond;
	}
	
	/**
	 ****************************************************************************************
	 * Method : getCalendarPlusSeconds(int i_seconds)
	 * 
	 * @param i_seconds
	 * @return Calendar
	 ****************************************************************************************
	*/
	public static Calendar getCalendarPlusSeconds(int i_seconds)
	{
		//Calendar...
		Calendar c_current_calendar = Calendar.getInstance();	
		// Snapshot of now; its fields are copied into the second calendar below.
		c_current_calendar.setTimeInMillis(System.currentTimeMillis());

		//Add seconds
		Calendar c_set_calendar = Calendar.getInstance();
		// The six-argument set leaves MILLISECOND at the value getInstance gave, and lenient
		// overflow carries extra seconds upward: second 50 plus 20 gives 70, which becomes the
		// next minute plus 10 seconds. A negative i_seconds moves back the same way.
		c_set_calendar.set(c_current_calendar.get(Calendar.YEAR), c_current_calendar.get(Calendar.MONTH), c_current_calendar.get(Calendar.DAY_OF_MONTH), c_current_calendar.get(Calendar.HOUR_OF_DAY), c_current_calendar.get(Calendar.MINUTE),c_current_calendar.get(Calendar.SECOND)+i_seconds);
		
		//Return
		return c_set_calendar;
	}

	/**
	 ************************************************************************************************
	 * Method : getCalendarFromParameters(int i_year, int i_month, int i_day, int i_hour, int i_minute, 
	 * 									   int i_second, int i_milisecond)
	 * 
	 * @param i_year, i_month, i_day, i_hour, i_minute, i_second, i_milisecond
	 * @return Calendar
	 ************************************************************************************************
	*/
	public static Calendar getCalendarFromParameters(int i_year, int i_month, 
														 int i_day, int i_hour, int i_minute, int i_second, int i_milisecond)
	{
		// Stays null only if the try block throws before getInstance returns.
		Calendar c_return = null;
		// Calendar
		try
		{
			c_return = Calendar.getInstance();
			c_return.set(Calendar.YEAR, i_year);
			// i_month is 1-based, so 3 stores MONTH 2 (March); because the Calendar is lenient, 13
			// rolls into January of the next year.
			c_return.set(Calendar.MONTH, i_month - 1);
			c_return.set(Calendar.DAY_OF_MONTH, i_day);
			c_return.set(Calendar.HOUR_OF_DAY, i_hour);
			c_return.set(Calendar.MINUTE, i_minute);
			c_return.set(Calendar.SECOND, i_second);
			// Out-of-range values are not rejected; they roll over when the time is next computed,
			// so day 32 of a 31-day month becomes day 1 of the next month.
			c_return.set(Calendar.MILLISECOND, i_milisecond);
		}
		catch (Exception e)
		{
		}

		return c_return;
	}

	/**
	 **************************************************************************************************
	 * Method : getDifferenceBetweenTwoDates(...) 
	 * 
	 * @param c_base, c_now, i_mode
	 * @return long
	 **************************************************************************************************
	*/
	public static long getDifferenceBetweenTwoDates(Calendar c_base, Calendar c_now, int i_mode)
	{
		//Init
		long l_return = 0;
		
		// Local copy, so a null c_now can be replaced without touching the caller's argument.
		Calendar c_now_tmp = c_now;
		
		// If c_base is null the subtraction throws, the catch swallows it, and 0 is returned, the
		// same as for two equal instants.
		try
		{
			//Now
			if (c_now_tmp == null)
			{
				// A null c_now means c_base is measured against the moment of this call.
				c_now_tmp = Calendar.getInstance();
			}
						
			//Divisor
			int i_mode_service = 1;
			// Only mode 1 changes the unit to seconds; any other mode returns milliseconds.
			if (i_mode == 1)
			{
				// The result is c_base minus now, so it is positive when c_base is later; long
				// division truncates toward zero, so -1500 ms in mode 1 gives -1.
				i_mode_service = 1000;
			}
			
			//Difference
			l_return = ((c_base.getTimeInMillis() - c_now_tmp.getTimeInMillis())/i_mode_service);
		}
		catch (Exception e)
		{
			//Error
		}
		
		//Return
		return l_return;
	}
}
