/*
 * Records animation settings as a list of command objects and replays them in order onto either a
 * view's ViewPropertyAnimator or a plain Animator. One listener object is kept apart and applied
 * last. Builder methods return the concrete subtype so calls chain. Most commands support only
 * views and throw on configAnimator; duration, start delay, interpolator and the listener work on
 * both. The listener relays events to an AnimListener along with a context, and it also runs a
 * one-shot step-done callback that lets AnimViewSet advance to its next step.
 */
package com.evdenia.common.animation;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import java.util.ArrayList;
import java.util.List;

public class CmdConfig<T extends CmdConfig> {

    /**
     * Commands are applied in insertion order, so for the same setting the last call wins:
     * duration(300).duration(500) ends with 500 ms.
     */
    public List<Cmd> cmds;
    /**
     * Kept out of cmds so it is applied after them; there is one instance per config, reused
     * across starts.
     */
    private CmdListener cmdListener;

    public CmdConfig() {
        cmds = new ArrayList<Cmd>();
        cmdListener = new CmdListener();
    }

    public ViewPropertyAnimator configView(View view, Runnable stepDoneListener) {
        // Nothing is started here; the caller starts the returned animator after configuration.
        ViewPropertyAnimator vpa = view.animate();

        for (Cmd cmd : cmds) {
            cmd.configView(view, vpa);
        }

        // Only a non-null callback replaces the pending one; onAnimationEnd clears it after it
        // runs once.
        if (stepDoneListener != null) {
            cmdListener.piggybackStepDone = stepDoneListener;
        }
        cmdListener.configView(view, vpa);

        return vpa;
    }

    /**
     * Throws RuntimeException if any queued command is view-only, such as scale, rotation, alpha,
     * position, or start and end actions.
     */
    public Animator configAnimator(Animator animator) {
        for (Cmd cmd : cmds) {
            cmd.configAnimator(animator);
        }

        cmdListener.configAnimator(animator);

        return animator;
    }

    /**
     * Returns null unless a listener is set and wants updates.
     */
    public ValueAnimator configUpdateAnimator() {
        return cmdListener.configStepUpdateAnimator();
    }

    /**
     * Unchecked cast to the subtype; the type parameter must be the concrete class for chaining to
     * return the right type.
     */
    protected T addCmd(Cmd cmd) {
        cmds.add(cmd);
        return (T) this;
    }

    /**
     * Relative scale: the given amounts are added to the view's scale when the animation runs.
     */
    public T scaleBy(float scaleByX, float scaleByY) {
        CmdScaleBy cmd = new CmdScaleBy();
        cmd.scaleByX = scaleByX;
        cmd.scaleByY = scaleByY;
        return addCmd(cmd);
    }

    /**
     * Absolute target scale for both axes.
     */
    public T scale(float scaleX, float scaleY) {
        CmdScale cmd = new CmdScale();
        cmd.scaleX = scaleX;
        cmd.scaleY = scaleY;
        return addCmd(cmd);
    }

    /**
     * Relative rotation in degrees, added to the current rotation.
     */
    public T rotationBy(float rotationBy) {
        CmdRotationBy cmd = new CmdRotationBy();
        cmd.rotationBy = rotationBy;
        return addCmd(cmd);
    }

    public T rotation(float rotation) {
        CmdRotation cmd = new CmdRotation();
        cmd.rotation = rotation;
        return addCmd(cmd);
    }

    /**
     * Relative rotation around the x and y axes, unlike rotateXY, which sets absolute targets.
     */
    public T rotateXYBy(float rotateByX, float rotateByY) {
        CmdRotateXYBy cmd = new CmdRotateXYBy();
        cmd.rotateByX = rotateByX;
        cmd.rotateByY = rotateByY;
        return addCmd(cmd);
    }

    public T rotateXY(float rotateX, float rotateY) {
        CmdRotateXY cmd = new CmdRotateXY();
        cmd.rotateX = rotateX;
        cmd.rotateY = rotateY;
        return addCmd(cmd);
    }

