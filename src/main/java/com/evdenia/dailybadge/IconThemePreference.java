package com.evdenia.dailybadge;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evdenia.common.Dbg;
import com.evdenia.common.Sprite;
import com.evdenia.common.SpriteView;
import com.evdenia.common.animation.AnimListenerAdaptor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Icon Theme Preference provides custom Preference with UI to select Icon Theme.
 * This is expected to handle 2 preconditions that act upon the class. After the
 * preconditions are met, the dialog is to be closed.
 * 
 *	 Precondition 1: Selection of same theme.
 *	 Precondition 2: Selection of any theme other than current theme.
 *	 
 */
public class IconThemePreference extends ListPreference {
	
	/**
	 * Every row the adapter inflates is appended; the list is emptied when the dialog is prepared
	 * again. uncheckButtons walks all of them.
	 */
	private IconThemePreferenceAdapter customListPreferenceAdapter = null;
	private List<View> rowViews = new ArrayList<View>();
	private Context mContext;
	private LayoutInflater mInflater;
	private String[] entries;
	/**
	 * Index of the stored theme when the dialog was prepared. If no name matches, it keeps its
	 * previous value, which starts at 0.
	 */
	private int selectedPosition = 0;
	
	/**
	 * Constructor for IconThemePreference object. Set the entry values
	 * and entries. Everything needed to build UI.
	 * 
	 * @param context This comes from the android preference framework.
	 * @param attrs This also is from the android preference framework.
	 */
	public IconThemePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		
		// Entries and values are both theme names, so the stored "goal_theme" value is the name.
		entries = Theme.getThemeNames();
		super.setEntries(entries);
		super.setEntryValues(entries);
	}

	/**
	* Prepares the preference dialog and registers the on click listeners.
	*/
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// No OK button. A selection closes the dialog through closeDlg.
		builder.setPositiveButton(null, null);
		
		String goalTheme = getSharedPreferences().getString("goal_theme", Const.DEFAULT_THEME);
		for (int i=0; i<entries.length; i++) {
			String theme = entries[i];
			if (goalTheme.equals(theme)) {
				selectedPosition = i;
				break;
			}
		}
		
		rowViews.clear();
		customListPreferenceAdapter = new IconThemePreferenceAdapter(mContext);
		// This listener only logs. The rows are clickable with their own listeners, and those
		// handle the selection.
		builder.setAdapter(customListPreferenceAdapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Dbg.logD("customListPreferenceAdapter onClick pressed");
			}
		});
	}

	/**
	 * Update our preference with new selection.
	 * 
	 * @param value Value of preference selected by user.
	 */
	private void updatePreferenceValue(String value) {
		// Writes "goal_theme" straight to the shared file. A listener registered on that file,
		// such as the goal screen's, receives the change.
		SharedPreferences.Editor editor = super.getEditor();
		editor.putString("goal_theme", value);
		editor.commit();
	}
	
	/**
	 * Ensure only selected radio button on the UI is selected.
	 * 
	 * @param positionToSkip The selected position, skip.
	 */
	private void uncheckButtons(int positionToSkip) {
		Iterator<View> rviter = rowViews.iterator();
		while (rviter.hasNext()) {
			View rowView = rviter.next();
			ViewHolder holder = (ViewHolder)rowView.getTag();
			if (holder.position == positionToSkip) continue;
			holder.rButton.setChecked(false);
		}
	}
	
	/**
	 * Save the selection to settings, then close the dialog after the fade animation ends.
	 * 
	 * @param holder Contains selected icon type position. 
	 */
	private void closeDlg(final ViewHolder holder) {
		// The choice is saved at once. The dialog is dismissed only after the 250 ms fade ends.
		updatePreferenceValue(entries[holder.position]);

		Animation animation = new AlphaAnimation(1, 0);
		animation.setDuration(250);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatMode(Animation.REVERSE);
		animation.setAnimationListener(new AnimListenerAdaptor() {
			@Override public void onAnimationEnd(Animation animation) {
				Dialog dlg = getDialog();
				// The dialog may already be gone by the time the fade ends.
				if (dlg != null) dlg.dismiss();
			}
		});
		holder.rowView.setBackgroundColor(mContext.getResources().getColor(R.color.DarkGray));
		holder.rowView.startAnimation(animation);
	}
	
	/**
	 * Custom Preference Adapter for custom view inside a ListView.
	 */
	private class IconThemePreferenceAdapter extends BaseAdapter {
		
		/**
		 * Constructor. Not required but declared.
		 * 
		 * @param context Containing context for this adapter. 
		 */
		public IconThemePreferenceAdapter(Context context) {
		}

		/**
		 * How many list items exist for the UI.
		 */
		@Override
		public int getCount() {
			return entries.length;
		}

		/**
		 * Returns position parameter.
		 */
		@Override
		public Object getItem(int position) {
			return new Integer(position);
		}

		/**
		 * Returns position parameter as long.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Build UI for each item. Cache the UI elements requested into UI holder object.
		 * Use holder on refresh or reuse. Attach row click listener. Add each row to the list. 
		 */
		@Override
		public View getView(int position, View rowView, ViewGroup parent) {
		    if (rowView == null) {
		    	 // inflate new row view
		         rowView = mInflater.inflate(R.layout.icontheme_preference_row, parent, false);
		         // Only newly inflated rows are added. Reused rows are already in the list.
		         rowViews.add(rowView);
		         // cache view fields into the holder
		         ViewHolder viewHolder = new ViewHolder(rowView);
		         rowView.setTag(viewHolder);
		         
		         // watch for row clicks
		         rowView.setClickable(true);
		         rowView.setOnClickListener(new View.OnClickListener() {
		             @Override
		             public void onClick(View v) {
		            	 // The holder's position is rebound on reuse, so the click uses the row's
		            	 // current theme.
		            	 ViewHolder holder = (ViewHolder)v.getTag();
		            	 uncheckButtons(holder.position);
		            	 closeDlg(holder);
		             } 
		          });     
		       }
		    
	         // fill data
		    ViewHolder holder = (ViewHolder)rowView.getTag();
		    // Runs for new and reused rows alike, rebinding the position and the checked state.
		    holder.setPositionData(position);
		    
	    	return rowView;
		}


	}
	
	/**
	 * Custom view holder used to reuse existing row views if allowed by Android.
	 */
	private class ViewHolder {
		int position;
		View rowView;
		SpriteView spriteView;
		TextView textView;
		RadioButton rButton;
		
		/**
		 * Set references to fields identified by id in row view. Set the
		 * row button tag to point back to this holder.
		 * 
		 * Add checked listener.
		 * @param rowView Row view where textView and radio button begin existence.
		 */
		ViewHolder(View rowView) {
	         this.rowView = rowView;
	         spriteView = (SpriteView)rowView.findViewById(R.id.icontheme_list_view_row_sprite_view);
	         textView = (TextView)rowView.findViewById(R.id.icontheme_list_view_row_text_view);
	         rButton = (RadioButton)rowView.findViewById(R.id.icontheme_list_view_row_radio_button);
	         rButton.setTag(this);
	         
	         // Notify radio button check by user
	         // Ensure user only selects 1 item. 
	         rButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	        		     
	        	 @Override
	     		 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	        		 ViewHolder holder = (ViewHolder)buttonView.getTag();
	        		 if (isChecked) {
		        		 uncheckButtons(holder.position);

		        		 // Checking the current theme keeps the dialog open. setPositionData
		        		 // checks that row during binding, so selectedPosition must match the
		        		 // stored theme or binding would close the dialog. A row click closes it
		        		 // even for the same theme.
		        		 if (selectedPosition != holder.position) {
			        		 closeDlg(holder);
		        		 }
	        		 }
	        	 }
	         });
		}

		/**
		 * Set holder position data. Fill UI in row view with relevant data.
		 * 
		 * @param position Index of the theme shown in this row.
		 */
		void setPositionData(int position) {
		       this.position = position;
		       String theme = entries[position];
		       String goalTheme = getSharedPreferences().getString("goal_theme", Const.DEFAULT_THEME);
		       
		       // set sprite view
		       Sprite normalSprite = App.themes.get(position).getNormalSprite();
		       // Sprites are looked up by row position, so App.themes must follow the order of
		       // Theme.getThemeNames(). A null sprite leaves a reused row showing its previous
		       // sprite.
		       if (normalSprite != null) spriteView.setSprite(normalSprite);
		       
		       // set text
		       textView.setText(theme);
		       
		       // set radio button
		       rButton.setChecked(goalTheme.equals(theme));
		}
	}

}
