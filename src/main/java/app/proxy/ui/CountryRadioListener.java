/*
 * Shows the country input and its hint only while the rotating mode button is checked in the mode
 * radio group. It then asks the fragment to re-evaluate its toggle through updateToggleEnabled.
 * Both views must already be bound on the fragment.
 */
package app.proxy.ui;

import android.view.View;
import android.widget.RadioGroup;

import id.norvoto.proxy.R;

import kotlin.jvm.internal.Intrinsics;

public final class CountryRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final /* synthetic */ ProxyFragment this$0;

    public /* synthetic */ CountryRadioListener(ProxyFragment proxyFragment) {
        this.this$0 = proxyFragment;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        ProxyFragment proxyFragment = this.this$0;
        Intrinsics.checkNotNullParameter(proxyFragment, "this$0");
        // The country field and its hint are visible only while modeRotating is checked. 0 is
        // VISIBLE and 8 is GONE.
        boolean z = i == R.id.modeRotating;
        // countryEt is checked before any change. countryHintTv is checked after the field's
        // visibility is set, so a missing hint view throws before updateToggleEnabled runs.
        View view = proxyFragment.countryEt;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("countryEt");
            throw null;
        }
        view.setVisibility(z ? 0 : 8);
        View view2 = proxyFragment.countryHintTv;
        if (view2 != null) {
            view2.setVisibility(z ? 0 : 8);
            proxyFragment.updateToggleEnabled();
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("countryHintTv");
        throw null;
    }
}
