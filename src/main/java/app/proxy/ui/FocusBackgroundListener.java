/*
 * Focus listener that restyles a given box view rather than the view whose focus changed, so a
 * field can highlight the container around it.
 */
package app.proxy.ui;

import android.view.View;

import id.norvoto.proxy.R;

import kotlin.jvm.internal.Intrinsics;

/** Swaps an input box's background while its field has focus. */
public final class FocusBackgroundListener implements View.OnFocusChangeListener {
    /**
     * Chooses the switch branch: 0 takes the first case and any other value the default.
     */
    public final int kind;
    public final View box;

    public FocusBackgroundListener(View view, int kind) {
        this.kind = kind;
        this.box = view;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (this.kind) {
            case 0:
                View box = this.box;
                Intrinsics.checkNotNullParameter(box, "$box");
                // Every focus change resets the background, so losing focus restores the plain box
                // drawable.
                box.setBackgroundResource(hasFocus ? R.drawable.dp_field_focused : R.drawable.dp_field_box);
                return;
            default:
                View box2 = this.box;
                Intrinsics.checkNotNullParameter(box2, "$box");
                box2.setBackgroundResource(hasFocus ? R.drawable.dp_field_focused : R.drawable.dp_field_box);
                return;
        }
    }
}
