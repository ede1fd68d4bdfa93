/*
 * Draws one goal-and-date cell and toggles whether that goal is done on that date. Each frame can
 * draw a blurred oval whose opacity follows the linked count, then a themed sprite icon shifted by
 * whichever animation is running. On a tap, the done state flips, the activity is told to join or
 * break the chain, a done or undone animation starts, and the device may vibrate or show a toast.
 * Animation objects come from two static pools built by init(), which must run before any
 * animation starts. Each pooled object's listener finds its view through its context, repaints it,
 * and on end calls that view's post routine, which returns the object to the pool.
 */
package com.evdenia.dailybadge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.evdenia.common.Dbg;
import com.evdenia.common.SpriteSequence;
import com.evdenia.common.animation.AnimIndexPoint;
import com.evdenia.common.animation.AnimListener;
import com.evdenia.common.animation.AnimPoint;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;

import obvirel.data.Pool;
import obvirel.str.StrUtil;
import obvirel.str.TextUtil;

public class DailyGoalView extends View {
	/**
	 * Sprite-index animations shared by all cells. While in use, an object's context is the view
	 * it animates; onEnd sets the context back to null.
	 */
	private static Pool<AnimIndexPoint> sAnimIndexPointPool;
	/**
	 * Push animations shared by all cells. The view's post routine clears the context before
	 * releasing the object.
	 */
	private static Pool<AnimPoint> sPushNeighborAnimationPool;
	/**
	 * Glow paints indexed by the clamped linked count; index 0 is fully transparent.
	 */
	private static List<Paint> sFlowPaints;
	private static final int ALPHA_COUNT = 8;

	private static final int STAGE_NONE = 0;
	private static final int STAGE_DONE = 1;
	private static final int STAGE_UNDO = 2;
	/**
	 * Reused on every draw so onDraw allocates nothing for the oval.
	 */
	private RectF boundingRect = new RectF();
	private int goalIndex;
	private int dateIndex;
	private boolean isTouching = false;
	private MainActivity activity;
	/**
	 * Set by setLinkedCount. It selects the glow paint, is passed to the encouragement text and
	 * gates the weekly share.
	 */
	private int linkedCount = 0;
	/**
	 * Non-null from the start of a done animation until its post routine runs or an undo drops it.
	 */
	private AnimIndexPoint goalDoneAnimation;
	private AnimIndexPoint goalUndoneAnimation;
	private AnimPoint pushNeighborAnimation;
	Date date;

	static {
		sFlowPaints = new ArrayList<Paint>();
		for (int i = 0; i < ALPHA_COUNT; i++) {
			Paint p = new Paint();
			// Integer division raises alpha with the index: i=1 gives 16+96/7=29 and i=7 gives
			// 16+96/1=112.
			int alpha = 16 + (96 / (ALPHA_COUNT - i));
			if (i == 0)
				alpha = 0;
			p.setStyle(Paint.Style.FILL);
			// Puts the alpha in the top byte above a fixed RGB colour.
			p.setColor((alpha << 24) | 0xdaa520);
			p.setMaskFilter(new BlurMaskFilter(12f, BlurMaskFilter.Blur.NORMAL));
			sFlowPaints.add(p);
		}
	}

	static void init() {
		sAnimIndexPointPool = new Pool<AnimIndexPoint>(10, 20, 10, new Pool.Factory() {
			@Override
			public Object create() {
				final AnimIndexPoint aip = new AnimIndexPoint(0, 0, 0, 0, 0, 0);
				aip.listener(new AnimListener() {
					@Override
					public void onUpdate(Object ctx) {
						DailyGoalView view = (DailyGoalView) aip.getContext();
						if (view != null)
							view.postInvalidate();
					}

					@Override
					public void onEnd(Object ctx) {
						DailyGoalView view = (DailyGoalView) aip.getContext();
						// The context is cleared before the post routine, so an object later
						// reused from the pool no longer points at this view.
						aip.setContext(null);
						if (view != null) {
							// Only the animation the view still holds runs its post routine. One
							// the view no longer holds (replaced, or dropped by an undo) just goes
							// back to the pool.
							if (view.goalDoneAnimation == aip)
								view.postGoalDoneAnimation();
							else if (view.goalUndoneAnimation == aip)
								view.postGoalUndoneAnimation();
							else
								sAnimIndexPointPool.releaseObj(aip);
						}
					}
				});
				return aip;
			}
		});

		sPushNeighborAnimationPool = new Pool<AnimPoint>(10, 20, 10, new Pool.Factory() {
			@Override
			public Object create() {
				final AnimPoint pushNeighborAnimation = new AnimPoint();
				// Each push lasts 1500 ms and uses an overshoot interpolator with tension 4.
				pushNeighborAnimation.duration(1500).OvershootInterpolator(4f).listener(new AnimListener() {
					@Override
					public void onUpdate(Object ctx) {
						DailyGoalView view = (DailyGoalView) pushNeighborAnimation.getContext();
						if (view != null)
							view.postInvalidate();
					}

					@Override
					public void onEnd(Object ctx) {
						DailyGoalView view = (DailyGoalView) pushNeighborAnimation.getContext();
						// A push the view no longer holds (a later push replaced it) just goes back
						// to the pool.
						if (view != null && view.pushNeighborAnimation == pushNeighborAnimation)
							view.postPushNeighborAnimation();
						else
							sPushNeighborAnimationPool.releaseObj(pushNeighborAnimation);
					}
				});
				return pushNeighborAnimation;
			}
		});
	}

