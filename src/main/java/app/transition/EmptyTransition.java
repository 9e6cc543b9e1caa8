/*
 * Declares a final TransitionBase subclass that adds no members of its own.
 */
package app.transition;

public final class EmptyTransition extends TransitionBase {
}
