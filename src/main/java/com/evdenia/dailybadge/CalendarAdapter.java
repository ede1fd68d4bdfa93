/*
 * Supplies a GridView with a fixed 49-cell month layout: seven weekday header cells followed by 42
 * day slots, starting on Sunday. The cells array is reused throughout: updateDays refills it from
 * month, the first day of the displayed month, and updateTitle shows that month's name and year in
 * the title view. previousMonth and nextMonth move month and call updateCalendar, which refills
 * the cells and posts notifyDataSetChanged through handler so the grid redraws. For each valid day
 * cell, getView asks the DateInfo callback whether the date is selected and picks a done, weekend
 * or weekday background.
 */
package com.evdenia.dailybadge;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

public class CalendarAdapter extends BaseAdapter {

	/**
	 * Seven header cells plus six weeks of seven days: 7 + 42 = 49.
	 */
	static final int MAX_CELLS = 49;
	public Cell[] cells = new Cell[MAX_CELLS];
	public int maxValidCells = 0;

	private Calendar month;
	private Calendar selectedDate;
	private Activity activity;
	private DateInfo dateInfoHandler;
	private TextView titleView;

	/**
	 * With 0 the grid starts on Sunday, matching the header labels; updateDays adds this offset
	 * into its padding arithmetic.
	 */
	static final int FIRST_DAY_OF_WEEK = 0;

	public CalendarAdapter(Activity activity, TextView titleView, Calendar monthCalendar, DateInfo dateInfoHandler) {		
		this.activity = activity;
		this.titleView = titleView;
		this.selectedDate = (Calendar) monthCalendar.clone();
		this.dateInfoHandler = dateInfoHandler;
		this.month = (Calendar) monthCalendar.clone();
		// month is a copy pinned to day 1, so moving it never touches the caller's Calendar,
		// DAY_OF_WEEK gives the weekday the month starts on, and month steps never spill over from
		// a 31st.
		this.month.set(Calendar.DAY_OF_MONTH, 1);
		
		// Set empty cells
		for (int i=0; i<MAX_CELLS; i++)
		{
			// Every slot gets a Cell up front, so updateDays only relabels existing objects.
			cells[i] = new Cell("", null);
		}
		maxValidCells = 0;
		
		// Real dates
		updateDays();
		updateTitle();
	}

	public void previousMonth() {
		// In January the year drops by one and the month becomes December, day 1; otherwise only
		// MONTH moves back and the day stays 1.
		if (month.get(Calendar.MONTH) == month.getActualMinimum(Calendar.MONTH)) {
			
			month.set((month.get(Calendar.YEAR) - 1),
			    month.getActualMaximum(Calendar.MONTH), 1);
		
		} else {
			month.set(Calendar.MONTH,
			month.get(Calendar.MONTH) - 1);
		}
		updateCalendar();
	}

	public void nextMonth(){
		// Mirrors previousMonth: December rolls over to January of the next year.
		if (month.get(Calendar.MONTH) == month.getActualMaximum(Calendar.MONTH)) {
						
			month.set((month.get(Calendar.YEAR) + 1),
				      month.getActualMinimum(Calendar.MONTH), 1);
		
		} else {
			month.set(Calendar.MONTH,
			          month.get(Calendar.MONTH) + 1);
		}
		updateCalendar();
	}

