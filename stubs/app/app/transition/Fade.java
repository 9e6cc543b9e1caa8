// Minimal stand-in for the transition engine: fades appearing views in and disappearing ones out
// (transition alpha, back to 1 at the end).
package app.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

public class Fade extends Visibility {
    public Fade() {
        super(3);
    }

    @Override
    Animator onAppear(View view) {
        return fade(view, 0f, 1f);
    }

    @Override
    Animator onDisappear(View view) {
        return fade(view, 1f, 0f);
    }

    private static Animator fade(final View view, float from, float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "transitionAlpha", from, to);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                view.setTransitionAlpha(1f);
            }
        });
        return animator;
    }
}
