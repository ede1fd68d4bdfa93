/*
 * Starts whatever activity the manifest names as launcher, draws its window into a bitmap saved as
 * a PNG, then prints one line per goal header and one per day row. It works out the activity class
 * from the launch intent by reflection, so it needs no direct reference to MainActivity. The
 * printout reads goal state from App by the same child index used for the views, so header
 * children, table columns and App goals must line up. Day rows pair day_panel children with
 * goal_table rows by index.
 */
package com.evdenia.dailybadge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (not a test; left out of the default run): launches the manifest's launcher
 * activity as Android does, writes a picture of its window to target/start-screen.png and prints
 * what the screen shows. Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launcher).setup().get();

        View decor = activity.getWindow().getDecorView();
        // The size comes from the decor view after setup() has laid it out; NATIVE graphics mode
        // makes the draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        // try-with-resources closes the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Started " + cls.getName() + "; picture of its window: " + png.getAbsolutePath());
        ViewGroup headers = (ViewGroup) activity.findViewById(R.id.header_panel);
        for (int i = 0; i < headers.getChildCount(); i++) {
            // Non-header children are skipped, but the loop index still serves as the goal index.
            if (!(headers.getChildAt(i) instanceof GoalHeaderView)) continue;
            Goal g = App.goal(i);
            // The header's text is its first child TextView; an empty label is left out of the
            // line.
            String label = ((TextView) ((GoalHeaderView) headers.getChildAt(i)).getChildAt(0)).getText().toString();
            System.out.println("Goal header " + (i + 1) + ": " + g.state
                    + (g.state == Goal.State.PENDING ? " (the add picture)" : "") + (label.isEmpty() ? "" : " \"" + label + "\""));
        }
        ViewGroup days = (ViewGroup) activity.findViewById(R.id.day_panel);
        TableLayout table = (TableLayout) activity.findViewById(R.id.goal_table);
        for (int row = 0; row < days.getChildCount(); row++) {
            ViewGroup day = (ViewGroup) days.getChildAt(row);
            StringBuilder cells = new StringBuilder();
            // Assumes goal_table has at least as many rows as day_panel, in the same order.
            TableRow tr = (TableRow) table.getChildAt(row);
            for (int i = 0; i < tr.getChildCount(); i++) {
                if (!(tr.getChildAt(i) instanceof DailyGoalView)) continue;
                DailyGoalView dgv = (DailyGoalView) tr.getChildAt(i);
                Goal g = App.goal(i);
                // Goals that are not active print nothing, so a row with no active goals shows
                // only its date.
                if (g.isActive()) cells.append(" ").append(g.name).append(g.isDone(dgv.date) ? ": done" : ": not done");
            }
            System.out.println("Day row " + (row + 1) + ": " + ((TextView) day.getChildAt(0)).getText()
                    + " " + ((TextView) day.getChildAt(1)).getText().toString().trim()
                    + (day.getBackground() != null ? " (today)" : "") + cells);
        }
    }
}