	/**
	 * After updateDays this is always MAX_CELLS.
	 */
	public int getCount() { return maxValidCells; }
	public Object getItem(int position) { return null; }
	public long getItemId(int position) { return 0; }

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
		{
			// Inflates only when no recycled view is offered; a recycled view's colors and
			// background are overwritten below.
			LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.calendar_item, null);		
		}
		
		TextView dayView  = (TextView) convertView.findViewById(R.id.date);
		// Header cells skip coloring and backgrounds and only receive their label.
		if (!cells[position].isHeader) {
			
			if (cells[position].isValid()) {
				if (cells[position].isWeekend) {
					dayView.setTextColor(activity.getResources().getColor(R.color.LightSkyBlue));
				}
				else {
					dayView.setTextColor(activity.getResources().getColor(R.color.White));
				}
			
				// The callback takes precedence, so a done weekend day shows the done background.
				if (dateInfoHandler.isSelected(cells[position].date)) {
					convertView.setBackgroundResource(R.drawable.item_background_done);
				}
				else if (cells[position].isWeekend) {
					convertView.setBackgroundResource(R.drawable.item_background_weekend);
				}
				else {
					convertView.setBackgroundResource(R.drawable.item_background_weekday);
				}
			}
			else {
				convertView.setBackgroundResource(R.drawable.item_background_weekday);
			}
		}
		dayView.setText(cells[position].label);

		return convertView;
	}

	public void updateCalendar() {		
		updateDays();
		updateTitle();
		// Posting defers notifyDataSetChanged to the handler's thread, after the cells and title
		// are already updated.
		handler.post(calendarUpdater);
	}

	private void updateDays() {				
		int lastDay = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		int firstDay = month.get(Calendar.DAY_OF_WEEK);
		
		// Figure size of the array
		if (firstDay==1)
		{
			// When the month starts on Sunday (DAY_OF_WEEK 1) there is no padding, so the dates
			// end at offset lastDay.
			maxValidCells = lastDay + (FIRST_DAY_OF_WEEK * 6);
		}
		else
		{
			// Otherwise there are firstDay - 1 leading blanks: a 31-day month starting on
			// Wednesday (4) gives 31 + 4 - 1 = 34, the offset just past the last date.
			maxValidCells = lastDay + firstDay - ((FIRST_DAY_OF_WEEK) + 1);
		}
		
		final String[] headerDay = { "S", "M", "T", "W", "T", "F", "S" };
		for (int i = 0; i < headerDay.length; i++)
		{
			cells[i].setHeader(headerDay[i]);
		}

		// Padding before month day
		if (firstDay > 1) {
			// Blanks cells 7 through 7 + firstDay - 1; the last of these is then overwritten by
			// day 1, so for Wednesday cells 7 to 10 are blanked and day 1 lands in cell 10.
			for (int j = 0; j < firstDay + FIRST_DAY_OF_WEEK; j++) {
				cells[headerDay.length + j].set("", null);
			}
		} else {
			for (int j = 0; j < FIRST_DAY_OF_WEEK * 6; j++) {
				cells[headerDay.length + j].set("", null);
			}
			// Resetting to 1 makes the date loop below start at offset 0.
			firstDay =1;
		}
		
		// Actual dates
		int i = firstDay - 1;
		int dayNumber = 1;
		// The clone moves forward one day per cell, so each Cell stores its own date and weekend
		// flag.
		Calendar calendarIterator = (Calendar) month.clone();		
		while (i < maxValidCells)
		{
			cells[headerDay.length + i].set("" + dayNumber, calendarIterator);
			calendarIterator.add(Calendar.DAY_OF_MONTH, 1);
			i ++;
			dayNumber++;
		}
		
		// Set remaining cell not used
		while (i < MAX_CELLS - headerDay.length)
		{
			cells[headerDay.length + i].set("", null);
			i ++;
		}

		maxValidCells = ((maxValidCells + 6) / 7) * 7;
		// Overrides the rounded count, so the grid always shows all 49 cells, blanks included.
		maxValidCells = MAX_CELLS;
	}

	private void updateTitle() {  
		titleView.setText(DateFormat.format("MMMM yyyy", month));
	}

	// need handler for callbacks to the date's info
	public interface DateInfo {
		/**
		 * Called by getView for each valid day cell with that cell's date; true selects the done
		 * background.
		 */
		public boolean isSelected(Date value);
	}

	static private class Cell {
		public Date date;
		public boolean isHeader;
		public boolean isWeekend;
		public String label;

		public Cell (String _label, Calendar cal) {
			set(_label, cal);
		}

		public void set(String _label, Calendar cal) {
			label = _label;
			if (cal != null)
			{
				date = cal.getTime();
				// A weekend is Saturday or Sunday; blank cells are never marked as weekend.
				isWeekend = (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) || (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY); 
			}
			else
			{
				date = null;
				isWeekend = false;	
			}
		}
		
		public void setHeader(String _label) {
			label = _label;
			isHeader = true;
		}

		public boolean isValid() {
			// Header cells also have labels, so getView checks isHeader first; blank padding cells
			// count as invalid.
			return  (label != null && label.length() > 0);
		}
	};

	// -------------------------------------------------X--------------------------------------------
	// refresh handler

	private Runnable calendarUpdater = new Runnable() {
		@Override
		public void run() {
			notifyDataSetChanged();
		}
	};

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the adapter.
	 */
	public Handler handler = new Handler();
}
