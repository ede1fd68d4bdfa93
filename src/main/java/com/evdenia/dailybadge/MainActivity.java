/*
 * Shows a grid with one column per goal and one row per day, plus a goal header strip and a date
 * label strip that scroll in step with the grid. createViewContent builds the grid from
 * App.goals() and the day range in App.appSetting, and fills two lists: headers, and dates, which
 * is indexed by goal then by row. The package-private linked-count methods all read and write
 * cells through dates, using AppUtil.isDateJoinable to find runs of neighbouring days. The menu
 * and its dialogs start sharing: doSocialCmd stores the current command in socialCmd and
 * authorizes through socialAdapter, then ResponseListener and MessageListener read that same field
 * to decide what to post and which toasts to show. onResume compares the settings with a snapshot
 * and either recreates the activity, rebuilds the grid or only refreshes it.
 */
package com.evdenia.dailybadge;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.evdenia.common.Dbg;
import com.evdenia.common.SysUtil;
import com.evdenia.common.scroll.ScrollManager;
import com.evdenia.common.scroll.ScrollNotifier;
import com.evdenia.common.scroll.SyncedSnappingHScrollView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.brickred.socialauth.Profile;
import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.MySocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;

import obvirel.str.StrUtil;

public class MainActivity extends Activity implements ActionBar.OnNavigationListener{
   
   static{
      // Runs once when the class loads, so Dbg logging is set up before any instance code logs.
      Dbg.setTag(Const.TAG);
      Dbg.setDebug(Const.isDebug);
      Dbg.setTiming(Const.isTiming);
      Dbg.logD("Logging tag: "+Dbg.sTag);
   }
   
   private static final String CURRENT_ACTION_DROPDOWN_ITEM="current_action_dropdown_item";
   
   /**
    * Created in onCreate with a ResponseListener. Every authorize, signOut, updateStatus and
    * updateStory call in this class goes through it.
    */
   private MySocialAuthAdapter socialAdapter;
   
   /**
    * Holds one header view per goal in goal-index order. createViewContent clears and refills it.
    */
   private List<GoalHeaderView> headers = new ArrayList<GoalHeaderView>();
   /**
    * Indexed as dates.get(goalIndex).get(dateIndex). Each inner list holds that goal's cells from
    * the top row down, so dateIndex 0 is the furthest future day and the last index is the oldest
    * day.
    */
   private List<List<DailyGoalView>> dates = new ArrayList<List<DailyGoalView>>();
   private List<Button> goalButtons = new ArrayList<Button>();

   private EditText edit;
   private Button update;
   
   /**
    * A value of -1 means no goal button is selected, and refreshGoalButtonState then leaves every
    * button untouched.
    */
   private int selectedButton = -1;
   
   /**
    * Take a note of the important UI values when loading from settings screen.
    * Do recreateLayout() only if the values change.
    */
   private int oldDaysAhead = 0;
   /**
    * Compared with the current setting in onResume. Only onCreate stores this value.
    */
   private int oldDaysBack = 0;
   
   /**
    * If this differs from the setting on resume, the whole activity is recreated instead of only
    * the grid being rebuilt.
    */
   private int oldUIThemeIndex = 0;
   
   protected void onCreateInit(Bundle savedInstanceState){
   }
   
   /** Called when the activity is first created. */
   @Override
   public void onCreate(Bundle savedInstanceState) {

      Dbg.logD(this,"onCreate ####################### ");
      
      // App is set up and the theme restored before super.onCreate, and before recreateLayout
      // reads App.appSetting and App.goals().
      App.initApp(this); 
      
      App.restoreUITheme(this);
      
      super.onCreate(savedInstanceState);
      
      // The snapshot is taken before the first layout. The onResume that follows onCreate
      // therefore sees no change and only refreshes the cells, so the grid is not built twice.
      oldDaysAhead=App.appSetting.getDaysAhead();
      oldDaysBack=App.appSetting.getDaysBack();
      oldUIThemeIndex=App.appSetting.getUIThemeIndex();
      
      recreateLayout();
      setupActionBar();

      socialAdapter=AppUtil.createSocialAuth(new ResponseListener());
      
      // Notification cleanup runs in the background with the application context, so it does not
      // hold up the first frame.
      new InitAsyncTask().execute(getApplicationContext());
      
      // ensureInstallDatetime(false) and incrementLaunchCount update the stored counters before
      // RateApp.onStart runs.
      App.appSetting.ensureInstallDatetime(false);
      App.appSetting.incrementLaunchCount();
      RateApp.onStart();
      
      Dbg.logD("Install Date: "+new Date(App.appSetting.getInstallDatetime()));
      Dbg.logD("Launch Count: "+App.appSetting.getLaunchCount());
   }
   
   /**
    * Both state overrides are empty, so nothing is written to or read from the Bundle. Every
    * create rebuilds its views from App.appSetting.
    */
   @Override
   public void onSaveInstanceState(Bundle savedInstanceState){
   }
   
   @Override 
   public void onRestoreInstanceState(Bundle savedInstanceState) {
   }

