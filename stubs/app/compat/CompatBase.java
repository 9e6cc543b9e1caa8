// Minimal stand-in for the transition engine's compat base class that app.transition.TransitionBase
// extends; it declares nothing.
package compat;

public abstract class CompatBase {
}
