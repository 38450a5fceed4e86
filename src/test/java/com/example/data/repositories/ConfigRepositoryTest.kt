/*
 * Tests ConfigRepository against a Firebase instance that is reset before each test. The areas are
 * admin action logs, admin and home notices, official notices and tournament videos, support
 * contact, sensitivity price, per-user setup history, and device details recorded on a user. Each
 * create, update and delete goes through the repository, and then the first value of the matching
 * observe flow is read back. Test values carry a "c-" prefix, so filters ignore any other entries
 * in the same lists.
 */
package com.example.data.repositories

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.example.data.firebase.FirebaseManager
import com.example.data.models.NoticeDto
import com.example.data.models.NoticeItemDto
import com.example.data.models.SetupHistoryDto
import com.example.data.models.SupportDto
import com.example.data.models.TournamentVideoDto
import com.google.firebase.FirebaseApp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigRepositoryTest {
    private lateinit var repo: ConfigRepository

    @Before
    fun setUp() {
        FirebaseApp.resetStandIn()
        FirebaseManager.init(ApplicationProvider.getApplicationContext<Context>())
        repo = ConfigRepository()
    }

    @Test
    fun adminLogsNoticesAndVideos() = runBlocking {
        repo.logAdminAction("admin", "c-approve", "p1", "")
        // The short pause gives the two log entries different timestamps, so their order is
        // defined.
        Thread.sleep(5)
        repo.logAdminAction("admin", "c-reject", "p2", "wrong TrxID")
        // Admin logs come back newest first, so the reject logged last comes before the approve.
        assertEquals(listOf("c-reject", "c-approve"), repo.observeAdminLogs().first().map { it.action }.filter { it.startsWith("c-") })

        repo.addAdminNotice("c-maintenance").getOrThrow()
        // An empty notice still returns success but is not added to the list.
        repo.addAdminNotice("").getOrThrow()
        assertTrue("c-maintenance" in repo.observeAdminNotices().first())
        assertFalse("" in repo.observeAdminNotices().first())
        repo.updateNotice(NoticeDto(homeNotice = "c-home")).getOrThrow()
        assertEquals("c-home", repo.observeNotice().first().homeNotice)

        repo.addOrUpdateOfficialNotice(NoticeItemDto(text = "c-v1")).getOrThrow()
        // The repository assigns noticeId on insert. single also fails if the same text was stored
        // twice.
        val notice = repo.observeOfficialNotices().first().single { it.text == "c-v1" }
        // Passing a copy that keeps the assigned noticeId updates that notice in place instead of
        // adding a new one.
        repo.addOrUpdateOfficialNotice(notice.copy(text = "c-v2")).getOrThrow()
        assertEquals("c-v2", repo.observeOfficialNotices().first().single { it.noticeId == notice.noticeId }.text)
        repo.deleteOfficialNotice(notice.noticeId).getOrThrow()
        assertFalse(repo.observeOfficialNotices().first().any { it.noticeId == notice.noticeId })

        repo.addOrUpdateTournamentVideo(TournamentVideoDto(title = "c-final")).getOrThrow()
        val video = repo.observeTournamentVideos().first().single { it.title == "c-final" }
        // Videos follow the same rule: the videoId given on insert identifies the entry that gets
        // updated.
        repo.addOrUpdateTournamentVideo(video.copy(youtubeId = "abc")).getOrThrow()
        assertEquals("abc", repo.observeTournamentVideos().first().single { it.videoId == video.videoId }.youtubeId)
        repo.deleteTournamentVideo(video.videoId).getOrThrow()
        assertFalse(repo.observeTournamentVideos().first().any { it.videoId == video.videoId })
    }

    @Test
    fun supportPriceSetupHistoryAndDeviceRecord() = runBlocking {
        repo.updateSupport(SupportDto(whatsapp = "+8801700000000")).getOrThrow()
        assertEquals("+8801700000000", repo.observeSupport().first().whatsapp)
        repo.updateSensitivityPrice(150.0).getOrThrow()
        // The price is stored and read back as a Double. A delta of 0.0 requires an exact match.
        assertEquals(150.0, repo.observeSensitivityPrice().first(), 0.0)

        repo.saveSetupHistory(SetupHistoryDto(userId = "c-u1", modelName = "old", createdAt = 1)).getOrThrow()
        repo.saveSetupHistory(SetupHistoryDto(userId = "c-u1", modelName = "new", createdAt = 2)).getOrThrow()
        repo.saveSetupHistory(SetupHistoryDto(userId = "c-u2", modelName = "other")).getOrThrow()
        val history = repo.observeUserSetupHistory("c-u1").first()
        // Setup history is filtered by userId and ordered newest createdAt first, so c-u2's entry
        // is absent and "new" leads.
        assertEquals(listOf("new", "old"), history.map { it.modelName })
        // Each saved entry is given a non-blank setupId even though none was passed in.
        assertTrue(history.all { it.setupId.isNotBlank() })

        repo.recordUserDeviceSensitivity("c-u1", "Pixel 8", 440, 120f).getOrThrow()
        // The device name and DPI are written as fields on the user's own node, which is read here
        // directly, bypassing the repository.
        val user = FirebaseManager.usersRef.child("c-u1").get().await()
        assertEquals("Pixel 8", user.child("detectedDevice").getValue(String::class.java))
        assertEquals(440, user.child("deviceDpi").getValue(Int::class.java))
    }
}
