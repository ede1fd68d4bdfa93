/*
 * Shows a month calendar for one goal at a time, marking the days that goal is done, with a row of
 * goal buttons (a column in landscape) to switch goals. onCreate applies the theme, inflates the
 * layout and calls createCalendarContent, which builds the CalendarAdapter and wires the month
 * arrows, the grid and one button per active goal. The activity passes itself to the adapter as
 * its DateInfo, so each day cell asks isSelected whether the current goal is done on that date.
 * selectedGoal is the shared state: goal clicks change it, persist it in settings, refresh the
 * button highlights and ask the adapter to redraw.
 */
package com.evdenia.dailybadge;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdenia.common.SwipeTouchListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarActivity extends Activity implements CalendarAdapter.DateInfo {
	
	// Own data
	private List<Button> goalButtons = new ArrayList<Button>();
	/**
	 * Index of the goal whose done days are shown, or -1 when no goal is active; it is also
	 * persisted through App.appSetting.
	 */
	private int selectedGoal = -1;	
	private TextView goalNameView;

	// Adapter
	private CalendarAdapter calAdapter;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Runs before super.onCreate and setContentView, so whatever theme it applies is in effect
        // when the layout is inflated.
        App.restoreUITheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar);
        goalNameView = (TextView) super.findViewById(R.id.calendar_goal_name);

        // Must come after setContentView, since it looks up the title, arrows, grid and goal pane
        // in the inflated layout.
        createCalendarContent();

        // Set up the action bar
        int theme_index = App.appSetting.getUIThemeIndex();
        ActionBar actionBar = getActionBar();
        // Adjust colors
        actionBar.setBackgroundDrawable(App.resColorDrawable(UITheme.theme(theme_index).actionbar_background));
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Set swipe gesture
        SwipeTouchListener swipeListener = new SwipeTouchListener(this, SwipeTouchListener.SwipeType.LEFTRIGHT, 40, 40) {
          	@Override
        	public void onSwipeLeft() {
        		// A left swipe goes back one month and a right swipe goes forward one, the same
        		// calls the arrow buttons make.
        		calAdapter.previousMonth();
        	}
          	@Override
        	public void onSwipeRight() {
        		calAdapter.nextMonth();
          	}
        };        
        View rootView   = super.findViewById(android.R.id.content);
        View calendarView = super.findViewById(R.id.calendar_pane);
        View gridView   = super.findViewById(R.id.gridview);
        // The same listener is attached to the root, the calendar pane and the grid, so a swipe is
        // caught whichever of these views gets the touch.
        rootView.setOnTouchListener(swipeListener);
        calendarView.setOnTouchListener(swipeListener);
        gridView.setOnTouchListener(swipeListener);
        
        // Adjust goal name color
        if (goalNameView != null) {
        	// Null-checked because the layout may lack this view; refreshGoalButtonState guards it
        	// the same way.
        	goalNameView.setTextColor(App.resColor(UITheme.theme(theme_index).cal_goal_name_text));
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // This is called when the Home (Up) button is pressed
                // in the Action Bar.
                NavUtils.navigateUpFromSameTask(this);
                // Returning true marks the Up press as handled so the superclass does not also
                // process it.
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void createCalendarContent() {
    	
    	// Adjust layout based on orientation
    	int orientation = getResources().getConfiguration().orientation;
    	int theme_index = App.appSetting.getUIThemeIndex();
    	
    	// Title
    	TextView title  = (TextView) findViewById(R.id.title);

    	// Initial date
    	Calendar initDate = Calendar.getInstance();
    	initDate.setTime(new Date());
    	// Starts on the current month, with this activity as the DateInfo callback the adapter
    	// queries for each day cell.
    	calAdapter = new CalendarAdapter(this, title, initDate, this);
    	
    	// Previous monthly button
    	TextView previous  = (TextView) findViewById(R.id.previous);
    	previous.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			calAdapter.previousMonth();
    		}
    	});
    	
    	// Next monthly button
    	TextView next  = (TextView) findViewById(R.id.next);
    	next.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			calAdapter.nextMonth();
    		}
    	});
    	
    	// Set grid adapter
	  	GridView gridview = (GridView) findViewById(R.id.gridview);
	    gridview.setAdapter(calAdapter);
        
	    // Set grild handler
	    gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {                     
	      @Override
	      public void onItemClick(AdapterView<?> parent, View v, int position,long id){
	         TextView date = (TextView) v.findViewById(R.id.date);
	         if (date instanceof TextView && !date.getText().equals(""))
	         {
	        	 String day = date.getText().toString();
	        	 if(day.length()==1)
	        	 {
	        	     day = "0"+day;
	        	 }
	         }
	      }
	    });
	    
	    // Goal buttons
	    LinearLayout goalPane = (LinearLayout) findViewById(R.id.goal_pane);
	    int totalGoal = App.goals().size();
	    // Loops over every goal but creates buttons only for the active ones.
	    for (int t=0; t < totalGoal; t++) {
	    	if (App.goal(t).isActive()) {
	    		Button btn = new Button(this);	    		
	    		LinearLayout.LayoutParams llp;
	    		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			    	// Portrait puts the buttons in a row at 85 by 55; the end margins are 8 and
			    	// the inner margins 4, so neighbours sit 4 + 4 = 8 apart, the same as the
			    	// edges.
			    	llp = new LinearLayout.LayoutParams(85, 55);
			    	llp.leftMargin = (t==0) ? 8 : 4;
			    	llp.rightMargin = (t==(totalGoal-1)) ? 8 : 4;
			    	btn.setPadding(2, 2, 2, 2);
	    		}
	    		else {
			    	// Landscape stacks the buttons at 140 by 55, with 6 at the ends and 3 + 3 = 6
			    	// between buttons.
			    	llp = new LinearLayout.LayoutParams(140, 55);
			    	llp.topMargin = (t==0) ? 6 : 3;
			    	llp.bottomMargin = (t==(totalGoal-1)) ? 6 : 3;
			    	btn.setPadding(2, 2, 2, 2);
	    		}
		    	btn.setTextSize(12);
		    	btn.setText(App.goal(t).name);
		    	btn.setBackgroundResource(UITheme.theme(theme_index).cal_goal_button_background);
		    	btn.setTextColor(App.resColor(UITheme.theme(theme_index).cal_goal_button_text));
		    	goalPane.addView(btn, llp);
		    	goalButtons.add(btn);
		    	// Copied into a final local so each click listener captures its own goal index
		    	// rather than the loop variable.
		    	final int index = t;
		    	btn.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	// Order matters: store and persist the index first, then update the
		            	// highlights, then rebuild the calendar so the done days reflect the new
		            	// goal.
		            	selectedGoal = index;
		            	App.appSetting.setCalSelectedGoal(selectedGoal);
		            	refreshGoalButtonState();
		            	calAdapter.updateCalendar();
		            }
		    	});
	    	}
	    }
	    
	    // Get selected goal
	    if (AppUtil.hasActiveGoal()) {
	    	// Restores the last selection from settings, clamped into range: a stored negative
	    	// value, or one at or beyond getNormalGoals (for example 5 with three normal goals),
	    	// falls back to 0; with no active goal it stays -1, which leaves every button
	    	// unselected and makes isSelected false for every date.
	    	selectedGoal = App.appSetting.getCalSelectedGoal();
	    	if (selectedGoal < 0) selectedGoal = 0;
	    	if (selectedGoal > (App.appSetting.getNormalGoals()-1)) selectedGoal = 0;	    	
	    }
	    else {
	    	// No active goal
	    	selectedGoal = -1;
	    }
    	// Highlights and names the goal before the first calendar fill, so the initial grid
    	// already shows that goal's done days.
    	refreshGoalButtonState();
    	calAdapter.updateCalendar();
    }

    private void refreshGoalButtonState() {
    	// Clears every highlight first so that at most one button stays selected.
    	for (Button t : goalButtons) {
    		t.setSelected(false);
    	}
    	// Find selected goal
    	if (selectedGoal >= 0 && selectedGoal < App.goals().size()) {
    		// selectedGoal is used directly as a position in goalButtons.
    		goalButtons.get(selectedGoal).setSelected(true);
    		
    		// Set goal name
    		if (goalNameView != null) {
    			goalNameView.setText(App.goal(selectedGoal).name);
    		}
    	}
    }

    @Override
	public boolean isSelected(Date value) {
		// Called by the adapter for each valid day cell; it delegates to the selected goal's
		// isDone and returns false when no goal is selected.
		if (selectedGoal >= 0 && selectedGoal < App.goals().size()) {
			return App.goal(selectedGoal).isDone(value);
		}
		return false;
	}
    
}
