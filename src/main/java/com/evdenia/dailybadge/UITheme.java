/*
 * Holds the color and drawable ids for two app-wide UI themes in a static array, the Dark-named
 * ids in slot 0 and the Light-named ids in slot 1. init fills both slots and must run before theme
 * is used, since until then the slots are null. Screens read the stored UI theme index, pass it to
 * theme and hand the chosen ids to App.resColor or App.resColorDrawable, as the settings and
 * rearrange activities do for the action bar and window background.
 */
package com.evdenia.dailybadge;

import java.util.logging.Logger;

public class UITheme {
    private static final Logger logger = Logger.getLogger (UITheme.class.getName ());

    /**
     * The array length is the modulus in theme, so adding a theme means growing this array and
     * filling the new slot in init.
     */
    public static UITheme[] sUIThemes = new UITheme[2];

    /**
     * Both slots are filled field by field in the same order; any field left unset stays 0.
     */
    public static void init (){
        int i = 0;
        sUIThemes[i] = new UITheme();
        sUIThemes[i].actionbar_background = R.color.ActionbarDarkBackground;

        sUIThemes[i].main_panel_background = R.color.MainPanelDarkBackground;
        sUIThemes[i].corner_panel_background = R.color.CornerPanelDarkBackground;
        sUIThemes[i].header_panel_background = R.color.HeaderPanelDarkBackground;
        sUIThemes[i].day_panel_background = R.color.DayPanelDarkBackground;

        sUIThemes[i].weekday_text = R.color.WeekdayDarkText;
        sUIThemes[i].weekday_today_text = R.color.WeekdayTodayDarkText;
        sUIThemes[i].weekend_text = R.color.WeekendDarkText;
        sUIThemes[i].weekend_today_text = R.color.WeekendTodayDarkText;
        sUIThemes[i].month_date_text = R.color.MonthDateDarkText;
        sUIThemes[i].month_date_today_text = R.color.MonthDateTodayDarkText;

        sUIThemes[i].month_date_today_background =R.drawable.month_date_today_dark_background;
        sUIThemes[i].goal_row_today_background = R.drawable.goalrow_today_dark_background;

        sUIThemes[i].goal_header_text = R.color.GoalHeaderDarkText;
        sUIThemes[i].goal_header_background = R.color.GoalHeaderDarkBackground;
        sUIThemes[i].goal_header_outline = R.color.GoalHeaderDarkOutline;

        sUIThemes[i].cal_goal_name_text = R.color.CalendarGoalNameDarkText;
        sUIThemes[i].cal_goal_button_text = R.color.CalendarGoalButtonDarkText;
        sUIThemes[i].cal_goal_button_background = R.drawable.goal_button_dark_background;

        i = 1;
        sUIThemes[i] = new UITheme();
        sUIThemes[i].actionbar_background = R.color.ActionbarLightBackground;

        sUIThemes[i].main_panel_background = R.color.MainPanelLightBackground;
        sUIThemes[i].corner_panel_background = R.color.CornerPanelLightBackground;
        sUIThemes[i].header_panel_background = R.color.HeaderPanelLightBackground;
        sUIThemes[i].day_panel_background = R.color.DayPanelLightBackground;

        sUIThemes[i].weekday_text = R.color.WeekdayLightText;
        sUIThemes[i].weekday_today_text = R.color.WeekdayTodayLightText;
        sUIThemes[i].weekend_text = R.color.WeekendLightText;
        sUIThemes[i].weekend_today_text = R.color.WeekendTodayLightText;
        sUIThemes[i].month_date_text = R.color.MonthDateLightText;
        sUIThemes[i].month_date_today_text = R.color.MonthDateTodayLightText;

        sUIThemes[i].month_date_today_background = R.drawable.month_date_today_light_background;
        sUIThemes[i].goal_row_today_background = R.drawable.goalrow_today_light_background;

        sUIThemes[i].goal_header_text = R.color.GoalHeaderLightText;
        sUIThemes[i].goal_header_background = R.color.GoalHeaderLightBackground;
        sUIThemes[i].goal_header_outline = R.color.GoalHeaderLightOutline;

        sUIThemes[i].cal_goal_name_text = R.color.CalendarGoalNameLightText;
        sUIThemes[i].cal_goal_button_text = R.color.CalendarGoalButtonLightText;
        sUIThemes[i].cal_goal_button_background = R.drawable.goal_button_light_background;
    }

    /**
     * Wraps the index: 2 gives slot 0 and 3 gives slot 1. A negative index leaves a negative
     * remainder and the array access throws.
     */
    public static UITheme theme (int i) { return sUIThemes[i % sUIThemes.length]; }

    /**
     * Passed to App.resColorDrawable for the action bar by the settings and rearrange screens.
     */
    public int actionbar_background;

    /**
     * SettingsActivity also uses main_panel_background as its window color through App.resColor.
     */
    public int main_panel_background;
    public int corner_panel_background;
    public int header_panel_background;
    public int day_panel_background;

    public int weekday_text;
    public int weekday_today_text;
    public int weekend_text;
    public int weekend_today_text;
    public int month_date_text;
    public int month_date_today_text;

    /**
     * Fields marked shape hold drawable ids; the rest hold color ids.
     */
    public int month_date_today_background;                             // shape
    public int goal_row_today_background;                               // shape

    public int goal_header_text;
    public int goal_header_background;
    public int goal_header_outline;

    public int cal_goal_name_text;
    public int cal_goal_button_text;
    public int cal_goal_button_background;                               // shape

}
