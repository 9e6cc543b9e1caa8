/*
 * Declares an abstract CompatBase subclass with no members of its own, extended by
 * EmptyTransition.
 */
package app.transition;

import compat.CompatBase;

public abstract class TransitionBase extends CompatBase {
}
