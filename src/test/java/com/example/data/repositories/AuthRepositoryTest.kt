/*
 * Tests AuthRepository and AuthSessionViewModel on a Firebase instance that is reset before each
 * test, so the first account registered in each test is the first one in the database. They cover
 * role assignment on registration, how repeat, weak or taken credentials are handled, login with
 * email normalisation, the cached session and logout, refusal of admin rights by address, and
 * password reset. Error messages are localized strings, so the tests compare only their fixed
 * leading text.
 */
package com.example.data.repositories

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.example.data.firebase.FirebaseManager
import com.example.presentation.common.AuthSessionViewModel
import com.example.presentation.common.UserAccessState
import com.google.firebase.FirebaseApp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthRepositoryTest {
    private lateinit var repo: AuthRepository

    @Before
    fun setUp() {
        // The reset comes first, and FirebaseManager is initialised after it, so the repository
        // created next sees an empty database.
        FirebaseApp.resetStandIn()
        FirebaseManager.init(ApplicationProvider.getApplicationContext())
        repo = AuthRepository()
    }

    @Test
    fun registerMakesOnlyTheFirstAccountAdminAndRefusesWeakOrTakenEmail() = runBlocking {
        // Only the first account in an empty database gets "admin", and every later one gets
        // "user".
        val roles = listOf("a", "b", "c").map { repo.register(it, "$it@mail.test", "", "secret1").getOrThrow().role }
        assertEquals(listOf("admin", "user", "user"), roles)
        // Registering again with the right password keeps the stored profile.
        assertEquals("a" to "admin", repo.register("a2", "a@mail.test", "", "secret1").getOrThrow().let { it.name to it.role })
        // A five-character password is refused with a localized message before any account is
        // created.
        assertEquals("পাসওয়ার্ড কমপক্ষে ৬ অক্ষরের হতে হবে।", repo.register("d", "d@mail.test", "", "12345").exceptionOrNull()?.message)
        val taken = repo.register("e", "a@mail.test", "", "another1").exceptionOrNull()?.message.orEmpty()
        // The same email with a different password is refused. The message starts with fixed text
        // that includes the email and may go on after it.
        assertTrue(taken, taken.startsWith("এই ইমেইল (a@mail.test) দিয়ে আগেই অ্যাকাউন্ট তৈরি করা আছে!"))
    }

    @Test
    fun loginLogoutAndCachedSession() = runBlocking {
        val registered = repo.register("a", "a@mail.test", "", "secret1").getOrThrow()
        repo.logout()
        // After logout, a new session view model finds no user and reports UNAUTHENTICATED.
        assertEquals(UserAccessState.UNAUTHENTICATED, AuthSessionViewModel().accessState.value)
        // A wrong password and an unknown email each fail with their own localized message.
        assertTrue(repo.login("a@mail.test", "wrong12").exceptionOrNull()!!.message!!.startsWith("ভুল পাসওয়ার্ড!"))
        assertTrue(repo.login("x@mail.test", "secret1").exceptionOrNull()!!.message!!.startsWith("এই ইমেইল দিয়ে কোনো অ্যাকাউন্ট পাওয়া যায়নি।"))

        // The email is trimmed and matched ignoring case, so padded upper-case input logs into the
        // same account.
        val user = repo.login(" A@mail.test ", "secret1").getOrThrow()
        assertEquals(registered.userId, user.userId)
        assertEquals(user.userId, repo.getCurrentFirebaseUser()?.uid)
        val session = AuthSessionViewModel()
        assertEquals(user.userId, session.currentUser.value?.userId)
        // This user registered first and is therefore an admin, which the session shows as
        // PREMIUM_ACTIVE.
        assertEquals(UserAccessState.PREMIUM_ACTIVE, session.accessState.value)

        session.logout()
        // Logging out through the view model also clears the Firebase user and the repository's
        // cached user.
        assertNull(repo.getCurrentFirebaseUser())
        assertNull(repo.getCachedUser())
        // A later profile change does not bring the logged-out user back.
        repo.setUserRole(user.userId, "user").getOrThrow()
        // Idling the main looper delivers any profile listener callbacks that the role change
        // posted.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(session.currentUser.value)
        assertEquals(UserAccessState.UNAUTHENTICATED, session.accessState.value)
    }

    @Test
    fun anAdminListedAddressGetsNoAdminRights() = runBlocking {
        repo.register("a", "a@mail.test", "", "secret1").getOrThrow()
        // The first account already holds admin, so this address gets "user" even though it is the
        // one being tested.
        assertEquals("user", repo.register("o", "owner@shop.example", "", "secret1").getOrThrow().role)
        // Login for this address also returns role "user".
        assertEquals("user", repo.login("admin@shop.example", "secret1").getOrThrow().role)
        // The direct admin login is refused for this address.
        assertTrue(repo.loginAsAdminDirect("owner@shop.example").isFailure)
        // None of the calls above changed the cached role to admin.
        assertEquals("user", repo.getCachedUser()?.role)
    }

    @Test
    fun passwordResetNeedsAKnownEmail() = runBlocking {
        repo.register("a", "a@mail.test", "", "secret1").getOrThrow()
        // A reset for a registered email succeeds.
        assertTrue(repo.sendPasswordReset("a@mail.test").isSuccess)
        val unknown = repo.sendPasswordReset("z@mail.test").exceptionOrNull()?.message.orEmpty()
        // An unknown email fails with the same localized "no account" text that login uses.
        assertTrue(unknown, unknown.startsWith("এই ইমেইল দিয়ে কোনো অ্যাকাউন্ট পাওয়া যায়নি।"))
    }
}
