// Stand-in for Google Sign-In: signInIntent carries an account id and id token it makes; the host hands that intent back as the result data
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import java.util.UUID

object GoogleSignIn {
    // 设备上的谷歌账号，每个进程生成一次
    internal val accountId = UUID.randomUUID().toString()

    fun getClient(activity: Activity, options: GoogleSignInOptions) = GoogleSignInClient(options)

    fun getSignedInAccountFromIntent(data: Intent?) = Task {
        val id = data?.getStringExtra("account_id") ?: throw ApiException("12501: sign in cancelled")
        GoogleSignInAccount(id, data.getStringExtra("id_token"), data.getStringExtra("email"))
    }
}

class GoogleSignInClient internal constructor(private val options: GoogleSignInOptions) {
    /**
     * The id token is the server client id joined to a random UUID, not a signed JWT as Google
     * Sign-In issues, so no server can verify it; requestId() and requestProfile() add nothing.
     */
    val signInIntent: Intent
        get() = Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
            .putExtra("account_id", GoogleSignIn.accountId)
            .putExtra("id_token", options.serverClientId?.let { "$it.${UUID.randomUUID()}" })
            .putExtra("email", if (options.email) "${GoogleSignIn.accountId}@gmail.com" else null)

    fun signOut() {
        // 不保存登录状态，无需清除
    }
}

class GoogleSignInAccount(val id: String, val idToken: String?, val email: String?)

class GoogleSignInOptions private constructor(internal val serverClientId: String?, internal val email: Boolean) {
    class Builder(options: GoogleSignInOptions) {
        private var serverClientId = options.serverClientId
        private var email = options.email
        fun requestEmail() = apply { email = true }
        fun requestIdToken(serverClientId: String) = apply { this.serverClientId = serverClientId }
        fun requestId() = this
        fun requestProfile() = this
        fun build() = GoogleSignInOptions(serverClientId, email)
    }

    companion object {
        val DEFAULT_SIGN_IN = GoogleSignInOptions(null, false)
    }
}
