package app.proxy.ui

import android.content.Context
import app.proxy.data.SessionStore
import okhttp3.FormBody
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.StandIns

@RunWith(RobolectricTestRunner::class)
class CoreSessionCookieJarTest {
    @Test
    fun panelSessionIsKeptInPrefsAndDroppedWhenThePanelEndsIt() {
        val base = StandIns.start().baseUrl
        val ctx = RuntimeEnvironment.getApplication()
        IpInfoClient.store = SessionStore(ctx, 10)
        fun call(path: String, form: FormBody? = null): Int {
            val req = Request.Builder().url(base + path).apply { if (form != null) post(form) }.build()
            return IpInfoClient.httpClient.newCall(req).execute().use { it.code }
        }
        val login = FormBody.Builder().add("username", "demo").add("password", "demo123").build()
        assertEquals(200, call("/api/auth/login", login))
        // A fresh store (as after a restart) and MainActivity's own prefs read see the same token.
        val token = SessionStore(ctx, 10).sessionCookie()
        assertNotNull(token)
        assertEquals(token, ctx.getSharedPreferences("di_session", Context.MODE_PRIVATE).getString("dp_session", null))
        assertEquals(200, call("/api/accounts/me"))

        assertEquals(200, call("/api/auth/logout", FormBody.Builder().build()))
        assertNull(SessionStore(ctx, 10).sessionCookie())
        assertEquals(401, call("/api/accounts/me"))
    }
}
