// Minimal stand-in for the transition engine: a transition on views whose visibility changed. mode
// bit 1 handles views that appear, bit 2 views that disappear; this base makes no animator (Fade does).
package app.transition;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

import id.norvoto.proxy.R;

import java.util.HashSet;

public class Visibility extends Transition {
    public static final String VISIBILITY = "android:visibility:visibility";
    public int mode;

    public Visibility(int mode) {
        this.mode = mode;
    }

    @Override
    void captureValues(TransitionValues values) {
        values.values.put(VISIBILITY, values.view.getVisibility());
        values.values.put("android:visibility:parent", values.view.getParent());
    }

    Animator onAppear(View view) {
        return null;
    }

    Animator onDisappear(View view) {
        return null;
    }

    /**
     * A view still in the tree stays drawn until its animator ends, then VisibilityListener applies
     * the end visibility; a view taken out of the tree is shown as a ghost in the root's overlay that
     * OverlayTransitionListener removes.
     */
    @Override
    void createAnimators(ViewGroup sceneRoot) {
        HashSet<View> views = new HashSet<>(startValues.keySet());
        views.addAll(endValues.keySet());
        for (View view : views) {
            TransitionValues start = startValues.get(view);
            TransitionValues end = endValues.get(view);
            int before = start == null ? View.GONE : (Integer) start.values.get(VISIBILITY);
            int after = end == null ? View.GONE : (Integer) end.values.get(VISIBILITY);
            if ((mode & 1) != 0 && before != View.VISIBLE && after == View.VISIBLE) {
                Animator animator = onAppear(view);
                if (animator != null) {
                    animators.add(animator);
                }
            } else if ((mode & 2) != 0 && before == View.VISIBLE && after != View.VISIBLE) {
                Animator animator = onDisappear(view);
                if (animator == null || (end == null && view.getParent() != null)) {
                    continue;
                }
                if (end == null) {
                    view.setTag(R.id.transition_transform, view);
                    sceneRoot.getOverlay().add(view);
                    OverlayTransitionListener listener = new OverlayTransitionListener(this, sceneRoot, view, view);
                    animator.addListener(listener);
                    animator.addPauseListener(listener);
                    addListener(listener);
                } else {
                    view.setTransitionVisibility(View.VISIBLE);
                    VisibilityListener listener = new VisibilityListener(view, after);
                    animator.addListener(listener);
                    addListener(listener);
                }
                animators.add(animator);
            }
        }
    }
}
