/*
 * Starts a delayed transition on a view hierarchy. beginDelayedTransition records the scene root,
 * clones the given transition or a default set, pauses any transitions already running on that
 * root, and captures start values. It then hooks one listener, which carries the clone and the
 * root onward, to both pre-draw and attach-state events. Running transitions are kept per thread
 * in a map reached through a weak reference. sceneRoots is static state shared by all calls, and
 * it blocks a second call for the same root.
 */
package app.transition;

import android.view.ViewGroup;

import app.proxy.ui.StringUtils;

import androidx.collection.ArrayMap;

import id.norvoto.proxy.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class TransitionManager {
    public static final TransitionSet defaultTransition;
    public static final ThreadLocal runningTransitions;
    public static final ArrayList sceneRoots;

    static {
        TransitionSet transitionSet = new TransitionSet();
        transitionSet.transitions = new ArrayList();
        transitionSet.playTogether = true;
        transitionSet.started = false;
        transitionSet.changeFlags = 0;
        // playTogether is first set true and then overwritten; the set keeps false.
        transitionSet.playTogether = false;
        transitionSet.addTransition(new Visibility(2));
        transitionSet.addTransition(new Fade());
        transitionSet.addTransition(new Visibility(1));
        defaultTransition = transitionSet;
        runningTransitions = new ThreadLocal();
        sceneRoots = new ArrayList();
    }

    public static void beginDelayedTransition(ViewGroup sceneRoot, Transition transition) {
        ArrayList arrayList = sceneRoots;
        // A root already in sceneRoots, or one not yet laid out, is ignored; this class never
        // removes roots from the list, so every later call for a recorded root returns here.
        if (arrayList.contains(sceneRoot) || !sceneRoot.isLaidOut()) {
            return;
        }
        arrayList.add(sceneRoot);
        if (transition == null) {
            transition = defaultTransition;
        }
        // Work continues on a clone, so the default set or the caller's object is not the instance
        // handed to the listener.
        Transition transition2 = transition.clone();
        ArrayList arrayList2 = (ArrayList) getRunningTransitions().getOrDefault(sceneRoot, null);
        if (arrayList2 != null && arrayList2.size() > 0) {
            // Pause the transitions already running on this scene root.
            Iterator it = arrayList2.iterator();
            while (it.hasNext()) {
                ((Transition) it.next()).pause(sceneRoot);
            }
        }
        // Start values are captured now, before the pre-draw listener runs, so they reflect the
        // hierarchy as it stood at this call.
        transition2.captureValues(sceneRoot, true);
        StringUtils.requireNull(sceneRoot.getTag(R.id.transition_current_scene));
        sceneRoot.setTag(R.id.transition_current_scene, null);
        PreDrawListener preDrawListener = new PreDrawListener();
        preDrawListener.transition = transition2;
        preDrawListener.sceneRoot = sceneRoot;
        // One listener object is registered both for attach-state changes and for pre-draw, so it
        // is called whether the root draws next or is detached first.
        sceneRoot.addOnAttachStateChangeListener(preDrawListener);
        sceneRoot.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    public static ArrayMap getRunningTransitions() {
        ThreadLocal threadLocal = runningTransitions;
        // The map is reached through a per-thread weak reference; if none was stored, or the map
        // has been collected, a fresh empty map is created, stored and returned.
        WeakReference weakReference = (WeakReference) threadLocal.get();
        if (weakReference != null) {
            ArrayMap map = (ArrayMap) weakReference.get();
            if (map != null) {
                return map;
            }
        }
        ArrayMap newMap = new ArrayMap();
        threadLocal.set(new WeakReference(newMap));
        return newMap;
    }
}
