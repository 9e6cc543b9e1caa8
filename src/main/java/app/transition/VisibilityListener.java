/*
 * The constructor captures the view's parent and suppresses its layout. A forward animator run
 * that finishes without being cancelled applies the target visibility, and a run that starts in
 * reverse shows the view (0). Transition pause does nothing. Cancel releases layout and applies
 * the target visibility, while resume suppresses layout again and shows the view; both skip the
 * visibility change once the animator was cancelled. setSuppressLayout is the only place the
 * parent's suppression changes, and it ignores repeated requests.
 */
package app.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

// Applies the final transition visibility to a view and suppresses its parent's layout while running.
public final class VisibilityListener extends AnimatorListenerAdapter implements TransitionListener {
    /**
     * Mirrors the suppression last applied to parent, so setSuppressLayout calls through only on a
     * real change.
     */
    public boolean suppressLayout;
    public final View view;
    public final int visibility;
    public final ViewGroup parent;
    /**
     * Set true in the constructor, so in practice suppression depends only on parent being
     * non-null.
     */
    public final boolean suppressEnabled;
    public boolean canceled = false;

    public VisibilityListener(View view, int visibility) {
        this.view = view;
        this.visibility = visibility;
        // The parent is read once; if the view is later moved, suppression and invalidation still
        // go to this parent, and a view without a parent turns both off.
        this.parent = (ViewGroup) view.getParent();
        this.suppressEnabled = true;
        setSuppressLayout(true);
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        // Only records the cancel; the end callback that follows checks it to skip the final
        // visibility, but still releases layout.
        this.canceled = true;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        if (!this.canceled) {
            this.view.setTransitionVisibility(this.visibility);
            View view = this.parent;
            if (view != null) {
                view.invalidate();
            }
        }
        // Layout is released whether or not the run was cancelled, so the parent is not left
        // suppressed after an end.
        setSuppressLayout(false);
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override
    public final void onAnimationStart(Animator animator) {
    }

    @Override
    public final void onTransitionEnd(Transition transition) {
    }

    @Override
    public final void onTransitionPause(Transition transition) {
    }

    @Override
    public final void onTransitionStart(Transition transition) {
        transition.removeListener(this);
    }

    public final void setSuppressLayout(boolean suppress) {
        // Example: after the constructor applies true, another true call is skipped and a false
        // call passes and flips the flag; with no parent the flag stays false and nothing happens.
        if (this.suppressEnabled && this.suppressLayout != suppress) {
            ViewGroup viewGroup = this.parent;
            if (viewGroup != null) {
                this.suppressLayout = suppress;
                LayoutSuppression.suppressLayout(viewGroup, suppress);
            }
        }
    }

    @Override
    public final void onAnimationStart(Animator animator, boolean isReverse) {
        if (isReverse) {
            // A reverse start shows the view and redraws the parent before it animates back.
            this.view.setTransitionVisibility(0);
            View view = this.parent;
            if (view != null) {
                view.invalidate();
            }
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator, boolean isReverse) {
        // A forward end behaves like the one-argument end; a reverse end leaves the view visible
        // and layout suppressed.
        if (!isReverse) {
            if (!this.canceled) {
                this.view.setTransitionVisibility(this.visibility);
                View view = this.parent;
                if (view != null) {
                    view.invalidate();
                }
            }
            setSuppressLayout(false);
        }
    }

    @Override
    public final void onTransitionCancel() {
        setSuppressLayout(false);
        if (!this.canceled) {
            this.view.setTransitionVisibility(this.visibility);
        }
    }

    @Override
    public final void onTransitionResume() {
        setSuppressLayout(true);
        if (!this.canceled) {
            this.view.setTransitionVisibility(0);
        }
    }
}
