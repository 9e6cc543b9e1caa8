/*
 * Hosts a three-tab pager and drives the VPN service. onCreate first sets shared static state: the
 * session store, and the enabled flag taken from the signing check, with a message when that check
 * fails. Only then does it build the pager and tabs, jump to the second tab if a session is saved,
 * and ask for notification permission where needed. disconnectVpn, guarded by the static busy
 * flag, sends a disconnect action to ProxyVpnService and launches a SessionExpiryJob on the
 * lifecycle scope. The result launchers are registered in the constructor because registration
 * must happen before the activity starts.
 */
package id.norvoto.proxy;

import com.google.android.material.tabs.TabLayoutMediator;

import app.proxy.ui.IpInfoClient;
import app.proxy.ui.MainPagerAdapter;
import app.proxy.ui.SessionCookieJar;
import app.proxy.ui.SessionExpiryJob;
import app.proxy.ui.VpnPermissionCallback;

import app.proxy.data.SessionStore;

import androidx.activity.result.contract.ActivityResultContracts;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import androidx.activity.result.ActivityResultLauncher;

import com.google.android.material.tabs.TabLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class MainActivity extends AppCompatActivity {
    public static final int INITIAL_PAGE = 0;
    public ViewPager2 viewPager;
    public Function0<Unit> action;
    public final ActivityResultLauncher<String> notificationPermissionLauncher;
    public final ActivityResultLauncher<Intent> vpnPermissionLauncher;

    public MainActivity() {
        // VpnPermissionCallback receives the result of any intent launched through this launcher.
        ActivityResultLauncher<Intent> vpnLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new VpnPermissionCallback(this));
        this.vpnPermissionLauncher = vpnLauncher;
        // The result of the notification request is ignored, so a denial changes nothing here.
        ActivityResultLauncher<String> notificationLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> { });
        this.notificationPermissionLauncher = notificationLauncher;
    }

    public final void disconnectVpn() {
        // busy is static, so a second call, even from a recreated activity, returns at once while
        // it is set; this method only sets it and never clears it.
        if (SessionCookieJar.busy) return;
        SessionCookieJar.busy = true;
        Intent service = new Intent(this, (Class<?>) ProxyVpnService.class);
        // The action string marks this service start as a disconnect request.
        service.setAction("id.norvoto.proxy.DISCONNECT");
        startService(service);
        // The job runs on the activity's lifecycle scope, so it is cancelled if the activity is
        // destroyed.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new SessionExpiryJob(this).run(continuation));
    }

    public final void setCurrentPage(int index) {
        ViewPager2 viewPager2 = this.viewPager;
        // viewPager is assigned only in onCreate; calling this earlier throws
        // UninitializedPropertyAccessException.
        if (viewPager2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewPager");
            throw null;
        }
        viewPager2.setCurrentItem(index, true);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The store is replaced on every onCreate, including when the activity is recreated.
        IpInfoClient.store = new SessionStore(this, 10);
        // The result is stored statically, so other classes reading SessionCookieJar.enabled see
        // it; on failure panelHost holds a user-facing message instead of a host.
        SessionCookieJar.enabled = SignatureCheck.INSTANCE.isSignatureOk(this);
        if (!SessionCookieJar.enabled) {
            SessionCookieJar.panelHost = "Aplikasi ini tampaknya sudah dimodifikasi (tanda tangan tidak cocok) — VPN tidak bisa diaktifkan.";
        }
        setContentView(R.layout.activity_main);
        View pagerView = findViewById(R.id.view_pager);
        Intrinsics.checkNotNullExpressionValue(pagerView, "findViewById(...)");
        final ViewPager2 viewPager2 = (ViewPager2) pagerView;
        this.viewPager = viewPager2;
        viewPager2.setAdapter(new MainPagerAdapter(this));
        View tabView = findViewById(R.id.tab_layout);
        Intrinsics.checkNotNullExpressionValue(tabView, "findViewById(...)");
        TabLayout tabLayout = (TabLayout) tabView;
        ViewPager2 attachedPager = this.viewPager;
        if (attachedPager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewPager");
            throw null;
        }
        // Tab titles come from a fixed three-element array indexed by position, so a fourth page
        // from the adapter would throw here.
        new TabLayoutMediator(tabLayout, attachedPager, (tab, position) -> tab.setText(new String[]{"Akun", "Proxy", "Panel"}[position])).attach();
        // A saved session opens the second page.
        String string = getSharedPreferences("di_session", 0).getString("dp_session", null);
        // Any non-null stored value counts; its content is not checked.
        if (string != null) {
            ViewPager2 sessionPager = this.viewPager;
            if (sessionPager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("viewPager");
                throw null;
            }
            // false jumps to the page without the scroll animation.
            sessionPager.setCurrentItem(1, false);
        }
        // Before API 33 no runtime permission is needed; 0 is PERMISSION_GRANTED, so an already
        // granted permission also returns early.
        if (Build.VERSION.SDK_INT < 33 || ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") == 0) {
            return;
        }
        this.notificationPermissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
    }
}
