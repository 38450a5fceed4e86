package com.example

import android.content.Context
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.data.firebase.FirebaseManager
import com.example.data.models.UserDto
import com.example.data.repositories.AuthRepository
import com.example.data.repositories.PlanRepository
import com.example.data.models.AutoPayGatewayDto
import com.example.data.repositories.PaymentRepository
import com.example.stubs.ImageHostServer
import com.example.stubs.OiPayGatewayServer
import com.google.firebase.FirebaseApp
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.runBlocking
import moe.shizuku.privileged.api.ShizukuServiceStandIn
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement

/**
 * Shared test helper: `@get:Rule val app = TestApp()`. Before each test it empties the Firebase
 * stand-in (database and accounts) and does the hosts' part: hands the Shizuku stand-in to the
 * client and starts the local image host (pointed at by its upload_url setting) and the OI PAY
 * gateway stand-in ([useGateway] points the gateway setting at it); after the test it closes the
 * app and stops the servers. [launch] starts MainActivity; [compose] finds its screens. Users are set up
 * through the app's own repositories.
 */
class TestApp : TestRule {
    val compose: ComposeTestRule = createEmptyComposeRule()
    val context: Context get() = ApplicationProvider.getApplicationContext()
    private var scenario: ActivityScenario<MainActivity>? = null
    private var imageHost: ImageHostServer? = null
    private var gateway: OiPayGatewayServer? = null

    private val hosts = object : ExternalResource() {
        override fun before() {
            resetUiDispatcher()
            FirebaseApp.resetStandIn()
            FirebaseManager.init(context)
            ShizukuServiceStandIn.install(context)
            imageHost = ImageHostServer().also {
                context.getSharedPreferences("image_host", Context.MODE_PRIVATE).edit()
                    .putString("upload_url", it.uploadUrl).commit()
            }
            gateway = OiPayGatewayServer()
        }

        override fun after() {
            scenario?.close()
            imageHost?.close()
            gateway?.close()
            ShizukuServiceStandIn.remove(context)
        }
    }

    override fun apply(base: Statement, description: Description): Statement =
        RuleChain.outerRule(hosts).around(compose).apply(base, description)

    /** Starts MainActivity (as the launcher does); it is closed after the test. */
    fun launch(): ActivityScenario<MainActivity> =
        ActivityScenario.launch(MainActivity::class.java).also { scenario = it }

    /** Waits until some node shows [text] (substring), up to [ms]. */
    fun waitFor(text: String, ms: Long = 10_000) =
        compose.waitUntil(ms) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    /** Registers an account through AuthRepository; it stays signed in. */
    fun register(email: String, name: String = "Test User", password: String = PASSWORD): UserDto =
        runBlocking { AuthRepository().register(name, email, "01711111111", password).getOrThrow() }

    /** The app's admin way of giving a role ("admin" or "user"). */
    fun setRole(user: UserDto, role: String) = runBlocking { AuthRepository().setUserRole(user.userId, role).getOrThrow() }

    /** The app's admin way of making a user premium: assigns the default monthly plan. */
    fun makePremium(user: UserDto) = runBlocking {
        PlanRepository().adminAssignPlan(user.userId, FirebaseManager.getDefaultPlans()[0]).getOrThrow()
    }

    fun signOut() = AuthRepository().logout()

    /** The admin's way of setting up the gateway: its config, with apiBaseUrl at the stand-in. */
    fun useGateway() = runBlocking {
        PaymentRepository().saveAutoPayGateway(
            AutoPayGatewayDto(apiKey = "stand-in-key", apiBaseUrl = gateway!!.apiBaseUrl)
        ).getOrThrow()
    }

    companion object {
        const val PASSWORD = "secret123"

        /**
         * Compose's AndroidUiDispatcher.Main lives on from test to test, but Robolectric empties
         * the main looper after each one. A dispatch posted just before that (by a background
         * thread) is lost while the dispatcher still counts it as posted, so it never runs again
         * and no later Compose test gets idle. Called before each Compose test, this clears those
         * marks and posts a dispatch again.
         */
        fun resetUiDispatcher() {
            val main = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
            for (mark in listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch"))
                AndroidUiDispatcher::class.java.getDeclaredField(mark).apply { isAccessible = true }.setBoolean(main, false)
            main.dispatch(EmptyCoroutineContext) {}
        }
    }
}
