// Minimal stand-in for the transition engine's layout suppression helper (ViewGroup.suppressLayout).
package app.transition;

import android.view.ViewGroup;

public final class LayoutSuppression {
    public static void suppressLayout(ViewGroup group, boolean suppress) {
        group.suppressLayout(suppress);
    }
}
