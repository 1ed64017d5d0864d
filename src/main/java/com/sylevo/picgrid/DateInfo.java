/*
 * Takes one snapshot of the current date and time in the default time zone and turns its fields
 * into English names and ready-made date strings for display. Every getter reads the same
 * Calendar, so all values reflect the moment the object was built.
 */
package com.sylevo.picgrid;

import java.util.Calendar;
import java.util.TimeZone;

public class DateInfo {
	private Calendar calendar=null;
	private final String[] monthNames={"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
	private final String[] monthShortNames={"Jan", "Feb", "Mar", "Apr", "May", "June", "July", "Aug", "Sept", "Oct", "Nov", "Dec"};
	private final String[] dayNames={"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
	
	public DateInfo(){
		this.calendar = Calendar.getInstance(TimeZone.getDefault());
	}
	
	public int getDayOfMonth(){
		return this.calendar.get(Calendar.DATE);
	}
	
	/**
	 * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives 0..6, which
	 * indexes dayNames starting at Sunday.
	 */
	public int getDayOfWeek(){
		return this.calendar.get(Calendar.DAY_OF_WEEK)-1;
	}
	
	/**
	 * Calendar months are 0-based (January is 0), so the value indexes the name arrays directly,
	 * and the numeric date in getDateOptions adds 1.
	 */
	public int getMonth(){
		return this.calendar.get(Calendar.MONTH);
	}
	
	public int getYear(){
		return this.calendar.get(Calendar.YEAR);
	}
	
	public int getHour(){
		return this.calendar.get(Calendar.HOUR_OF_DAY);
	}
	
	public int getMinute(){
		return this.calendar.get(Calendar.MINUTE);
	}
	
	public String getAmPm(){
		return  this.calendar.get(Calendar.AM_PM)== Calendar.AM ?  "AM" : this.calendar.get(Calendar.AM_PM)==Calendar.PM ?  "PM" : "";
	}
	
	public String getDayName(){
		return 	dayNames[getDayOfWeek()];
	}
	
	public String getMonthName(){
		return 	monthNames[getMonth()];
	}
	
	public String getMonthShortName(){
		return 	monthShortNames[getMonth()];
	}
	
	public String[] getDateOptions(){
		return new String[]{
				getMonthName()+" "+getDayOfMonth(), 
				getDayName(),
				getMonthName()+" "+getYear()+" "+getHour()+":"+getMinute()+getAmPm(),
				getMonthShortName()+", "+getYear(),
				((getMonth()+1)+"/"+getDayOfMonth()+"/"+getYear()),
				getHour()+":"+getMinute()+getAmPm(),
				getDayName()+", "+getMonthName()+" "+getDayOfMonth()+", "+getYear(),
				getDayName()+", "+getMonthName()+" "+getDayOfMonth()
		};
		
	}
	
}
