/*
 * Keeps a ghost view in a host's overlay while an animation runs, and takes it out when the
 * animation or the transition ends. The active flag records whether the ghost is currently
 * installed. endTransition clears the flag, removes the ghost and clears the original view's tag,
 * and a reverse start puts both back and sets the flag again. Pause removes the ghost from the
 * overlay. Resume adds it back, or cancels the owning transition if the ghost already has a
 * parent.
 */
package app.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

import id.norvoto.proxy.R;

public final class OverlayTransitionListener extends AnimatorListenerAdapter implements TransitionListener {
    /**
     * True while the ghost is in the overlay; onTransitionEnd cleans up only when it is still set,
     * so a later end after an animation end does nothing.
     */
    public boolean active = true;
    public final View ghostView;
    public final ViewGroup host;
    public final View originalView;
    public final Visibility transition;

    public OverlayTransitionListener(Visibility transition, ViewGroup host, View ghostView, View originalView) {
        this.transition = transition;
        this.host = host;
        this.ghostView = ghostView;
        this.originalView = originalView;
    }

    // Removes the ghost view from the host's overlay.
    public final void endTransition() {
        // Clears the tag that a reverse start sets, so the original view no longer points at the
        // ghost.
        this.originalView.setTag(R.id.transition_transform, null);
        this.host.getOverlay().remove(this.ghostView);
        this.active = false;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        endTransition();
    }

    @Override
    public final void onAnimationEnd(Animator animator, boolean isReverse) {
        // Only a forward end cleans up; an end reached while playing in reverse leaves the ghost,
        // tag and flag as they are.
        if (!isReverse) {
            endTransition();
        }
    }

    @Override
    public final void onAnimationPause(Animator animator) {
        this.host.getOverlay().remove(this.ghostView);
    }

    @Override
    public final void onAnimationResume(Animator animator) {
        View view = this.ghostView;
        // A ghost with no parent was removed by a pause and goes back into the overlay; if it
        // already has a parent it is not added again, and the transition is cancelled instead.
        if (view.getParent() == null) {
            this.host.getOverlay().add(view);
        } else {
            this.transition.cancel();
        }
    }

    @Override
    public final void onTransitionCancel() {
    }

    @Override
    public final void onTransitionResume() {
    }

    @Override
    public final void onTransitionStart(Transition transition) {
        // Unregisters itself as soon as a transition starts, so later transition callbacks from
        // that transition are not delivered to it.
        transition.removeListener(this);
    }

    @Override
    public final void onAnimationStart(Animator animator, boolean isReverse) {
        if (isReverse) {
            this.originalView.setTag(R.id.transition_transform, this.ghostView);
            this.host.getOverlay().add(this.ghostView);
            this.active = true;
        }
    }

    @Override
    public final void onTransitionEnd(Transition transition) {
        if (this.active) {
            endTransition();
        }
    }

    @Override
    public final void onTransitionPause(Transition transition) {
    }
}