   @Override
   protected void onResume() {
      Dbg.logD(this,"onResume");
      
      // recreate() does not return from this method, so the day-range check below still runs on
      // this instance.
      if(oldUIThemeIndex != App.appSetting.getUIThemeIndex()){
         super.recreate();
      }
      // A change in either day count changes the number of rows and the date of each row, so the
      // grid is rebuilt. Otherwise only the goal data is redrawn.
      if(oldDaysAhead != App.appSetting.getDaysAhead()
      || oldDaysBack != App.appSetting.getDaysBack()){
         recreateLayout();
      }
      else{
         refreshAllGoalUI();
      }
      
      super.onResume();
   }

   @Override
   protected void onPause() {
      Dbg.logD(this,"onPause");
      super.onPause();
      
      // Settings are saved on every pause, which covers leaving for the settings, calendar or
      // other screens.
      App.saveAppSetting();
   }
   
   @Override
   protected void onDestroy() {
      Dbg.logD(this,"onDestroy");
      super.onDestroy();
      
      // recreate() from a theme change also passes through here, so App is shut down and then set
      // up again by the next onCreate.
      App.shutdownApp();
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      getMenuInflater().inflate(R.menu.main_menu, menu);
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item){
      switch (item.getItemId()) {
         case R.id.main_menu_share:
            showLikeDialog();
            return true;
         case R.id.main_menu_calendar:{
            Intent intent=new Intent(this,CalendarActivity.class);
            startActivity(intent);
            return true;
         }
         case R.id.main_menu_settings:{
            // Snapshot refreshed just before opening settings, so onResume compares against the
            // values in force when the user left. oldDaysBack is not refreshed here.
            oldDaysAhead=App.appSetting.getDaysAhead();
            oldUIThemeIndex=App.appSetting.getUIThemeIndex();
            
            Intent intent=new Intent(this,SettingsActivity.class);
            // Started for a result so that onActivityResult can see the sign_out_all extra.
            startActivityForResult(intent,Const.REQUEST_SETTINGS_ACTIVITY);
            return true;
         }
         case R.id.main_menu_rearrange:{
            Intent intent=new Intent(this,RearrangeGoalActivity.class);
            startActivity(intent);
            return true;
         }
         case R.id.main_menu_about:{
            Intent intent=new Intent(this,AboutActivity.class);
            startActivity(intent);
            return true;
         }
      }
      return super.onOptionsItemSelected(item);
   }

   @Override
   public boolean onNavigationItemSelected(int position, long id) {
      // The dropdown position is used directly as the theme index. Selecting the current theme
      // again does nothing, which prevents a recreate loop when setupActionBar selects the stored
      // index.
      int oldPos=App.appSetting.getUIThemeIndex();
      if(position!=oldPos){
         App.appSetting.setUIThemeIndex(position);
         super.recreate();
      }
      return true;
   }
   
   @Override
   protected void onActivityResult(int requestCode,int resultCode,Intent intent){
      super.onActivityResult(requestCode,resultCode,intent);
      
      // The sign-out path runs only when settings returned RESULT_OK with sign_out_all set to the
      // string "true".
      if(requestCode==Const.REQUEST_SETTINGS_ACTIVITY && resultCode==Activity.RESULT_OK 
      && intent!=null 
      && StrUtil.equals(intent.getStringExtra("sign_out_all"),"true")){
         // Sets socialCmd before the sign-outs, so that any listener callback triggered afterwards
         // finds a current command.
         doSocialCmd(SocialCmd.authDummyCmd());
         // Each provider is signed out in its own try block, so a failure for Facebook does not
         // skip Twitter or the toast.
         try{
            socialAdapter.signOut(this,SocialAuthAdapter.Provider.FACEBOOK.toString());
         }
         catch (Throwable e){}
         try{
            socialAdapter.signOut(this,SocialAuthAdapter.Provider.TWITTER.toString());
         }
         catch (Throwable e){}
         SysUtil.toastShowTextUI(this,App.resString(R.string.sign_out_all_message),Toast.LENGTH_SHORT);
      }
      
      // A goal screen can ask for authorization with a provider name. An empty or missing name
      // does nothing.
      if(requestCode==Const.REQUEST_GOAL_PREF_MAIN_ACTIVITY && resultCode==Activity.RESULT_OK && intent!=null){
         String tryAuthProvider=intent.getStringExtra("try_auth_provider");
         if(!StrUtil.isEmpty(tryAuthProvider)){
            doSocialCmd(SocialCmd.authOnlyCmd(tryAuthProvider));
         }
      }
   }
   
   // Forces the overflow menu to show even on devices with a hardware menu key.
   private void forceOverflowMenu(){
      // Sets a private ViewConfiguration field through reflection. Any failure, such as a missing
      // field or denied access, is only printed, and the menu keeps its default behaviour.
      try{
         ViewConfiguration config=ViewConfiguration.get(this);
         Field menuKeyField=ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
         if(menuKeyField!=null){
            menuKeyField.setAccessible(true);
            menuKeyField.setBoolean(config,false);
         }
      }
      catch(Exception e){
         e.printStackTrace();
      }
   }
   
