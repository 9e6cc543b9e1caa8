// Minimal stand-in for the transition engine: a set of transitions played one after another, or
// together when playTogether is set. The creator fills the fields (TransitionManager does).
package app.transition;

import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Plays its children one after another, each started by childEnded for the one before, or all at
 * once with playTogether, and ends when pending reaches zero.
 */
public class TransitionSet extends Transition {
    public ArrayList transitions;
    /**
     * This defaults to false here, so children play in sequence, unlike the library's
     * TransitionSet, whose default ordering is together.
     */
    public boolean playTogether;
    public boolean started;
    public int changeFlags;
    private ViewGroup sceneRoot;
    private int pending;

    public void addTransition(Transition transition) {
        transitions.add(transition);
        transition.parent = this;
    }

    @Override
    public void captureValues(ViewGroup sceneRoot, boolean start) {
        for (Object transition : transitions) {
            ((Transition) transition).captureValues(sceneRoot, start);
        }
    }

    @Override
    public void play(ViewGroup sceneRoot) {
        this.sceneRoot = sceneRoot;
        running = true;
        started = true;
        for (TransitionListener listener : new ArrayList<>(listeners)) {
            listener.onTransitionStart(this);
        }
        pending = transitions.size();
        if (pending == 0) {
            end();
        } else if (playTogether) {
            for (Object transition : new ArrayList(transitions)) {
                ((Transition) transition).play(sceneRoot);
            }
        } else {
            ((Transition) transitions.get(0)).play(sceneRoot);
        }
    }

    void childEnded(Transition child) {
        pending--;
        if (pending == 0) {
            end();
        } else if (!playTogether) {
            ((Transition) transitions.get(transitions.size() - pending)).play(sceneRoot);
        }
    }

    @Override
    public void pause(ViewGroup sceneRoot) {
        for (Object transition : transitions) {
            ((Transition) transition).pause(sceneRoot);
        }
        super.pause(sceneRoot);
    }

    @Override
    public void resume(ViewGroup sceneRoot) {
        for (Object transition : transitions) {
            ((Transition) transition).resume(sceneRoot);
        }
        super.resume(sceneRoot);
    }

    @Override
    public TransitionSet clone() {
        TransitionSet clone = (TransitionSet) super.clone();
        clone.transitions = new ArrayList();
        for (Object transition : transitions) {
            clone.addTransition(((Transition) transition).clone());
        }
        return clone;
    }
}
