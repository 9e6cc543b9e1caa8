/*
 * Handles the account screen's button clicks. Each listener instance serves one button, and its
 * actionId picks the branch that runs. Every branch reads and writes views and flags held by the
 * given LoginFragment, so it must run only after those view fields are set; an unset field throws
 * at its first use. The login, logout and password-change branches check input and update the
 * screen on the calling thread. They then hand the work to a LoginJob, LogoutJob or
 * ChangePasswordJob, launched in the fragment's view lifecycle scope, so the job is cancelled when
 * that view is destroyed.
 */
package app.proxy.ui;

import android.content.Context;
import android.content.Intent;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwnerKt;

import id.norvoto.proxy.ProxyVpnService;
import id.norvoto.proxy.R;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/** Click handler for the account screen; {@code actionId} selects which button it serves. */
public final class AccountClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 toggles the change-password box, 1 logs in, 2 disconnects
     * and logs out, and any other value submits the password change.
     */
    public final int actionId;
    /**
     * Fragment whose views, flags and helpers every branch uses; the listener keeps no state of
     * its own.
     */
    public final LoginFragment fragment;

    public AccountClickListener(LoginFragment loginFragment, int actionId) {
        this.actionId = actionId;
        this.fragment = loginFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.actionId) {
            case 0: {
                // Expand or collapse the change-password box.
                LoginFragment owner = this.fragment;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                // The flag is flipped first, so the visibility and chevron angle below both follow
                // the new value.
                owner.changePwExpanded = !owner.changePwExpanded;
                LinearLayout linearLayout = owner.authCard;
                if (linearLayout == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("authCard");
                    throw null;
                }
                // The transition must begin before the visibility change so that the layout change
                // inside authCard is animated rather than applied at once.
                TransitionManager.beginDelayedTransition(linearLayout, new AutoTransition());
                View box = owner.changePwBox;
                if (box == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("changePwBox");
                    throw null;
                }
                // 0 is View.VISIBLE and 8 is View.GONE, so a collapsed box takes no space in the
                // layout.
                box.setVisibility(owner.changePwExpanded ? 0 : 8);
                View chevron = owner.pwChevron;
                if (chevron != null) {
                    // Turns the chevron to 180 degrees when expanded and back to 0 when collapsed,
                    // over 220 ms.
                    chevron.animate().rotation(owner.changePwExpanded ? 180.0f : 0.0f).setDuration(220L).start();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("pwChevron");
                    throw null;
                }
            }
            case 1: {
                // Log in with the entered credentials.
                LoginFragment owner = this.fragment;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                EditText editText = owner.usernameEt;
                if (editText == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("usernameEt");
                    throw null;
                }
                // Only the username is trimmed, so "  user1 " becomes "user1", while spaces in the
                // password are kept and sent as typed.
                String username = StringsKt.trim((CharSequence) editText.getText().toString()).toString();
                EditText editText2 = owner.passwordEt;
                if (editText2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("passwordEt");
                    throw null;
                }
                String password = editText2.getText().toString();
                // A username of only spaces trims to empty and is rejected here, before any button
                // state changes or any job starts.
                if (username.length() == 0 || password.length() == 0) {
                    owner.showStatus(true, "Isi username dan password.");
                    return;
                }
                View loginBtn = owner.loginBtn;
                if (loginBtn == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("loginBtn");
                    throw null;
                }
                // Disabling the button before launching keeps further taps from starting a second
                // login job while this one runs.
                loginBtn.setEnabled(false);
                owner.showStatus(false, "Login…");
                // The lambda captures the trimmed username and untrimmed password read above, so
                // later edits to the fields do not change what this job submits.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(owner.getViewLifecycleOwner()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new LoginJob(username, password, owner).run(continuation));
                return;
            }
            case 2: {
                // Disconnect the VPN service, then log out.
                LoginFragment owner = this.fragment;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                Context context = owner.requireContext();
                Intent intent = new Intent(context, ProxyVpnService.class);
                intent.setAction("id.norvoto.proxy.DISCONNECT");
                // The disconnect request goes to the service before the logout job is launched,
                // but startService only queues it, so the service may handle it after the job has
                // begun.
                context.startService(intent);
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(owner.getViewLifecycleOwner()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new LogoutJob(owner).run(continuation));
                return;
            }
            // Reached for every actionId other than 0, 1 and 2.
            default: {
                // Validate and submit the password change.
                LoginFragment owner = this.fragment;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                EditText editText3 = owner.pwCurrentEt;
                if (editText3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("pwCurrentEt");
                    throw null;
                }
                String currentPw = editText3.getText().toString();
                EditText editText4 = owner.pwNewEt;
                if (editText4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("pwNewEt");
                    throw null;
                }
                String newPw = editText4.getText().toString();
                EditText editText5 = owner.pwConfirmEt;
                if (editText5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("pwConfirmEt");
                    throw null;
                }
                String confirmPw = editText5.getText().toString();
                // Checks run in a fixed order and stop at the first failure: empty fields, then a
                // mismatch, then length. For example, new and confirm both "abc" pass the match
                // check but fail the length check, since 3 is under 4.
                if (currentPw.length() == 0 || newPw.length() == 0 || confirmPw.length() == 0) {
                    TextView textView = owner.changePwStatusTv;
                    if (textView != null) {
                        textView.setText("Semua kolom wajib diisi.");
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("changePwStatusTv");
                        throw null;
                    }
                }
                // Compared exactly and case-sensitively; "abcd" against "abce" stops here, before
                // the length is checked.
                if (!newPw.equals(confirmPw)) {
                    TextView textView2 = owner.changePwStatusTv;
                    if (textView2 != null) {
                        textView2.setText("Konfirmasi kata sandi baru tidak sama.");
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("changePwStatusTv");
                        throw null;
                    }
                }
                // Length counts UTF-16 chars, and only the new password has a minimum; the current
                // one only has to be non-empty.
                if (newPw.length() < 4) {
                    TextView textView3 = owner.changePwStatusTv;
                    if (textView3 != null) {
                        textView3.setText("Kata sandi baru minimal 4 karakter.");
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("changePwStatusTv");
                        throw null;
                    }
                }
                View changePwBtn = owner.changePwBtn;
                if (changePwBtn == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("changePwBtn");
                    throw null;
                }
                // The button is disabled only after every check passes, so a rejected submit
                // leaves it usable for another try.
                changePwBtn.setEnabled(false);
                TextView textView4 = owner.changePwStatusTv;
                if (textView4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("changePwStatusTv");
                    throw null;
                }
                textView4.setTextColor(ContextCompat.getColor(owner.requireContext(), R.color.dp_text_muted));
                TextView textView5 = owner.changePwStatusTv;
                if (textView5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("changePwStatusTv");
                    throw null;
                }
                textView5.setText("Mengganti kata sandi…");
                // All three entered values go to the job, including the confirmation already
                // checked equal to the new password.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(owner.getViewLifecycleOwner()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new ChangePasswordJob(currentPw, newPw, confirmPw, owner).run(continuation));
                return;
            }
        }
    }
}