    /**
     * Moves by an offset from the view's position at run time.
     */
    public T byXy(float byX, float byY) {
        CmdByXy cmd = new CmdByXy();
        cmd.byX = byX;
        cmd.byY = byY;
        return addCmd(cmd);
    }

    /**
     * Animates to absolute x and y positions from wherever the view currently is.
     */
    public T toXy(float toX, float toY) {
        CmdToXy cmd = new CmdToXy();
        cmd.toX = toX;
        cmd.toY = toY;
        return addCmd(cmd);
    }

    /**
     * Moves the view to the start point as soon as it is configured, then animates to the end
     * point.
     */
    public T fromTo(float fromX, float fromY, float toX, float toY) {
        CmdFromTo cmd = new CmdFromTo();
        cmd.fromX = fromX;
        cmd.fromY = fromY;
        cmd.toX = toX;
        cmd.toY = toY;
        return addCmd(cmd);
    }

    /**
     * Positions are taken relative to the view's current position.
     */
    public T fromToBy(View view, float fromXBy, float fromYBy, float toXBy, float toYBy) {
        // Offsets are resolved now, not at start: a view at x 100 with fromXBy -50 and toXBy 20
        // gives fromX 50 and toX 120, even if the view moves before starting.
        CmdFromToBy cmd = new CmdFromToBy();
        cmd.fromX = view.getX() + fromXBy;
        cmd.fromY = view.getY() + fromYBy;
        cmd.toX = view.getX() + toXBy;
        cmd.toY = view.getY() + toYBy;
        return addCmd(cmd);
    }

    /**
     * Absolute target alpha, where 0 is transparent and 1 is opaque.
     */
    public T alpha(float alpha) {
        CmdAlpha cmd = new CmdAlpha();
        cmd.alpha = alpha;
        return addCmd(cmd);
    }

    /**
     * Relative alpha change added to the current value.
     */
    public T alphaBy(float alphaBy) {
        CmdAlphaBy cmd = new CmdAlphaBy();
        cmd.alphaBy = alphaBy;
        return addCmd(cmd);
    }

    /**
     * AnimSet overrides this to set the built set directly once it exists.
     */
    public T duration(long durationMS) {
        CmdDuration cmd = new CmdDuration();
        cmd.durationMS = durationMS;
        return addCmd(cmd);
    }

    /**
     * Works on both views and Animators.
     */
    public T startDelay(long startDelay) {
        CmdStartDelay cmd = new CmdStartDelay();
        cmd.startDelay = startDelay;
        return addCmd(cmd);
    }

    /**
     * The Runnable runs when the view animation starts; views only.
     */
    public T startAction(Runnable startAction) {
        CmdStartAction cmd = new CmdStartAction();
        cmd.startAction = startAction;
        return addCmd(cmd);
    }

    public T endAction(Runnable endAction) {
        // Fails when called on API levels before 16, instead of later when the view is configured.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN )
        {
            throw new RuntimeException("withStartAction() has only been added after SDK API 16.");
        }

        CmdEndAction cmd = new CmdEndAction();
        cmd.endAction = endAction;
        return addCmd(cmd);
    }

    public T listener(AnimListener listener) {
        // Keeps the current context and update flag and changes only the listener.
        return listener(listener, cmdListener.listenerContext, cmdListener.wantOnUpdate);
    }

    /**
     * Replaces any earlier listener; one config holds a single listener.
     */
    public T listener(AnimListener listener, Object context, boolean wantOnUpdate) {
        cmdListener.listener = listener;
        cmdListener.listenerContext = context;
        cmdListener.wantOnUpdate = wantOnUpdate;
        return (T) this;
    }

    /**
     * Takes effect only while a listener is set; without one, no update listener is attached.
     */
    public T wantOnUpdate(boolean wantOnUpdate) {
        cmdListener.wantOnUpdate = wantOnUpdate;
        return (T) this;
    }

    // Interpolators:

    public T interpolator(TimeInterpolator interpolator) {
        // Usable on both views and Animators; a later interpolator replaces an earlier one,
        // because setInterpolator overwrites it.
        CmdInterpolator cmd = new CmdInterpolator();
        cmd.interpolator = interpolator;
        return addCmd(cmd);
    }

