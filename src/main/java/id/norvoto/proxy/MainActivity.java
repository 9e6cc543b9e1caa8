package id.norvoto.proxy;

import tabs.AdapterChangeObserver;
import tabs.PagerTabSelectedListener;
import tabs.TabMediator;
import tabs.TabPageChangeCallback;

import app.proxy.ui.IpInfoClient;
import app.proxy.ui.MainPagerAdapter;
import app.proxy.ui.SessionCookieJar;
import app.proxy.ui.SessionExpiryJob;
import app.proxy.ui.VpnPermissionCallback;

import session.SessionStore;

import contract.ActivityContract;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import result.ResultLauncher;

import com.google.android.material.tabs.TabLayout;

import functions.Action;

import kotlin.jvm.internal.Intrinsics;

import savedstate.StateRegistry;

import appcompat.CompatActivity;
import appcompat.CompatContextListener;
import appcompat.CompatStateProvider;

import callback.PermissionResultCallback;

import java.util.ArrayList;

import coroutines.Launcher;

/**
 * Hosts the page pager and its tab bar, and handles VPN disconnect and permission requests.
 */
public final class MainActivity extends CompatActivity {
    public static final int INITIAL_PAGE = 0;
    public ViewPager2 viewPager;
    public Action action;
    public final ResultLauncher notificationPermissionLauncher;
    public final ResultLauncher vpnPermissionLauncher;

    /**
     * Result launchers are registered in the constructor, since activity-result registration has
     * to happen before the activity is started.
     */
    public MainActivity() {
        ((StateRegistry) this.stateController.registry).registerProvider("androidx:appcompat", new CompatStateProvider(this));
        addOnContextAvailableListener(new CompatContextListener(this));
        ResultLauncher vpnLauncher = registerForActivityResult(new ActivityContract(3), new VpnPermissionCallback(this));
        this.vpnPermissionLauncher = vpnLauncher;
        ResultLauncher notificationLauncher = registerForActivityResult(new ActivityContract(2), new PermissionResultCallback(2));
        this.notificationPermissionLauncher = notificationLauncher;
    }

    /**
     * Returns at once while SessionCookieJar.busy is set; this method sets the flag but does not
     * clear it.
     */
    public final void disconnectVpn() {
        if (SessionCookieJar.busy) return;
        SessionCookieJar.busy = true;
        Intent service = new Intent(this, (Class<?>) ProxyVpnService.class);
        service.setAction("id.norvoto.proxy.DISCONNECT");
        startService(service);
        // The job runs in this activity's lifecycle scope, so its lifetime is bound to the
        // activity.
        Launcher.launch(LifecycleOwnerKt.getLifecycleScope(this), null, new SessionExpiryJob(this, null), 3);
    }

    /**
     * Changes page with animation. Throws if called before onCreate has set viewPager.
     */
    public final void setCurrentPage(int index) {
        ViewPager2 viewPager2 = this.viewPager;
        if (viewPager2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewPager");
            throw null;
        }
        viewPager2.b(index, true);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client is replaced on every onCreate, including when the activity is recreated.
        IpInfoClient.httpClient = new SessionStore(this, 10);
        // The signature result decides SessionCookieJar.enabled. On failure, panelHost is given a
        // user-facing message text.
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
        VpnPermissionCallback vpnPermissionCallback = new VpnPermissionCallback(this);
        TabMediator mediator = new TabMediator(tabLayout, attachedPager, vpnPermissionCallback);
        // Follows the TabLayoutMediator attach rules: the pager's adapter must already be set,
        // which happens above, and a mediator attaches only once.
        if (mediator.attached) {
            throw new IllegalStateException("TabLayoutMediator is already attached");
        }
        RecyclerView.Adapter adapter = attachedPager.getAdapter();
        mediator.adapter = adapter;
        if (adapter == null) {
            throw new IllegalStateException("TabLayoutMediator attached before ViewPager2 has an adapter");
        }
        mediator.attached = true;
        TabPageChangeCallback pageChangeCallback = new TabPageChangeCallback(tabLayout);
        ((ArrayList) attachedPager.c.b).add(pageChangeCallback);
        PagerTabSelectedListener tabSelectedListener = new PagerTabSelectedListener(attachedPager);
        ArrayList arrayList = tabLayout.L;
        if (!arrayList.contains(tabSelectedListener)) {
            arrayList.add(tabSelectedListener);
        }
        // The observer is registered before populateTabs, so later adapter changes also reach the
        // mediator.
        AdapterChangeObserver adapterObserver = new AdapterChangeObserver(mediator);
        mediator.adapter.a.registerObserver(adapterObserver);
        mediator.populateTabs();
        // Selects the tab for the pager's current item, with a zero scroll offset.
        tabLayout.h(attachedPager.getCurrentItem(), 0.0f, true, true, true);
        // A saved session opens the second page.
        String string = getSharedPreferences("di_session", 0).getString("dp_session", null);
        // Only the presence of dp_session matters here; its value is not read. The jump to the
        // second page is not animated.
        if (string != null) {
            ViewPager2 sessionPager = this.viewPager;
            if (sessionPager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("viewPager");
                throw null;
            }
            sessionPager.b(1, false);
        }
        // The notification permission exists only from API 33. Below that, or when it is already
        // granted (0 is PERMISSION_GRANTED), no request is made.
        if (Build.VERSION.SDK_INT < 33 || ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") == 0) {
            return;
        }
        this.notificationPermissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
    }
}
