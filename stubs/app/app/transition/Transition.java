// Minimal stand-in for the transition engine: the base transition. It captures every view under the
// scene root into TransitionValues, plays the animators a subclass makes from the start and end
// values, and tells its TransitionListeners.
package app.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Captures a TransitionValues entry for each view under the scene root into startValues or
 * endValues, lets a subclass turn them into animators, and ends once the last animator ends,
 * telling listeners and any parent TransitionSet.
 */
public class Transition implements Cloneable {
    public ArrayList<TransitionListener> listeners = new ArrayList<>();
    public HashMap<View, TransitionValues> startValues = new HashMap<>();
    public HashMap<View, TransitionValues> endValues = new HashMap<>();
    public ArrayList<Animator> animators = new ArrayList<>();
    TransitionSet parent;
    boolean running;

    public void addListener(TransitionListener listener) {
        listeners.add(listener);
    }

    public void removeListener(TransitionListener listener) {
        listeners.remove(listener);
    }

    public void captureValues(ViewGroup sceneRoot, boolean start) {
        HashMap<View, TransitionValues> map = start ? startValues : endValues;
        map.clear();
        capture(sceneRoot, map);
    }

    /**
     * Walks every descendant with no target or exclusion filter, and one captureValues hook serves
     * both start and end, unlike the library's Transition, which honours addTarget and
     * excludeTarget and has separate captureStartValues and captureEndValues.
     */
    private void capture(View view, HashMap<View, TransitionValues> map) {
        TransitionValues values = new TransitionValues(view);
        captureValues(values);
        values.targetedTransitions.add(this);
        map.put(view, values);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                capture(group.getChildAt(i), map);
            }
        }
    }

    void captureValues(TransitionValues values) {
    }

    void createAnimators(ViewGroup sceneRoot) {
    }

    /** Makes the animators, sends onTransitionStart, runs them and ends when the last one ends. */
    public void play(ViewGroup sceneRoot) {
        running = true;
        createAnimators(sceneRoot);
        for (TransitionListener listener : new ArrayList<>(listeners)) {
            listener.onTransitionStart(this);
        }
        if (animators.isEmpty()) {
            end();
            return;
        }
        for (Animator animator : new ArrayList<>(animators)) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    animators.remove(animator);
                    if (animators.isEmpty()) {
                        end();
                    }
                }
            });
            animator.start();
        }
    }

    void end() {
        if (!running) {
            return;
        }
        running = false;
        for (TransitionListener listener : new ArrayList<>(listeners)) {
            listener.onTransitionEnd(this);
        }
        if (parent != null) {
            parent.childEnded(this);
        }
    }

    public void pause(ViewGroup sceneRoot) {
        for (Animator animator : animators) {
            animator.pause();
        }
        for (TransitionListener listener : new ArrayList<>(listeners)) {
            listener.onTransitionPause(this);
        }
    }

    public void resume(ViewGroup sceneRoot) {
        for (Animator animator : animators) {
            animator.resume();
        }
        for (TransitionListener listener : new ArrayList<>(listeners)) {
            listener.onTransitionResume();
        }
    }

    public void cancel() {
        for (TransitionListener listener : new ArrayList<>(listeners)) {
            listener.onTransitionCancel();
        }
        for (Animator animator : new ArrayList<>(animators)) {
            animator.cancel();
        }
        end();
    }

    @Override
    public Transition clone() {
        try {
            Transition clone = (Transition) super.clone();
            clone.listeners = new ArrayList<>(listeners);
            clone.startValues = new HashMap<>();
            clone.endValues = new HashMap<>();
            clone.animators = new ArrayList<>();
            clone.parent = null;
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
