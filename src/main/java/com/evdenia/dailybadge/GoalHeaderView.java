/*
 * Draws the header cell for one goal slot and turns taps on it into actions. The goal is looked up
 * by index through App.goal on each refresh, draw and touch, so the view follows the slot's
 * current state rather than a held reference. Hidden slots show an empty outline, pending slots
 * show an add icon that switches to its focus variant while pressed, and active goals show a
 * filled rounded box with the goal's name. Releasing a press opens goal preferences for an active
 * goal or turns a pending slot into a new goal.
 */
package com.evdenia.dailybadge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdenia.common.ViewUtil;

public class GoalHeaderView extends LinearLayout {
    private MainActivity activity;
    private int goalIndex;
    private TextView labelText;
    private boolean isTouching = false;
    private RectF boundingRect = new RectF();
    private RectF boundingSquare = new RectF();
    private Rect bitmapRect = new Rect();
    private Paint bkgdPaint = new Paint(); //fill
    private Paint outlinePaint = new Paint(); //stroke

    public GoalHeaderView(MainActivity activity,int goalIndex) {
        super(activity,null);
        this.activity = activity;
        this.goalIndex = goalIndex;
        // Colors come from the UI theme read once here and are not updated later by this view.
        int themeIndex = App.appSetting.getUIThemeIndex();
        // LinearLayout is a ViewGroup, which skips onDraw unless this flag is cleared.
        super.setWillNotDraw(false);

        bkgdPaint.setStyle(Paint.Style.FILL);
        bkgdPaint.setColor(App.resColor(UITheme.theme(themeIndex).goal_header_background));
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(App.resColor(UITheme.theme(themeIndex).goal_header_outline));

        labelText = new TextView(activity);
        labelText.setTextColor(App.resColor(UITheme.theme(themeIndex).goal_header_text));
        labelText.setTextSize(12f);
        labelText.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams llLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
        llLP.setMargins(3, 2, 6, 10);
        super.addView(labelText,llLP);

        refreshContent();
    }

    /**
     * Only active goals show their name; call again after the goal's state or name changes.
     */
    public void refreshContent() {
        Goal g = App.goal(goalIndex);
        switch (g.state) {
            case HIDDEN:
            case PENDING:
                labelText.setText("");
                break;
            case NEW:
            case NORMAL:
                labelText.setText(g.name);
                break;
        }
    }

    protected void onDraw(Canvas canvas) {
        Bitmap bm;
        Goal g = App.goal(goalIndex);
        switch (g.state) {
            case HIDDEN:
                setBoundingRect(2, 1);
                drawOutline(canvas);
                super.onDraw(canvas);
                break;
            case PENDING:
                setBoundingRect(2, 1);
                drawOutline(canvas);
                super.onDraw(canvas);
                // The icon is scaled into the square centered in the outline.
                bm = getPendingBitmap();
                bitmapRect.set(0, 0, bm.getWidth(), bm.getHeight());
                canvas.drawBitmap(bm, bitmapRect, boundingSquare, null); //top layer, drawn over the outline
                break;
            case NEW:
            case NORMAL:
                // The fill is inset 2 px and the outline then drawn at the full bounds, so the
                // outline frames the fill.
                setBoundingRect(2, 2);
                canvas.drawRoundRect(boundingRect, 6f, 6f, bkgdPaint);
                setBoundingRect(0,0);
                drawOutline(canvas);
                super.onDraw(canvas);
                break;
        }
    }

    /**
     * Insets from each edge of the view; e.g. a width of 100 with insetX 2 gives left 2 and right
     * 97. boundingSquare is derived from it for bitmap drawing.
     */
    private void setBoundingRect(int insetX,int insetY) {
        boundingRect.left = insetX;
        boundingRect.top = insetY;
        boundingRect.right = super.getWidth()-1-insetX;
        boundingRect.bottom = super.getHeight()-1-insetY;
        ViewUtil.centerSquare(boundingRect,boundingSquare);
    }

    private void drawOutline(Canvas canvas) {
        canvas.drawRoundRect(boundingRect, 6f, 6f, outlinePaint);
    }

    private Bitmap getPendingBitmap() {
        return (isTouching) ? App.bitmapMgr.getBitmap("add_focus") : App.bitmapMgr.getBitmap("add");
    }

    public boolean onTouchEvent(MotionEvent ev) {
        // ret stays true for a down event whatever the superclass returns, so this view keeps
        // receiving the gesture.
        boolean ret = true;
        final float xf = ev.getX();
        final float yf = ev.getY();
        final float scrollY = super.getScrollY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                // Redraws so a pending slot swaps in the focus icon.
                invalidate();
                super.onTouchEvent(ev); //always consume the down event
                break;
            case MotionEvent.ACTION_UP:
                isTouching = false;
                switch (App.goal(goalIndex).state) {
                    case NEW:
                    case NORMAL:
                        // The slot index is put in App.sGoalIndex before GoalPrefMainActivity is
                        // started for a result, which comes back to MainActivity under this
                        // request code.
                        App.sGoalIndex = goalIndex;
                        Intent intent = new Intent(activity, GoalPrefMainActivity.class);
                        activity.startActivityForResult(intent, Const.REQUEST_GOAL_PREF_MAIN_ACTIVITY);
                        break;
                    case PENDING:
                        // Hands the slot and the placeholder name to AppUtil.setNewGoal, then
                        // refreshes all goal UI; a HIDDEN slot matches no case and does nothing on
                        // release.
                        AppUtil.setNewGoal(goalIndex, "New Goal");
                        activity.refreshAllGoalUI();
                        Toast.makeText(activity, "Press on New Goal to rename it", Toast.LENGTH_SHORT).show();
                        break;
                }
                invalidate();
                ret = super.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture only clears the pressed look; no action runs.
                isTouching = false;
                invalidate();
                ret = super.onTouchEvent(ev);
                break;
            default:
                ret = super.onTouchEvent(ev);
                break;
        }
        return ret;
    }
}
