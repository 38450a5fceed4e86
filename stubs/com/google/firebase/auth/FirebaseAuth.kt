// Stand-in for Firebase Auth (Firebase is not served; sign-in services are not rebuilt): a plain
// email/password sign-in held in memory for this process. Accounts are shared by all apps, the
// signed-in user is per app. It fails as the real service does for a badly formatted email, a
// password under six characters, a taken email, an unknown email and a wrong password.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.util.UUID

class FirebaseAuth private constructor() {

    private class Account(val user: FirebaseUser, val password: String)
    private class SignedIn(override val user: FirebaseUser) : AuthResult

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    /**
     * The task returned here is already complete, and on success currentUser is already set. The
     * real call completes later, after a server round trip.
     */
    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> = attempt {
        val key = checkedEmail(email)
        if (password.length < 6) throw FirebaseAuthWeakPasswordException(
            "ERROR_WEAK_PASSWORD", "The given password is invalid. [ Password should be at least 6 characters ]"
        )
        synchronized(accounts) {
            if (key in accounts) throw FirebaseAuthUserCollisionException(
                "ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account."
            )
            Account(FirebaseUser(newUid(), null), password).also { accounts[key] = it }.user
        }
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> = attempt {
        val account = synchronized(accounts) { accounts[checkedEmail(email)] } ?: throw noUser()
        if (account.password != password) throw FirebaseAuthInvalidCredentialsException(
            "ERROR_WRONG_PASSWORD", "The password is invalid or the user does not have a password."
        )
        account.user
    }

    /**
     * Sends no email. It only fails for a badly formatted or unknown address, and otherwise
     * completes at once.
     */
    fun sendPasswordResetEmail(email: String): Task<Void> = try {
        if (synchronized(accounts) { checkedEmail(email) !in accounts }) throw noUser()
        Tasks.forResult(null)
    } catch (e: FirebaseAuthException) {
        Tasks.forException(e)
    }

    fun signOut() {
        currentUser = null
    }

    private fun attempt(signIn: () -> FirebaseUser): Task<AuthResult> = try {
        val user = signIn()
        currentUser = user
        Tasks.forResult(SignedIn(user))
    } catch (e: FirebaseAuthException) {
        Tasks.forException(e)
    }

    private fun checkedEmail(email: String): String {
        val key = email.trim().lowercase()
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(key)) throw FirebaseAuthInvalidCredentialsException(
            "ERROR_INVALID_EMAIL", "The email address is badly formatted."
        )
        return key
    }

    private fun noUser() = FirebaseAuthInvalidUserException(
        "ERROR_USER_NOT_FOUND",
        "There is no user record corresponding to this identifier. The user may have been deleted."
    )

    private fun newUid() = UUID.randomUUID().toString().replace("-", "").take(28)

    companion object {
        private val accounts = HashMap<String, Account>()
        private val instances = HashMap<String, FirebaseAuth>()

        fun getInstance(app: FirebaseApp): FirebaseAuth =
            synchronized(instances) { instances.getOrPut(app.name) { FirebaseAuth() } }

        internal fun reset() {
            synchronized(accounts) { accounts.clear() }
            synchronized(instances) { instances.values.forEach { it.signOut() } }
        }
    }
}