	static void shutdown() {
		sPushNeighborAnimationPool.shutdown();
	}

	/**
	 * There is no attribute set, so the view is built only in code.
	 */
	public DailyGoalView(MainActivity activity, int goalIndex, int dateIndex, Date date) {
		super(activity, null);
		this.activity = activity;
		this.goalIndex = goalIndex;
		this.dateIndex = dateIndex;
		this.date = date;
	}

	void reinitializeUI() {
	}

	/**
	 * Invalidates so the glow is redrawn with the new paint index.
	 */
	void setLinkedCount(int count) {
		linkedCount = count;
		super.invalidate();
	}

	/**
	 * Priority is done, then undone, then push. A push counts only while its context is still this
	 * view, so a released push adds no offset.
	 */
	private float getAnimOffsetX() {
		return goalDoneAnimation != null && goalDoneAnimation.isRunning() ? goalDoneAnimation.x : //
				(goalUndoneAnimation != null && goalUndoneAnimation.isRunning() ? goalUndoneAnimation.x : //
						pushNeighborAnimation != null && pushNeighborAnimation.getContext() == this && pushNeighborAnimation.isRunning() ? pushNeighborAnimation.x : 0);
	}

	private float getAnimOffsetY() {
		return goalDoneAnimation != null && goalDoneAnimation.isRunning() ? goalDoneAnimation.y : //
				(goalUndoneAnimation != null && goalUndoneAnimation.isRunning() ? goalUndoneAnimation.y : //
						pushNeighborAnimation != null && pushNeighborAnimation.getContext() == this && pushNeighborAnimation.isRunning() ? pushNeighborAnimation.y : 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (AppUtil.isDateJoinable(this.goalIndex, this.date)) {
			// Draws a square oval inset 10 px per side. For a 100x80 view, length is 60, left is
			// 20 and top is 10.
			float length = Math.min(super.getWidth(), super.getHeight()) - 20;

			boundingRect.left = (super.getWidth() - length) / 2;
			boundingRect.top = (super.getHeight() - length) / 2;
			boundingRect.right = boundingRect.left + length;
			boundingRect.bottom = boundingRect.top + length;

			// Clamps the count to the paint range: a count of 12 uses paint 7, and a negative
			// count uses paint 0.
			int paintIndex = Math.max(0, Math.min(this.linkedCount, ALPHA_COUNT - 1));
			canvas.drawOval(boundingRect, DailyGoalView.sFlowPaints.get(paintIndex));
		}
		drawIcon(canvas);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY() + this.getScrollY();
		boolean handled = true;

		Goal goal = App.goal(this.goalIndex);

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only an active goal on an included weekday shows the pressed state; otherwise taps
			// change nothing.
			if (goal.isActive() && goal.isWeekdayIncluded(this.date)) {
				isTouching = true;
				invalidate();
			}
			super.onTouchEvent(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			handled = super.onTouchEvent(ev);
			break;
		case MotionEvent.ACTION_UP:
			if (goal.isActive() && goal.isWeekdayIncluded(this.date)) {
				isTouching = false;

				// A date earlier than the goal's start can't be newly marked
				// as done; show a message instead.
				if (!goal.isDone(this.date) && goal.earlierThanStart(this.date)) {
					Toast.makeText(this.activity, R.string.msg_too_far_back, Toast.LENGTH_SHORT).show();
					invalidate();
					handled = super.onTouchEvent(ev);
					break;
				}
				App.appSetting.setCalSelectedGoal(goalIndex);
				if (!goal.isDone(this.date)) {
					// The day is toggled before the activity is told, so chainJoining runs after
					// the date is marked done.
					App.goal(this.goalIndex).toogleDone(this.date);
					activity.chainJoining(this.goalIndex, this.dateIndex);
					// Fire encouragement toast (if opted in).
					if (goal.getEncouragement()) {
						Toast.makeText(this.activity, App.randomEncouragement(this.linkedCount), Toast.LENGTH_SHORT).show();
					}
					startGoalDoneAnimation();

					String vibrateId = goal.getVibrateId();
					if (App.appSetting.getVibrateOn() && !StrUtil.equals(vibrateId, Const.VIBRATE_NONE_ID)) {
						VibratePattern vp = VibratePattern.getVibratePattern(vibrateId);
						Vibrator vibrator = (Vibrator) super.getContext().getSystemService(Context.VIBRATOR_SERVICE);
						// A repeat index of -1 plays the pattern once.
						vibrator.vibrate(vp.pattern, -1);
					}

				} else {
					App.goal(this.goalIndex).toogleDone(this.date);
					activity.chainBreaking(this.goalIndex, this.dateIndex);
					startGoalUndoneAnimation();

					String vibrateId = goal.getVibrateId();
					if (App.appSetting.getVibrateOn() && !StrUtil.equals(vibrateId, Const.VIBRATE_NONE_ID)) {
						Vibrator vibrator = (Vibrator) super.getContext().getSystemService(Context.VIBRATOR_SERVICE);
						// An undo gets a fixed 15 ms pulse instead of the goal's pattern.
						vibrator.vibrate(15);
					}
				}

				invalidate();
			}
			handled = super.onTouchEvent(ev);
			break;
		case MotionEvent.ACTION_CANCEL:
			if (goal.isActive() && goal.isWeekdayIncluded(this.date)) {
				isTouching = false;
				invalidate();
			}
			handled = super.onTouchEvent(ev);
			break;
		default:
			handled = super.onTouchEvent(ev);
			break;
		}
		// For ACTION_DOWN, handled stays true so the view keeps receiving the gesture; every other
		// action returns the result from super.onTouchEvent.
		return handled;
	}

	/**
	 * Replaces any push this view holds. The replaced push keeps running, and its onEnd sends it
	 * straight back to the pool because the view no longer holds it.
	 */
	void push(int direction) {
		Dbg.logD("push   goalIndex:" + this.goalIndex + " date:" + this.date + "  count:" + sPushNeighborAnimationPool.getCount());
		pushNeighborAnimation = sPushNeighborAnimationPool.acquireObj();
		pushNeighborAnimation.setContext(this);
		pushNeighborAnimation.fromToPoint(0f, 1.6f * direction, 0f, 0f).start();
	}

	/**
	 * Clearing the context first means getAnimOffsetX/Y ignore the object from now on, even if it
	 * is reused elsewhere.
	 */
	private void postPushNeighborAnimation() {
		pushNeighborAnimation.setContext(null);
		sPushNeighborAnimationPool.releaseObj(pushNeighborAnimation);
		pushNeighborAnimation = null;
		postInvalidate();
		Dbg.logD("push done   goalIndex:" + this.goalIndex + " date:" + this.date + "  count:" + sPushNeighborAnimationPool.getCount());
	}

	/**
	 * The icon's priority is the done animation, then the undo animation, then the pressed state,
	 * then the done or not-done still frame.
	 */
	private void drawIcon(Canvas canvas) {
		if (App.goal(this.goalIndex).isActive() && App.goal(this.goalIndex).isWeekdayIncluded(this.date)) {
			String theme = App.goal(this.goalIndex).getTheme();
			if (goalDoneAnimation != null && goalDoneAnimation.isRunning()) {
				drawSprite(canvas, Theme.getAnimationSpriteIndex(theme, goalDoneAnimation.index));
			} else if (goalUndoneAnimation != null && goalUndoneAnimation.isRunning()) {
				drawSprite(canvas, Theme.getAnimationSpriteIndex(theme, goalUndoneAnimation.index));
			} else if (isTouching) {
				drawSprite(canvas, Theme.FOCUS);
			} else if (App.goal(this.goalIndex).isDone(this.date)) {
				drawSprite(canvas, Theme.NORMAL);
			} else {
				drawSprite(canvas, Theme.INVERT);
			}
		}
	}

	private void drawSprite(Canvas canvas, int spriteIndex) {
		String theme = App.goal(this.goalIndex).getTheme();
		SpriteSequence seq = Theme.getSequence(theme);
		// Centres the standard bitmap size in the view, then adds the animation offset cut to
		// whole pixels.
		int x = (this.getWidth() - App.stdBitmapWidth) / 2 + (int) getAnimOffsetX();
		int y = (this.getHeight() - App.stdBitmapHeight) / 2 + (int) getAnimOffsetY();
		seq.draw(canvas, spriteIndex, x, y, App.stdBitmapWidth, App.stdBitmapHeight);
	}

	private void drawBitmap(Canvas canvas, Bitmap bm, int destRectWidth, int destRectHeight) {
		int x = (this.getWidth() - destRectWidth) / 2 + (int) getAnimOffsetX();
		int y = (this.getHeight() - destRectHeight) / 2 + (int) getAnimOffsetY();
		// A null source rect draws the whole bitmap scaled into dest.
		Rect dest = new Rect(x, y, x + destRectWidth, y + destRectHeight);
		Rect src = null;
		canvas.drawBitmap(bm, src, dest, null);
	}

	private void startGoalDoneAnimation() {
		String theme = App.goal(this.goalIndex).getTheme();
		SpriteSequence seq = Theme.getSequence(theme);

		long durationUnit = 120;
		// Frames are counted from Theme.ANIM_START. For example, 11 sprites with ANIM_START 3 give
		// 8 frames and 960 ms.
		int spriteCount = seq.getCount() - Theme.ANIM_START; // sprites 0, 1, and 2 excluded
		long duration = durationUnit * spriteCount;

		// The index runs 0..spriteCount, and drawIcon maps it through
		// Theme.getAnimationSpriteIndex on each frame.
		goalDoneAnimation = sAnimIndexPointPool.acquireObj();
		goalDoneAnimation.duration(duration).fromToIndex(0, spriteCount).fromToPoint(-6f, -7f, 0f, 0f).setContext(this);
		goalDoneAnimation.start();
	}

	private void startGoalUndoneAnimation() {
		String theme = App.goal(this.goalIndex).getTheme();
		SpriteSequence seq = Theme.getSequence(theme);

		long durationUnit = 120;
		int spriteCount = seq.getCount() - Theme.ANIM_START; // sprites 0, 1, and 2 excluded
		// An undo plays in two thirds of the done time: with 8 frames that is 2*960/3 = 640 ms.
		long duration = 2 * (durationUnit * spriteCount) / 3;

		// A done animation still running is dropped, so its post routine (push, share) does not
		// run for a day that is no longer done.
		goalDoneAnimation = null;
		goalUndoneAnimation = sAnimIndexPointPool.acquireObj();
		goalUndoneAnimation.duration(duration).fromToIndex(0, spriteCount).fromToPoint(-1.5f, -3f, 0f, 0f).setContext(this);
		goalUndoneAnimation.start();
	}

	/** Determine if a seven-day streak has occured since the user last shared. */
	private boolean isWeekDone(Date lastShare) {
		// Both dates are cut to the start of the day, so the hours within a day don't change the
		// count.
		DateTime a = new DateTime(lastShare);
		DateTime b = new DateTime(this.date);
		int daysBetween = Days.daysBetween(a.withTimeAtStartOfDay(), b.withTimeAtStartOfDay()).getDays();

		// Deem it a "week" if one week has passed and the chain spans
		// at least seven linked days.
		return daysBetween >= 7 && this.linkedCount >= 7;
	}

	private void postGoalDoneAnimation() {
		// Update Ui
		activity.pushNeighbors(goalIndex, dateIndex);

		sAnimIndexPointPool.releaseObj(goalDoneAnimation);
		goalDoneAnimation = null;
		postInvalidate();

		Goal goal = App.goal(goalIndex);
		Date lastShare = goal.getLastShare();
		Date lastWeeklyShare = goal.getLastWeeklyShare();

		// If sharing is enabled, send a status update message
		// indicating which goal was completed, and the date; at most once per day.
		if (new DateTime(lastShare).withTimeAtStartOfDay().isBefore(new DateTime(this.date).withTimeAtStartOfDay())) {
			String msg = "completed \"" + goal.name + "\"";
			if (goal.getShareWeekly() && isWeekDone(lastWeeklyShare)) {
				String desc = msg + " for the week " + TextUtil.monthNameDayStr(this.date);
				activity.doSocialCmd(SocialCmd.sendStatusCmd(goal.getShareProvider(), msg, desc));
				goal.setLastWeeklyShareMostRecent(this.date);
			} else if (goal.getShareDaily()) {
				String desc = msg + " on " + TextUtil.monthNameDayStr(this.date);
				activity.doSocialCmd(SocialCmd.sendStatusCmd(goal.getShareProvider(), msg, desc));
				goal.setLastShareMostRecent(this.date);
			}
		}

		// Rate app prompt
		RateApp.showDialogWithChecks(activity);
	}

	private void postGoalUndoneAnimation() {
		// Only reached while the view still holds this animation, since onEnd releases any other
		// one itself.
		sAnimIndexPointPool.releaseObj(goalUndoneAnimation);
		goalUndoneAnimation = null;
		postInvalidate();
	}

}
