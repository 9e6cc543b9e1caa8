// Minimal stand-in for the transition engine: the callbacks a Transition sends to its listeners,
// as VisibilityListener and OverlayTransitionListener declare them.
package app.transition;

public interface TransitionListener {
    void onTransitionStart(Transition transition);

    void onTransitionEnd(Transition transition);

    void onTransitionPause(Transition transition);

    void onTransitionCancel();

    void onTransitionResume();
}
