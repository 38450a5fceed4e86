/*
 * Tests ContentRepository against a Firebase instance that is reset before each test. The areas
 * are banners and home cards, capped notifications with read state kept on the device, support
 * tickets with replies, and Islamic content and prayer settings. Writes go through the repository,
 * and the first value of the matching observe flow is read back. Titles and users carry prefixes
 * such as "b-", "i-" and "t-", so filters pick out only the entries each test created.
 */
package com.example.data.repositories

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.example.data.firebase.FirebaseManager
import com.example.data.models.AppNotificationDto
import com.example.data.models.BannerDto
import com.example.data.models.HomeCardDto
import com.example.data.models.IslamicContentDto
import com.example.data.models.PrayerSettingsDto
import com.example.data.models.SupportTicketDto
import com.example.data.models.TicketReplyDto
import com.google.firebase.FirebaseApp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContentRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private lateinit var repo: ContentRepository

    @Before
    fun setUp() {
        FirebaseApp.resetStandIn()
        FirebaseManager.init(context)
        repo = ContentRepository()
    }

    @Test
    fun bannersAreOrderedAndHomeCardsSavedAndReset() = runBlocking {
        repo.saveBanner(BannerDto(title = "b-second", sortOrder = 2)).getOrThrow()
        repo.saveBanner(BannerDto(title = "b-first", sortOrder = 1)).getOrThrow()
        repo.saveBanner(BannerDto(title = "b-hidden", active = false)).getOrThrow()
        // observeBanners leaves out inactive banners and sorts the rest by ascending sortOrder, so
        // "b-first" (1) comes before "b-second" (2).
        val banners = repo.observeBanners().first().filter { it.title.startsWith("b-") }
        assertEquals(listOf("b-first", "b-second"), banners.map { it.title })
        // The bannerId was assigned on save and is taken from the observed list.
        repo.deleteBanner(banners[0].bannerId).getOrThrow()
        assertFalse(repo.observeBanners().first().any { it.title == "b-first" })

        repo.saveHomeCard(HomeCardDto(key = "topup", title = "Top-up")).getOrThrow()
        // Home cards are keyed by key, so the second save replaces the first instead of adding a
        // second "topup" card.
        repo.saveHomeCard(HomeCardDto(key = "topup", title = "Top up now")).getOrThrow()
        assertEquals(listOf("Top up now"), repo.observeHomeCards().first().filter { it.key == "topup" }.map { it.title })
        repo.resetHomeCards().getOrThrow()
        // resetHomeCards removes every card, so the observed list is empty.
        assertTrue(repo.observeHomeCards().first().isEmpty())
    }

    @Test
    fun notificationsKeepTheLatest200AndReadStateStaysLocal() = runBlocking {
        // createdAt is passed as 0, and the assertions below show that a positive timestamp is
        // stored instead.
        repeat(201) { repo.sendNotification(AppNotificationDto(title = "n$it", createdAt = 0)).getOrThrow() }
        val list = repo.observeNotifications().first()
        // Only the newest 200 of the 201 notifications remain, and "n0", the oldest, is the one
        // dropped.
        assertEquals(200, list.size)
        assertFalse(list.any { it.title == "n0" })
        // The list is ordered newest first, and the timestamps are positive, so the 0 passed in
        // was not kept.
        assertTrue(list.first().createdAt >= list.last().createdAt && list.first().createdAt > 0)
        val ids = list.take(2).map { it.notificationId }
        // Read state is stored through the Context on the device, not in the database. Marking an
        // id that is already read adds nothing, so the set holds exactly the two ids.
        repo.markRead(context, ids)
        repo.markRead(context, ids.take(1))
        assertEquals(ids.toSet(), repo.readIds(context))
    }

    @Test
    fun ticketsAreCreatedRepliedAndListed() = runBlocking {
        // A blank subject is refused.
        assertTrue(repo.createTicket(SupportTicketDto(userId = "t-u1", subject = " ", message = "x")).isFailure)
        // The ticket is created as "open" even though the request says "closed".
        val id = repo.createTicket(SupportTicketDto(userId = "t-u1", subject = "Top-up late", message = "m", status = "closed")).getOrThrow()
        val other = repo.createTicket(SupportTicketDto(userId = "t-u2", subject = "Other", message = "m")).getOrThrow()
        assertEquals("open", repo.observeTicket(id).first()!!.status)
        // A reply without text is refused, and the status does not change to "answered".
        assertTrue(repo.reply(id, TicketReplyDto(from = "admin"), "answered").isFailure)
        repo.reply(id, TicketReplyDto(from = "admin", text = "Done"), "answered").getOrThrow()

        // A reply that passes no new status keeps the ticket's status.
        repo.reply(id, TicketReplyDto(from = "admin", text = "Also"), null).getOrThrow()

        val ticket = repo.observeTicket(id).first()!!
        assertEquals("answered", ticket.status)
        assertEquals(setOf("Done", "Also"), ticket.replies.values.map { it.text }.toSet())
        // observeMyTickets returns only the tickets whose userId matches.
        assertEquals(listOf(id), repo.observeMyTickets("t-u1").first().map { it.ticketId })
        val all = repo.observeAllTickets().first().map { it.ticketId }
        // In the list of all tickets, the ticket created first comes before the one created after
        // it.
        assertTrue(all.indexOf(id) in 0 until all.indexOf(other))
    }

    @Test
    fun islamicContentByTypeAndPrayerSettings() = runBlocking {
        repo.saveIslamicContent(IslamicContentDto(type = "dua", title = "i-low", sortOrder = 1)).getOrThrow()
        repo.saveIslamicContent(IslamicContentDto(type = "dua", title = "i-high", sortOrder = 2)).getOrThrow()
        repo.saveIslamicContent(IslamicContentDto(type = "hadith", title = "i-hadith")).getOrThrow()
        val duas = repo.observeIslamicContent("dua").first().filter { it.title.startsWith("i-") }
        // Islamic content is filtered by type and sorted by descending sortOrder, the opposite of
        // banners, so "i-high" (2) comes first.
        assertEquals(listOf("i-high", "i-low"), duas.map { it.title })

        repo.savePrayerSettings(PrayerSettingsDto(defaultCity = "Sylhet", hijriAdjustment = -1)).getOrThrow()
        val settings = repo.observePrayerSettings().first()
        // Prayer settings are a single record. A negative hijriAdjustment is stored as given.
        assertEquals("Sylhet" to -1, settings.defaultCity to settings.hijriAdjustment)
    }
}
