package app.proxy.data

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID

/** The app's saved session: the panel's `dp_session` cookie and this install's device id. */
class SessionStore(context: Context, flags: Int) {
    val prefs: SharedPreferences = context.getSharedPreferences("di_session", Context.MODE_PRIVATE)

    fun sessionCookie(): String? = prefs.getString("dp_session", null)

    fun deviceId(): String {
        prefs.getString("device_id", null)?.let { return it }
        val id = UUID.randomUUID().toString().replace("-", "")
        prefs.edit().putString("device_id", id).apply()
        return id
    }
}