   /**
    * Each of the three buttons dismisses the dialog before acting. "Like" leads on to the share
    * dialog, while the other two open an email app with fixed subject and message resources.
    */
   private void showLikeDialog(){
      final Dialog dialog=new Dialog(this);
      dialog.setContentView(R.layout.like_dialog);
      dialog.setTitle(App.resString(R.string.like_dialog_title));
      dialog.setCancelable(true);
      
      final Button likeButton=(Button)dialog.findViewById(R.id.like_dialog_like_button);
      likeButton.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v){
            dialog.dismiss();
            showShareDialog();
         }
      });
      
      final Button problemButton=(Button)dialog.findViewById(R.id.like_dialog_problem_button);
      problemButton.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v){
            dialog.dismiss();
            SysUtil.launchEmail(MainActivity.this,
                                App.resString(R.string.like_dialog_problem_chooser),
                                "feedback@app.example",
                                App.resString(R.string.like_dialog_problem_subject),
                                App.resString(R.string.like_dialog_problem_message));
         }
      });
      
      final Button feedbackButton=(Button)dialog.findViewById(R.id.like_dialog_feedback_button);
      feedbackButton.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v){
            dialog.dismiss();
            SysUtil.launchEmail(MainActivity.this,
                                App.resString(R.string.like_dialog_feedback_chooser),
                                "feedback@app.example",
                                App.resString(R.string.like_dialog_feedback_subject),
                                App.resString(R.string.like_dialog_feedback_message));
         }
      });
      
      dialog.show();
   }
   
   /**
    * Facebook and Twitter go through doSocialCmd with a command built by SocialCmd.shareInputCmd,
    * carrying a prefilled message followed by two spaces and Const.WEB_URL. Email and SMS hand off
    * to other apps with an empty recipient.
    */
   private void showShareDialog(){
      final Dialog dialog=new Dialog(this);
      dialog.setContentView(R.layout.share_dialog);
      dialog.setTitle(App.resString(R.string.share_dialog_title));
      dialog.setCancelable(true);
      
      final Button rateButton=(Button)dialog.findViewById(R.id.share_dialog_rate);
      rateButton.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v){
            dialog.dismiss();
            SysUtil.launchAppStore(MainActivity.this);
         }
      });
      
      final Button fbButton=(Button)dialog.findViewById(R.id.share_dialog_facebook);
      fbButton.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v){
            dialog.dismiss();
            doSocialCmd(SocialCmd.shareInputCmd("Facebook",
                        App.resString(R.string.share_dialog_facebook_message)+"  "+Const.WEB_URL));
         }
      });
      
      final Button twitterButton=(Button)dialog.findViewById(R.id.share_dialog_twitter);
      twitterButton.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v){
            dialog.dismiss();
            doSocialCmd(SocialCmd.shareInputCmd("Twitter",
                        App.resString(R.string.share_dialog_twitter_message)+"  "+Const.WEB_URL));
         }
      });
      
      final Button emailButton=(Button)dialog.findViewById(R.id.share_dialog_email);
      emailButton.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v){
            dialog.dismiss();
            SysUtil.launchEmail(MainActivity.this,
                                App.resString(R.string.share_dialog_email_chooser),
                                "",
                                App.resString(R.string.app_name),
                                App.resString(R.string.share_dialog_email_message));
         }
      });
      
      final Button mmsButton=(Button)dialog.findViewById(R.id.share_dialog_mms);
      mmsButton.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v){
            dialog.dismiss();
            SysUtil.launchSMS(MainActivity.this,
                              "",
                              App.resString(R.string.share_dialog_sms_message));
         }
      });
      
      dialog.show();
   }
   
   /**
    * Reads socialCmd for the provider name in the title and for the starting text, so doSocialCmd
    * must have set it first. ResponseListener opens this dialog after a successful authorization
    * when postAuthAction is SHARE_INPUT.
    */
   private void showShareInputDialog(){
      final Dialog dialog=new Dialog(this);
      dialog.setContentView(R.layout.share_input_dialog);
      // This local edit shadows the field of the same name. Only the dialog's own field is read
      // below.
      final EditText edit=(EditText)dialog.findViewById(R.id.share_input_dialog_edit);
      String title=App.res().getString(R.string.share_input_dialog_title,socialCmd.providerName);
      dialog.setTitle(title);
      dialog.setCancelable(true);
      
      edit.setText(socialCmd.msg,TextView.BufferType.EDITABLE);
      
      final Button sendButton=(Button)dialog.findViewById(R.id.share_input_dialog_send);
      sendButton.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v){
            dialog.dismiss();
            // The text is trimmed, so an empty or whitespace-only message is dropped without a
            // post or a toast.
            String msg=edit.getText().toString().trim();
            if(!StrUtil.isEmpty(msg)){
               socialAdapter.updateStatus(msg,new MessageListener(),false);
            }
         }
      });
      
      final Button cancelButton=(Button)dialog.findViewById(R.id.share_input_dialog_cancel);
      cancelButton.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v){
            dialog.dismiss();
         }
      });
      dialog.show();
   }
   
   /**
    * Replacing the content view throws away every old view, then createViewContent fills the new,
    * empty panels.
    */
   private void recreateLayout(){
      setContentView(R.layout.main);
      createViewContent();
   }
   
   private void createViewContent(){
      Dbg.logD("MainActivity.createViewContent");
      
      // Drop the views of a previous layout so indexes match the new one
      headers.clear();
      dates.clear();
      
      final int themeIndex=App.appSetting.getUIThemeIndex();
      
      LinearLayout mainPanel=(LinearLayout)this.findViewById(R.id.main_panel);
      
      CornerView cornerPanel=(CornerView)this.findViewById(R.id.corner_panel);
      LinearLayout headerPanel=(LinearLayout)this.findViewById(R.id.header_panel);
      LinearLayout dayPanel=(LinearLayout)this.findViewById(R.id.day_panel);
      
      // Captured once, so every row's date is offset from the same instant.
      long currTime=System.currentTimeMillis();
      final SimpleDateFormat sdfM=new SimpleDateFormat("MMM");
      final SimpleDateFormat sdfD=new SimpleDateFormat("dd");
      final SimpleDateFormat sdfDay=new SimpleDateFormat("EEEE");
      
      final int goalCount=App.goals().size();

      int daysBack=App.appSetting.getDaysBack();
      int daysAhead=App.appSetting.getDaysAhead();
      // Gives the number of rows. For example, daysBack 5 and daysAhead 2 gives 7 rows.
      int daysTotal=daysBack+daysAhead;
      
      TableLayout tableLayout=(TableLayout)findViewById(R.id.goal_table);
      
      mainPanel.setBackgroundColor(App.resColor(UITheme.theme(themeIndex).main_panel_background));
      
      cornerPanel.setBackgroundColor(App.resColor(UITheme.theme(themeIndex).corner_panel_background));
      dayPanel.setBackgroundColor(App.resColor(UITheme.theme(themeIndex).day_panel_background));
      headerPanel.setBackgroundColor(App.resColor(UITheme.theme(themeIndex).header_panel_background));
      
      // Add the goal headers
      Dbg.logD("Add the goal headers.  goalCount: "+goalCount);
      {
         // The 6+6 horizontal and 12+6 vertical margins are subtracted from the size below. Each
         // header together with its margins therefore takes exactly header_width by header_height.
         final int marginLeft=6;
         final int marginRight=6;
         final int marginTop=12;
         final int marginBottom=6;
         for(int goalIndex=0;goalIndex<goalCount;goalIndex++){
            GoalHeaderView ghv=new GoalHeaderView(this,goalIndex);
            
            LinearLayout.LayoutParams llp=new LinearLayout.LayoutParams(
                              App.resDimPixels(R.dimen.header_width)-12,
                              App.resDimPixels(R.dimen.header_height)-18);
            llp.setMargins(marginLeft,marginTop,marginRight,marginBottom);
            
            headerPanel.addView(ghv,llp);
            
            headers.add(ghv);
            // Each goal's cell list is created alongside its header, so dates.get(goalIndex)
            // exists before the row loop appends cells to it.
            dates.add(new ArrayList<DailyGoalView>());
         }
         {
            // Adds a blank slot after the last goal header, matching the blank cell added at the
            // end of each row below.
            headerPanel.addView(new View(this),
                                new LinearLayout.LayoutParams(
                                      App.resDimPixels(R.dimen.header_width)-12,
                                      App.resDimPixels(R.dimen.header_height)-18));
         }
      }
      
      // Build the rows
      Dbg.logD("Build day views.  daysBack "+daysBack);
      Dbg.logD("Build day views.  daysAhead "+daysAhead);
      for(int dateIndex=0;dateIndex<daysTotal;dateIndex++){
         // With daysAhead 2, dateIndex 0 gives offset -2 (two days ahead), dateIndex 2 gives
         // offset 0 (today) and dateIndex 6 gives offset 4 (four days ago). The daysBack rows
         // therefore include today.
         int daysOffset=dateIndex-daysAhead;
         final long timeMs=currTime-daysOffset*Const.DAY_MS;
         final Date date=new Date(timeMs);
         
         final boolean isToday=daysOffset==0;
         
         final String monthStr=sdfM.format(date);
         final String dateStr=sdfD.format(date);
         final String dayStr=sdfDay.format(date);

         LinearLayout dateLL=new LinearLayout(this);
         dateLL.setOrientation(LinearLayout.VERTICAL);
         dateLL.setGravity(Gravity.RIGHT);
         
         dateLL.setPadding(5,16,12,4);
         
         // Create and configure new TextView
         TextView tvDate=new TextView(this);
         
         // The month is drawn small and the day number large in one TextView.
         tvDate.setText(
               Html.fromHtml("<small>"+monthStr+"</small> "+"<big>"+dateStr+"</big>")
               );
         if(isToday){
            tvDate.setTextColor(App.resColor(UITheme.theme(themeIndex).month_date_today_text));
            dateLL.setBackgroundResource(UITheme.theme(themeIndex).month_date_today_background);
         }
         else{
            tvDate.setTextColor(App.resColor(UITheme.theme(themeIndex).month_date_text));
         }
         
         dateLL.addView(tvDate,
               new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
         
         
         // Create and configure new TextView
         TextView tvWeekday=new TextView(this);
         
         tvWeekday.setText(
               Html.fromHtml("<small> "+dayStr+" </small>")
               );
         // Weekday labels take one of four colours, depending on whether the day is today and
         // whether AppUtil.isWeekend counts it as a weekend.
         if(isToday){
            if(AppUtil.isWeekend(date)){
               tvWeekday.setTextColor(App.resColor(UITheme.theme(themeIndex).weekend_today_text));
            }
            else {
               tvWeekday.setTextColor(App.resColor(UITheme.theme(themeIndex).weekday_today_text));
            }
         }
         else{
            if(AppUtil.isWeekend(date)){
               tvWeekday.setTextColor(App.resColor(UITheme.theme(themeIndex).weekend_text));
            }
            else{
               tvWeekday.setTextColor(App.resColor(UITheme.theme(themeIndex).weekday_text));
            }
         }
         
         dateLL.addView(tvWeekday,
               new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
         
         // Each label is cell_height tall, the same as each table row, so labels stay level with
         // their rows when the vertical scrolls are synced.
         dayPanel.addView(dateLL,
               new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,App.resDimPixels(R.dimen.cell_height)));
         
         TableRow tr=new TableRow(this);
         TableLayout.LayoutParams tableLP=new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,App.resDimPixels(R.dimen.cell_height));
         tableLP.setMargins(0,0,0,0);
         tableLayout.addView(tr,tableLP);
         
         if(isToday){
            tr.setBackgroundResource(UITheme.theme(themeIndex).goal_row_today_background);
         }
         
         for(int goalIndex=0;goalIndex<goalCount;goalIndex++){
            DailyGoalView dgv=new DailyGoalView(this,goalIndex,dateIndex,date);
            
            tr.addView(dgv,new TableRow.LayoutParams(
                  App.resDimPixels(R.dimen.cell_width),App.resDimPixels(R.dimen.cell_height)));
            
            // Cells are appended one row at a time, so a cell's position in its goal's list equals
            // its dateIndex.
            dates.get(goalIndex).add(dgv);
         }
         
         View v=new View(this);
         tr.addView(v,new TableRow.LayoutParams(
               App.resDimPixels(R.dimen.cell_width),App.resDimPixels(R.dimen.cell_height)));
      }
      
      Dbg.logD("Build day views done");

      // Scrolling is wired only after all views exist. Linked counts come last because they read
      // every cell of each goal.
      setupScrolling();
      for(int goalIndex=0;goalIndex<goalCount;goalIndex++){
         updateLinkedCountAllDays(goalIndex);
      }
      
      Dbg.logD("MainActivity.createViewContent done");
   }
   
   /**
    * Setup ScrollSync for goal cells and date labels;
    * and setup ScrollSync for header and goal cells.
    * */
   private void setupScrolling(){
      SyncedSnappingHScrollView tableView=(SyncedSnappingHScrollView)findViewById(R.id.table_hscrollview);
      
      final int goalCount=App.goals().size();
      // The grid snaps horizontally by one cell width, with goalCount as the number of items.
      tableView.setSnappingItemWidth(App.resDimPixels(R.dimen.cell_width), goalCount);
      
      // Day labels and grid rows share vertical scrolling, and the header strip and grid share
      // horizontal scrolling. Each manager links exactly two views.
      ScrollManager vScrollManager=new ScrollManager();
      vScrollManager.addScrollClient((ScrollNotifier)findViewById(R.id.day_scrollview));
      vScrollManager.addScrollClient((ScrollNotifier)findViewById(R.id.table_scrollview));
      
      ScrollManager hScrollManager=new ScrollManager();
      hScrollManager.addScrollClient((ScrollNotifier)findViewById(R.id.header_scrollview));
      hScrollManager.addScrollClient(tableView);
   }

   private void setupActionBar(){
      int themeIndex=App.appSetting.getUIThemeIndex();
      
      ActionBar actionBar=getActionBar();
      actionBar.setBackgroundDrawable(App.resColorDrawable(UITheme.theme(themeIndex).actionbar_background));
      
      actionBar.setDisplayShowTitleEnabled(false);
      actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
      // The order of the dropdown entries must match the theme indices, because
      // onNavigationItemSelected treats the position as a theme index.
      actionBar.setListNavigationCallbacks(new CustomSpinnerAdapter(this,
            Arrays.asList(getResources().getStringArray(R.array.actionbar_dropdown))),this);
      actionBar.setSelectedNavigationItem(themeIndex);
      
      forceOverflowMenu();
   }
   
   void refreshAllGoalUI(){
      Dbg.logD("refreshAllGoalUI ");
      
      // Every header's content is refreshed first, and only then are all headers invalidated.
      for(GoalHeaderView ghv:headers){
         ghv.refreshContent();
      }
      for(GoalHeaderView ghv:headers){
         ghv.invalidate();
      }
      
      // Every cell reloads its state before the counts are rebuilt below.
      for(List<DailyGoalView> goalDates:dates){
         for(DailyGoalView dgv:goalDates){
            dgv.reinitializeUI();
            dgv.invalidate();
         }
      }
      // Goals may have moved, gone or changed their weekdays on another screen.
      for(int goalIndex=0;goalIndex<dates.size();goalIndex++){
         updateLinkedCountAllDays(goalIndex);
      }
   }
   
   /**
    * Nudges the cells next to dateIndex with a force that fades with distance. Each direction
    * stops at the first non-joinable day or after 6 neighbours. For example, with three joinable
    * days below the cell, count reaches 4, and cells +1, +2 and +3 get push(4), push(3) and
    * push(2). Cells above get the same values negated.
    */
   void pushNeighbors(final int goalIndex,int dateIndex){
      List<DailyGoalView> goalDates=dates.get(goalIndex);
      
      {
         // count starts at 1 and the search stops once it reaches 7, so at most 6 neighbours are
         // pushed on each side.
         int maxKnock=7;
         int count=1;
         int i;
         count=1;
         for(i=dateIndex+1;i<goalDates.size() && count<maxKnock;i++){
            if(!AppUtil.isDateJoinable(goalIndex,goalDates.get(i).date)) break;
            count++;
         }
         int forceFront=count;
         for(i=dateIndex+1;i<goalDates.size() && forceFront>1;i++,forceFront--){
            goalDates.get(i).push(forceFront);
         }
         count=1;
         for(i=dateIndex-1;i>=0 && count<maxKnock;i--){
            if(!AppUtil.isDateJoinable(goalIndex,goalDates.get(i).date)) break;
            count++;
         }
         int forceBack=count;
         for(i=dateIndex-1;i>=0 && forceBack>1;i--,forceBack--){
            goalDates.get(i).push(-forceBack);
         }
      }
   }
   
   /**
    * Returns the cell one row up, which is one day later. It returns null for row 0 and for any
    * index outside the list.
    */
   DailyGoalView getUpperDGV(int goalIndex,int dateIndex){
      List<DailyGoalView> goalDates=dates.get(goalIndex);
      if(dateIndex<=0 || dateIndex>=goalDates.size()) return null;
      return goalDates.get(dateIndex-1);
   }
      
   /**
    * Returns the cell one row down, which is one day earlier. It returns null for the last row and
    * for any index outside the list.
    */
   DailyGoalView getLowerDGV(int goalIndex,int dateIndex){
      List<DailyGoalView> goalDates=dates.get(goalIndex);
      if(dateIndex<0 || dateIndex>=goalDates.size()-1) return null;
      return goalDates.get(dateIndex+1);
   }
   
   /**
    * For each day whose weekday is not included for the goal, the linked count is set to 0 unless
    * AppUtil.areBothNeighborDone holds for that date. An excluded day inside a run therefore keeps
    * the run's count. The name aside, this applies to every row, not just the ends.
    */
   private void clearLinkedCountOnExcludedWeekdaysAtEnd(int goalIndex){
      List<DailyGoalView> goalDates=dates.get(goalIndex);
      Goal g=App.goal(goalIndex);
      
      for(int dateIndex=0;dateIndex<goalDates.size();dateIndex++){
         final Date date=goalDates.get(dateIndex).date;
         if(!g.isWeekdayIncluded(date)){
            if(!AppUtil.areBothNeighborDone(goalIndex,date)){
               goalDates.get(dateIndex).setLinkedCount(0);
            }
         }
      }
   }
   
   /**
    * Splits the goal's column into runs of joinable days and gives each cell the length of its
    * run. For example, joinable flags J,J,N,J give rows 0 and 1 a count of 2, and row 3 a count of
    * 1. Non-joinable rows are not written by this loop.
    */
   void updateLinkedCountAllDays(int goalIndex){
      List<DailyGoalView> goalDates=dates.get(goalIndex);
      
      int dateIndex=0;
      while(dateIndex<goalDates.size()){
         
         int dateBegin=dateIndex;
         int count=0;

         while(dateIndex<goalDates.size()
         && AppUtil.isDateJoinable(goalIndex,goalDates.get(dateIndex).date)){
            ++count;
            ++dateIndex;
         }
         
         setLinkedCountOnDayRange(goalIndex,dateBegin,dateIndex,count);
         // Steps past the non-joinable row that ended the run, or past the current row if the run
         // was empty.
         ++dateIndex;
      }
      
      // Runs after the run counts so that its zeroes are not overwritten.
      clearLinkedCountOnExcludedWeekdaysAtEnd(goalIndex);
   }
   
   /**
    * Recounts only the run that contains dateIndex. For example, with rows 3 to 5 joinable and
    * dateIndex 4, dateBegin goes back to 2, then forward to 3, and rows 3 to 5 get a count of 3.
    * If dateIndex itself is not joinable, the range is empty and nothing changes.
    */
   void chainJoining(int goalIndex,int dateIndex){
      List<DailyGoalView> goalDates=dates.get(goalIndex);
      
      int dateBegin=dateIndex;
      while(dateBegin>=0 
      && AppUtil.isDateJoinable(goalIndex,goalDates.get(dateBegin).date)){
         --dateBegin;
      }
      // The loop stops on the first non-joinable row, or at -1, so this step moves back to the
      // first joinable row.
      ++dateBegin;
      
      int dateEnd=dateBegin;
      int count=0;
      while(dateEnd<goalDates.size()
      && AppUtil.isDateJoinable(goalIndex,goalDates.get(dateEnd).date)){
         ++count;
         ++dateEnd;
      }
      
      setLinkedCountOnDayRange(goalIndex,dateBegin,dateEnd,count);
      
      clearLinkedCountOnExcludedWeekdaysAtEnd(goalIndex);
   }
   
   /**
    * Zeroes the cell at dateIndex, then gives each side its own run length. For example, a run
    * over rows 2 to 6 broken at row 4 leaves rows 5 and 6 with a count of 2, and rows 2 and 3 with
    * a count of 2. Whether the cell at dateIndex is joinable is not checked.
    */
   void chainBreaking(int goalIndex,int dateIndex){
      List<DailyGoalView> goalDates=dates.get(goalIndex);
      
      goalDates.get(dateIndex).setLinkedCount(0);
      
      {
         int i;
         int count=0;
         // The first loop measures the run below, and the second writes that length to the same
         // cells, stopping at the same non-joinable row.
         for(i=dateIndex+1;i<goalDates.size();i++){
            if(!AppUtil.isDateJoinable(goalIndex,goalDates.get(i).date)) break;
            count++;
         }
         for(i=dateIndex+1;i<goalDates.size();i++){
            DailyGoalView dgv=goalDates.get(i);
            if(!AppUtil.isDateJoinable(goalIndex,dgv.date)) break;
            dgv.setLinkedCount(count);
         }
      }
      
      {
         int i;
         int count=0;
         for(i=dateIndex-1;i>=0;i--){
            if(!AppUtil.isDateJoinable(goalIndex,goalDates.get(i).date)) break;
            count++;
         }
         for(i=dateIndex-1;i>=0;i--){
            DailyGoalView dgv=goalDates.get(i);
            if(!AppUtil.isDateJoinable(goalIndex,dgv.date)) break;
            dgv.setLinkedCount(count);
         }
      }
      
      clearLinkedCountOnExcludedWeekdaysAtEnd(goalIndex);
   }
   
   /**
    * Covers the half-open range from dateBegin to dateEnd, so equal bounds write nothing.
    */
   private void setLinkedCountOnDayRange(
         int goalIndex,int dateBegin,int dateEnd,int linkedCount){
      List<DailyGoalView> goalDates=dates.get(goalIndex);
      for(int i=dateBegin;i<dateEnd;i++){
         goalDates.get(i).setLinkedCount(linkedCount);
      }
   }
   
   /**
    * Clears every button's selected state, then selects the one at selectedButton. It does nothing
    * while selectedButton is -1.
    */
   private void refreshGoalButtonState(){
      if(selectedButton>=0){
         for(final Button button:goalButtons){
            button.setSelected(false);
         }
         goalButtons.get(selectedButton).setSelected(true);
      }
   }
   
   /**
    * Dropdown rows show the item text, while the closed spinner always shows the fixed
    * actionbar_spinner_control layout whatever the position. A recycled convertView is reused in
    * both cases.
    */
   public static class CustomSpinnerAdapter extends ArrayAdapter implements SpinnerAdapter{
      private List<String> arrayList;
      private Context ctx;
      
      public CustomSpinnerAdapter(Context ctx,List<String> arrayList){
         super(ctx,R.layout.actionbar_dropdown_item,arrayList);
         this.ctx=ctx;
         this.arrayList=arrayList;
      }
      
      @Override
      public View getDropDownView(int position,View convertView,ViewGroup parent){
         if(convertView==null){
            LayoutInflater layoutInflater = (LayoutInflater) ctx
                                  .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView=layoutInflater.inflate(R.layout.actionbar_dropdown_item,null);
         }
         TextView textView=(TextView)convertView
               .findViewById(R.id.actionbar_dropdown_text);
         textView.setText(arrayList.get(position).toString());
         return convertView;
      }
      
      @Override
      public View getView(int position,View convertView,ViewGroup parent){
         if(convertView==null){
            LayoutInflater layoutInflater = (LayoutInflater) ctx
                  .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView=layoutInflater.inflate(R.layout.actionbar_spinner_control,null);
         }
         return convertView;
      }
   }
   
   /**
    * The command currently being carried out. doSocialCmd sets it, and every listener callback
    * reads it for provider names, toast flags, the message and the post-auth action. A newer
    * command replaces it, even while an older one is still being authorized.
    */
   private SocialCmd socialCmd;
   
   void doSocialCmd(SocialCmd cmd){
      // Stored before the network check, so incErrorShowCheck is counted on the new command even
      // when it goes no further.
      socialCmd=cmd;
      if(!SysUtil.isOnline(this)){
         if(socialCmd.incErrorShowCheck()){
            SysUtil.toastShowTextUI(this,
                                    "No network connection",
                                    Toast.LENGTH_SHORT);
         }
         return;
      }
      
      // A command with a null provider is only stored. Otherwise authorize runs, and
      // ResponseListener carries on once it completes.
      if(cmd.provider!=null){
         socialAdapter.authorize(this,cmd.provider);
      }
   }
   
   /** Listen for a response for message post. */
   private final class MessageListener implements SocialAuthListener<Integer>{
      /**
       * HTTP 200, 201 and 204 count as success. Any other status, and any error, reaches the user
       * only when incErrorShowCheck on the current command allows it.
       */
      @Override
      public void onExecute(String provider,Integer status){
         if(status==200 || status==201 || status==204){
            if(socialCmd.showSendOk){
               SysUtil.toastShowTextUI(MainActivity.this,
                                       "Message posted to "+socialCmd.providerName,
                                       Toast.LENGTH_SHORT);
            }
         }
         else{
            if(socialCmd.incErrorShowCheck()){
               SysUtil.toastShowTextUI(MainActivity.this,
                                       "Problem posting to "+socialCmd.providerName+".  Status: "+status,
                                       Toast.LENGTH_SHORT);
            }
         }
      }
      @Override
      public void onError(SocialAuthError e){
         e.printStackTrace();
         Dbg.logE("#### Message post failed.  "+e.getMessage());
         if(socialCmd.incErrorShowCheck()){
            SysUtil.toastShowTextUI(MainActivity.this,
                                    "Problem posting to "+socialCmd.providerName+".  Error: "+e.toString(),
                                    Toast.LENGTH_SHORT);
         }
      }
   }
   
   /**
    * Listens to the response from providers after connecting
    */
   private final class ResponseListener implements DialogListener{
      @Override
      public void onComplete(Bundle values){
         // The provider name comes from the authorization result, not from socialCmd.
         final String providerName=values.getString("provider");
         Dbg.logD("Authentication Successful.  Provider Name = "+providerName);

         if(socialCmd.showAuthOk){
            SysUtil.toastShowTextUI(MainActivity.this,
                                    providerName+" connected.",
                                    Toast.LENGTH_SHORT);
         }
         
         // postAuthAction decides what follows a successful authorization: post the command's text
         // now, open the share input dialog, or do nothing else.
         switch(socialCmd.postAuthAction){
            case SEND_STATUS:{
               // Facebook gets a story whose description is prefixed with the profile's full name.
               // The prefix is empty when no profile is returned, which leaves a leading space.
               // Any exception here is only printed, with no toast.
               if(StrUtil.iequals("facebook",providerName)){
                  try{
                     String uname;
                     Profile profile=socialAdapter.getUserProfile();
                     if(profile!=null){
                        uname=profile.getFullName();
                     }
                     else{
                        uname="";
                     }
                     String msg=uname+" "+socialCmd.msg;
                     String desc=uname+" "+socialCmd.desc;
                     
                     Dbg.logD(this,
                              "updateStory() on "+providerName
                                    +"  uname: "+uname
                                    +"  msg: "+msg
                                    +"  desc: "+desc);

                     socialAdapter.updateStory("","Daily Badge",
                                               "app.example",
                                               desc,
                                               Const.WEB_URL,
                                               "http://app.example/img/appicon_fb.png",
                                               new MessageListener());
                  }
                  catch(Exception e){
                     e.printStackTrace();
                  }
               }
               else{
                  // Other providers get a plain status made of desc, ". " and Const.WEB_URL,
                  // reported through a new MessageListener.
                  String desc=socialCmd.desc+". "+Const.WEB_URL;
                  Dbg.logD(this,
                           "updateStatus() on "+providerName+" "+desc);
                  socialAdapter.updateStatus(desc, new MessageListener(),false);
               }
               break;
            }
            case SHARE_INPUT:{
               showShareInputDialog();
               break;
            }
            default:{
               break;
            }
         }
      }
      @Override
      public void onError(SocialAuthError e){
         e.printStackTrace();
         Dbg.logE("###### Authentication failed.  "+e.getMessage());
         if(socialCmd.incErrorShowCheck()){
            SysUtil.toastShowTextUI(MainActivity.this,
                                    "Problem in sharing.  "+e.getMessage(),
                                    Toast.LENGTH_LONG);
         }
      }
      @Override
      public void onCancel(){
         Dbg.logD("Authentication Cancelled");
      }
      @Override
      public void onBack(){
         Dbg.logD("Dialog Closed by pressing Back Key");
      }
   }
   
   /**
    * Runs once from onCreate. Progress and result are unused, and the returned 0 is ignored.
    */
   private class InitAsyncTask extends AsyncTask<Context,Integer,Integer>{

      @Override
      protected Integer doInBackground(Context... appContexts){
         // Removes the notification with id Const.APP_ALERT_ID, then lets AppUtil reschedule
         // notifications, all in the background.
         NotificationManager nm=(NotificationManager)appContexts[0].getSystemService(NOTIFICATION_SERVICE);
         nm.cancel(Const.APP_ALERT_ID);
         AppUtil.rescheduleNotifications(appContexts[0]);
         return 0;
      }
      
      @Override
      protected void onProgressUpdate(Integer... progress){
      }
      @Override
      protected void onPostExecute(Integer dummy){
      }
      
   }
}
