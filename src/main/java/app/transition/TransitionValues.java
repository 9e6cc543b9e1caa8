/*
 * Holds the values captured for one view during a transition, keyed by string, together with the
 * transitions aimed at that view. Equality needs the same view instance and equal value maps;
 * targetedTransitions plays no part in equals or hashCode.
 */
package app.transition;

import android.view.View;

import app.proxy.ui.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public final class TransitionValues {
    public final HashMap values = new HashMap();
    public final ArrayList targetedTransitions = new ArrayList();
    public final View view;

    public TransitionValues(View view) {
        this.view = view;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof TransitionValues)) {
            return false;
        }
        TransitionValues transitionValues = (TransitionValues) obj;
        // Views are compared by identity, not by equals.
        if (this.view != transitionValues.view || !this.values.equals(transitionValues.values)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Uses the same two parts as equals, so equal objects hash alike; a null view makes this
        // throw.
        return this.values.hashCode() + (this.view.hashCode() * 31);
    }

    @Override
    public final String toString() {
        String str = ("TransitionValues@" + Integer.toHexString(hashCode()) + ":\n") + "    view = " + this.view + "\n";
        String f = StringUtils.concat(str, "    values:");
        HashMap hashMap = this.values;
        for (String str2 : (Set<String>) hashMap.keySet()) {
            // Each entry goes on its own indented line after the header and the view line.
            f = f + "    " + str2 + ": " + hashMap.get(str2) + "\n";
        }
        return f;
    }
}
