// Minimal stand-in for the transition engine: the listener TransitionManager.beginDelayedTransition
// puts on the scene root. On the next pre-draw it releases the root from sceneRoots, captures the end
// values and plays the transition, which stays in the running transitions map until it ends.
package app.transition;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.Map;

public final class PreDrawListener implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener, TransitionListener {
    public Transition transition;
    public ViewGroup sceneRoot;
    // Held while the transition runs: TransitionManager keeps the map only weakly.
    private Map runningTransitions;

    private void removeListeners() {
        sceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
        sceneRoot.removeOnAttachStateChangeListener(this);
    }

    @Override
    public boolean onPreDraw() {
        removeListeners();
        if (!TransitionManager.sceneRoots.remove(sceneRoot)) {
            return true;
        }
        runningTransitions = TransitionManager.getRunningTransitions();
        ArrayList running = (ArrayList) runningTransitions.get(sceneRoot);
        ArrayList previous = running == null ? new ArrayList() : new ArrayList(running);
        if (running == null) {
            running = new ArrayList();
            runningTransitions.put(sceneRoot, running);
        }
        running.add(transition);
        transition.addListener(this);
        transition.captureValues(sceneRoot, false);
        for (Object paused : previous) {
            ((Transition) paused).resume(sceneRoot);
        }
        transition.play(sceneRoot);
        return true;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        removeListeners();
        TransitionManager.sceneRoots.remove(sceneRoot);
    }

    @Override
    public void onTransitionEnd(Transition transition) {
        ((ArrayList) runningTransitions.get(sceneRoot)).remove(transition);
        transition.removeListener(this);
    }

    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionCancel() {
    }

    @Override
    public void onTransitionResume() {
    }
}