    /**
     * See AccelerateDecelerateInterpolator.
     */
    public T AccelerateDecelerateInterpolator() {
        // Each shortcut below only wraps the named platform interpolator and passes it to
        // interpolator(...).
        return interpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * See AccelerateInterpolator.
     */
    public T AccelerateInterpolator() {
        return interpolator(new AccelerateInterpolator());
    }

    /**
     * See AccelerateInterpolator.
     */
    public T AccelerateInterpolator(float factor) {
        return interpolator(new AccelerateInterpolator(factor));
    }

    /**
     * See AnticipateInterpolator
     */
    public T AnticipateInterpolator() {
        return interpolator(new AnticipateInterpolator());
    }

    /**
     * See AnticipateInterpolator
     */
    public T AnticipateInterpolator(float tension) {
        return interpolator(new AnticipateInterpolator(tension));
    }

    /**
     * See AnticipateOvershootInterpolator
     */
    public T AnticipateOvershootInterpolator() {
        return interpolator(new AnticipateOvershootInterpolator());
    }

    /**
     * See AnticipateOvershootInterpolator
     */
    public T AnticipateOvershootInterpolator(float tension) {
        return interpolator(new AnticipateOvershootInterpolator(tension));
    }

    /**
     * See AnticipateOvershootInterpolator
     */
    public T AnticipateOvershootInterpolator(float tension, float extraTension) {
        return interpolator(new AnticipateOvershootInterpolator(tension, extraTension));
    }

    /**
     * See BounceInterpolator
     */
    public T BounceInterpolator() {
        return interpolator(new BounceInterpolator());
    }

    /**
     * See CycleInterpolator
     */
    public T CycleInterpolator(float cycles) {
        return interpolator(new CycleInterpolator(cycles));
    }

    /**
     * See DecelerateInterpolator
     */
    public T DecelerateInterpolator() {
        return interpolator(new DecelerateInterpolator());
    }

    /**
     * See DecelerateInterpolator
     */
    public T DecelerateInterpolator(float factor) {
        return interpolator(new DecelerateInterpolator(factor));
    }

    /**
     * See LinearInterpolator
     */
    public T LinearInterpolator() {
        return interpolator(new LinearInterpolator());
    }

    /**
     * See OvershootInterpolator
     */
    public T OvershootInterpolator() {
        return interpolator(new OvershootInterpolator());
    }

    /**
     * See OvershootInterpolator
     */
    public T OvershootInterpolator(float tension) {
        return interpolator(new OvershootInterpolator(tension));
    }

    /**
     * One recorded setting: configView applies it to a view animation and configAnimator to a
     * plain Animator, and a command that cannot map to an Animator throws.
     */
    static abstract class Cmd {
        abstract void configView(View view, ViewPropertyAnimator vpa);
        abstract void configAnimator(Animator animator);
    }

    /**
     * Absolute scale targets for both axes; views only.
     */
    static class CmdScale extends Cmd {
        float scaleX;
        float scaleY;

        @Override
        void configView(View view, ViewPropertyAnimator vpa) {
            vpa.scaleX(scaleX).scaleY(scaleY);
        }

        @Override
        void configAnimator(Animator animator) {
            throw new RuntimeException("Not supported.");
        }
    }

    /**
     * Scale offsets added when the animation runs; views only.
     */
    static class CmdScaleBy extends Cmd {
        float scaleByX;
        float scaleByY;

        @Override
        void configView(View view, ViewPropertyAnimator vpa) {
            vpa.scaleXBy(scaleByX).scaleYBy(scaleByY);
        }

        @Override
        void configAnimator(Animator animator) {
            throw new RuntimeException("Not supported.");
        }
    }

    /**
     * Absolute rotation target; views only.
     */
    static class CmdRotation extends Cmd {
        float rotation;

        @Override
        void configView(View view, ViewPropertyAnimator vpa) {
            vpa.rotation(rotation);
        }

        @Override
        void configAnimator(Animator animator) {
            throw new RuntimeException("Not supported.");
        }
    }

    static class CmdRotationBy extends Cmd {
        float rotationBy;

        @Override
        void configView(View view, ViewPropertyAnimator vpa) {
            vpa.rotationBy(rotationBy);
        }

        @Override
        void configAnimator(Animator animator) {
            throw new RuntimeException("Not supported.");
        }
    }

    /**
     * Absolute rotation targets about the x and y axes; views only.
     */
    static class CmdRotateXY extends Cmd {
        float rotateX;
        float rotateY;

        @Override
        void configView(View view, ViewPropertyAnimator vpa) {
            vpa.rotationX(rotateX).rotationY(rotateY);
        }

        @Override
        void configAnimator(Animator animator) {
            throw new RuntimeException("Not supported.");
        }
    }

    /**
     * Rotation offsets about the x and y axes; views only.
     */
    static class CmdRotateXYBy extends Cmd {
        float rotateByX;
        float rotateByY;

        @Override
        void configView(View view, ViewPropertyAnimator vpa) {
            vpa.rotationXBy(rotateByX).rotationYBy(rotateByY);
        }

        @Override
        void configAnimator(Animator animator) {
            throw new RuntimeException("Not supported.");
        }
    }

    /**
     * Alpha offset; views only.
     */
    static class CmdAlphaBy extends Cmd {
        float alphaBy;

        @Override
        void configView(View view, ViewPropertyAnimator vpa) {
            vpa.alphaBy(alphaBy);
        }

        @Override
        void configAnimator(Animator animator) {
            throw new RuntimeException("Not supported.");
        }
    }

    static class CmdAlpha extends Cmd {
        float alpha;

        @Override
        void configView(View view, ViewPropertyAnimator vpa) {
            vpa.alpha(alpha);
        }

        @Override
        void configAnimator(Animator animator) {
            throw new RuntimeException("Not supported.");
        }
    }

    /**
     * Behaves the same as CmdFromTo; fromToBy has already resolved the relative offsets.
     */
    static class CmdFromToBy extends Cmd {
        float fromX;
        float fromY;
        float toX;
        float toY;

        @Override
        void configView(View view, ViewPropertyAnimator vpa) {
            // The start position is set at configuration time, before any start delay, so the view
            // jumps there immediately.
            view.setX(fromX);
            view.setY(fromY);
            vpa.x(toX).y(toY);
        }

        @Override
        void configAnimator(Animator animator) {
            throw new RuntimeException("Not supported.");
        }
    }

    static class CmdFromTo extends Cmd {
        float fromX;
        float fromY;
        float toX;
        float toY;

        @Override
        void configView(View view, ViewPropertyAnimator vpa) {
            view.setX(fromX);
            view.setY(fromY);
            vpa.x(toX).y(toY);
        }

        @Override
        void configAnimator(Animator animator) {
            throw new RuntimeException("Not supported.");
        }
    }

    /**
     * Only the target is set; the animation begins at the view's current position.
     */
    static class CmdToXy extends Cmd {
        float toX;
        float toY;

        @Override
        void configView(View view, ViewPropertyAnimator vpa) {
            vpa.x(toX).y(toY);
        }

        @Override
        void configAnimator(Animator animator) {
            throw new RuntimeException("Not supported.");
        }
    }

    /**
     * Offsets are added to the position when the animation runs.
     */
    static class CmdByXy extends Cmd {
        float byX;
        float byY;

        @Override
        void configView(View view, ViewPropertyAnimator vpa) {
            vpa.xBy(byX).yBy(byY);
        }

        @Override
        void configAnimator(Animator animator) {
            throw new RuntimeException("Not supported.");
        }
    }

    /**
     * The Runnable is attached with withEndAction; views only, and the builder refuses it below
     * API 16.
     */
    static class CmdEndAction extends Cmd {
        Runnable endAction;

        @Override
        void configView(View view, ViewPropertyAnimator vpa) {
            vpa.withEndAction(endAction);
        }

        @Override
        void configAnimator(Animator animator) {
            throw new RuntimeException("Not supported.");
        }
    }

    /**
     * The Runnable is attached with withStartAction; views only.
     */
    static class CmdStartAction extends Cmd {
        Runnable startAction;

        @Override
        void configView(View view, ViewPropertyAnimator vpa) {
            vpa.withStartAction(startAction);
        }

        @Override
        void configAnimator(Animator animator) {
            throw new RuntimeException("Not supported.");
        }
    }

    /**
     * Supported on both views and Animators.
     */
    static class CmdStartDelay extends Cmd {
        long startDelay;

        @Override
        void configView(View view, ViewPropertyAnimator vpa) {
            vpa.setStartDelay(startDelay);
        }

        @Override
        void configAnimator(Animator animator) {
            animator.setStartDelay(startDelay);
        }
    }

    /**
     * Supported on both views and Animators; on an AnimatorSet it sets every child's duration.
     */
    static class CmdDuration extends Cmd {
        long durationMS;

        @Override
        void configView(View view, ViewPropertyAnimator vpa) {
            vpa.setDuration(durationMS);
        }

        @Override
        void configAnimator(Animator animator) {
            animator.setDuration(durationMS);
        }
    }

    /**
     * Passes platform animation events on to an AnimListener, plus an optional one-shot step-done
     * callback; it serves as both the lifecycle listener and the update listener.
     */
    static class CmdListener extends Cmd implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
        /**
         * Whether update ticks are passed on to listener.onUpdate.
         */
        boolean wantOnUpdate;
        /**
         * Passed unchanged to every AnimListener callback.
         */
        Object listenerContext;
        AnimListener listener;
        /**
         * Completion callback from a parent AnimViewSet; it runs once on end and is then cleared.
         */
        Runnable piggybackStepDone;

        @Override
        void configView(View view, ViewPropertyAnimator vpa) {
            // A listener is needed whenever a step-done callback is pending, even with no
            // AnimListener, or the parent set would never advance. The view's animator is shared,
            // so otherwise the listeners are cleared, or an earlier configuration's would fire.
            if ((null != listener) || (null != piggybackStepDone)) {
                vpa.setListener(this);
            } else {
                vpa.setListener(null);
            }
            if ((null != listener) && wantOnUpdate) {
                vpa.setUpdateListener(this);
            } else {
                vpa.setUpdateListener(null);
            }
        }

        @Override
        void configAnimator(Animator animator) {
            // Unlike configView, update callbacks are not hooked here; for sets they come from the
            // separate animator made by configStepUpdateAnimator.
            if ((null != listener) || (null != piggybackStepDone)) {
                animator.addListener(this);
            }
        }

        /**
         * Needed because an AnimatorSet sends no update events of its own; the caller adds this
         * animator to the set so its ticks reach onAnimationUpdate.
         */
        ValueAnimator configStepUpdateAnimator() {
            ValueAnimator animator = null;
            if ((null != listener) && wantOnUpdate) {
                // A dummy ValueAnimator whose updates are passed on to our own update listener.
                animator = ValueAnimator.ofInt(0,0);
                animator.addUpdateListener(this);
            }
            return animator;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            if (null != listener) {
                listener.onStart(listenerContext);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            if (null != listener) {
                listener.onCancel(listenerContext);
            }
        }

        /**
         * The AnimListener is told first, then the step-done callback runs; clearing it afterwards
         * keeps a later start from advancing a parent set twice.
         */
        @Override
        public void onAnimationEnd(Animator animation) {
            if (null != listener) {
                listener.onEnd(listenerContext);
            }
            if (null != piggybackStepDone) {
                piggybackStepDone.run();
                piggybackStepDone = null;
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            if (null != listener) {
                listener.onRepeat(listenerContext);
            }
        }

        /**
         * Reached only when an update listener was attached, which requires wantOnUpdate.
         */
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (null != listener) {
                listener.onUpdate(listenerContext);
            }
        }
    }

    /**
     * Supported on both views and Animators.
     */
    static class CmdInterpolator extends Cmd {
        TimeInterpolator interpolator;

        @Override
        void configView(View view, ViewPropertyAnimator vpa) {
            vpa.setInterpolator(interpolator);
        }

        @Override
        void configAnimator(Animator animator) {
            animator.setInterpolator(interpolator);
        }
    }
}
