/*
 * Robolectric tests that walk the Islamic features as a user does: register, launch, open the hub
 * from Home and pick a tile, or register and open an admin module instead. Where possible,
 * expected values are computed independently and compared with node text or test tags: prayer
 * times from PrayerPrefs, the calendar from java.time's HijrahDate, and stored admin content from
 * the repositories. Alarms and notifications are checked through Robolectric's shadows of
 * AlarmManager and NotificationManager, and the gallery pick is answered through the activity
 * shadow's pending result.
 */
package com.example

import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.test.core.app.ActivityScenario
import com.example.core.islamic.Cities
import com.example.core.islamic.IslamicLibrary
import com.example.core.islamic.Prayer
import com.example.core.islamic.PrayerAlarmReceiver
import com.example.core.islamic.PrayerPrefs
import com.example.core.islamic.PrayerScheduler
import com.example.data.models.IslamicContentDto
import com.example.data.repositories.ContentRepository
import com.example.data.repositories.QuranRepository
import com.example.data.repositories.ZikirRepository
import java.io.File
import java.text.SimpleDateFormat
import java.time.ZoneId
import java.time.chrono.HijrahDate
import java.time.temporal.ChronoField
import java.time.temporal.ChronoUnit
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

/** The Islamic screens through the real activity: Home -> Islamic hub -> the screen. */
@RunWith(RobolectricTestRunner::class)
class IslamicScreensTest {
    @get:Rule val app = TestApp()
    private val c get() = app.compose

    private fun scrollClick(text: String) {
        // Scrolls the first node that has a scroll-to-node action until the text is laid out, so
        // tiles below the visible area can be clicked.
        c.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
        c.onNodeWithText(text).performClick()
    }

    /** Signs a user in, opens the hub from Home's Islamic Tools and then the [tile] screen. */
    private fun open(tile: String) {
        app.register("muslim@test.example")
        app.launch()
        fromHome(tile)
    }

    /** From Home: Islamic Tools' "সব দেখুন" opens the hub, then its [tile] screen. */
    private fun fromHome(tile: String) {
        // Waits for Home's Islamic Tools link before scrolling to it, since Home fills in after
        // launch.
        app.waitFor("সব দেখুন")
        c.onNodeWithText("সব দেখুন").performScrollTo().performClick()
        // Once a hub tile is present the hub has rendered, and only then is the requested tile
        // searched for.
        app.waitFor("কিবলা")
        scrollClick(tile)
    }

    /** Signs the first account (an admin) in and opens the dashboard's [module]. */
    private fun openAsAdmin(module: String): ActivityScenario<MainActivity> {
        // Registered before anything else, so this is the account the dashboard's Admin entry is
        // tapped for.
        app.register("admin@test.example")
        val scenario = app.launch()
        app.waitFor("সব দেখুন")
        c.onNodeWithText("Admin").performClick()
        scrollClick(module)
        // Returned so callers can press back or deliver activity results on the same activity.
        return scenario
    }

    /**
     * Reads the Text semantics of the node tagged with time_ plus the enum name, for example
     * time_FAJR, joined into one string so it can be compared with a formatted time.
     */
    private fun timeShown(p: Prayer = Prayer.FAJR) = c.onNodeWithTag("time_${p.name}").fetchSemanticsNode()
        .config[SemanticsProperties.Text].joinToString()

    /**
     * Computed from the saved city and method at call time and formatted in London's zone, for
     * example as 05:12 AM, so calling it after a UI change reflects that change.
     */
    private fun fajrExpected(): String = SimpleDateFormat("hh:mm a", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("Europe/London") }
        .format(Date(PrayerPrefs.timesFor(app.context, System.currentTimeMillis()).get(Prayer.FAJR)))

    @Test
    fun prayerTimesShowForTheChosenCityAndChangeWithTheMethod() {
        open("নামাজের সময়")
        // Dhaka is the city shown before any choice is made.
        app.waitFor("শহর: Dhaka")
        c.onNodeWithText("শহর: Dhaka").performClick()
        c.onNodeWithText("London").performScrollTo().performClick()
        app.waitFor("শহর: London")
        // Fajr as shown under the method in force before the switch; it is compared again after
        // ISNA is chosen.
        val karachi = timeShown()
        assertEquals(fajrExpected(), karachi)
        c.onNodeWithText("পদ্ধতি", substring = true).performClick()
        c.onNodeWithText("ISNA (North America)").performClick()
        // Waiting for the new label ensures the method was saved before fajrExpected reads it.
        app.waitFor("পদ্ধতি: ISNA")
        assertEquals(fajrExpected(), timeShown())
        // ISNA must give a different Fajr for London, which proves the method reaches the
        // calculation.
        assertNotEquals(karachi, timeShown())
    }

    /** Opens the prayer times and turns their notifications on; returns the alarm manager's shadow. */
    private fun prayerTimesWithNotificationsOn(): ShadowAlarmManager {
        // The shadow is taken before the screen opens, so it sees every alarm set from then on.
        val alarms = shadowOf(app.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        open("নামাজের সময়")
        app.waitFor("নামাজের নোটিফিকেশন")
        // Turning notifications on schedules one alarm for each prayer whose reminder is enabled.
        c.onNodeWithTag("নামাজের নোটিফিকেশন").performClick()
        return alarms
    }

    @Test
    fun aReminderToggleSchedulesItsAlarm() {
        val alarms = prayerTimesWithNotificationsOn()
        // Every prayer but sunrise is on by default.
        assertEquals(5, alarms.scheduledAlarms.size)
        c.onNodeWithTag("notify_SUNRISE").performScrollTo().performClick()
        // Enabling Sunrise adds exactly one alarm.
        assertEquals(6, alarms.scheduledAlarms.size)
    }

    @Test
    fun aPrayerOffsetMovesItsShownTimeAndItsAlarm() {
        val alarms = prayerTimesWithNotificationsOn()
        val shown = timeShown(Prayer.ASR)
        val set = alarms.scheduledAlarms.map { it.triggerAtMs }
        // Five taps of one minute each; the +5 label confirms that all five were applied.
        repeat(5) { c.onNodeWithTag("plus_ASR").performScrollTo().performClick() }
        app.waitFor("+5")
        val format = SimpleDateFormat("hh:mm a", Locale.US)
        // Parsed times carry no real date, so this adds five minutes to the time of day; for
        // example, 04:30 PM becomes 04:35 PM.
        assertEquals(format.format(format.parse(shown)!!.time + 5 * 60_000), timeShown(Prayer.ASR))
        // Only Asr's alarm moved, five minutes later.
        val moved = alarms.scheduledAlarms.map { it.triggerAtMs }
        // moved - set keeps only the new Asr trigger, and set - moved keeps only the old one.
        // Their difference must be a single 300000 ms, which also proves that no other alarm
        // changed.
        assertEquals(listOf(5 * 60_000L), (moved - set).zip(set - moved) { a, b -> a - b })
        repeat(5) { c.onNodeWithTag("minus_ASR").performClick() }
        // Five minus taps must restore the original time exactly.
        assertEquals(shown, timeShown(Prayer.ASR))
    }

    @Test
    fun qiblaBearingForAKnownCity() {
        // Stored before the screen opens, so the bearing is computed for London from the start.
        PrayerPrefs.setCity(app.context, Cities.list.first { it.name == "London" })
        open("কিবলা")
        app.waitFor("কিবলার দিক: 119°")
    }

    @Test
    fun tasbihCountsAndResets() {
        open("তাসবিহ")
        app.waitFor("গণনা")
        repeat(3) { c.onNodeWithText("গণনা").performClick() }
        // Count and target are shown in Bengali digits: three taps against the starting target of
        // 33.
        c.onNodeWithText("৩ / ৩৩").assertIsDisplayed()
        c.onNodeWithText("লক্ষ্য ৯৯").performClick()
        c.onNodeWithText("রিসেট").performClick()
        // Reset clears the count but keeps the newly chosen target of 99.
        c.onNodeWithText("০ / ৯৯").assertIsDisplayed()
    }

    @Test
    fun aDuaTheAdminAddedShowsOnTheDuaScreen() {
        runBlocking {
            val repo = ContentRepository()
            repo.saveIslamicContent(IslamicContentDto(title = "ঘুমের দোয়া", meaning = "হে আল্লাহ", category = "দৈনিক"))
            // An inactive entry must not be listed.
            repo.saveIslamicContent(IslamicContentDto(title = "লুকানো দোয়া", active = false))
            // An entry of another type must not appear on this screen either.
            repo.saveIslamicContent(IslamicContentDto(type = "video", title = "ভিডিও শিরোনাম"))
        }
        open("দোয়া")
        app.waitFor("ঘুমের দোয়া")
        c.onNodeWithText("অর্থ: হে আল্লাহ").assertIsDisplayed()
        // Counting all matching nodes passes only when none exists at all.
        assertEquals(0, c.onAllNodes(hasText("লুকানো দোয়া")).fetchSemanticsNodes().size)
        assertEquals(0, c.onAllNodes(hasText("ভিডিও শিরোনাম")).fetchSemanticsNodes().size)
    }

    @Test
    fun theAdminsHijriCorrectionAndReminderTextReachTheUser() {
        val scenario = openAsAdmin("Islamic Content")
        c.onNodeWithText("নামাজ সেটিংস").performClick()
        c.onNodeWithText("হিজরি সংশোধন", substring = true).performTextClearance()
        c.onNodeWithText("হিজরি সংশোধন", substring = true).performTextInput("1")
        c.onNodeWithText("রিমাইন্ডার টেক্সট").performTextReplacement("জামাতে চলুন")
        c.onNodeWithText("Save").performScrollTo().performClick()
        // Saving is asynchronous, so this polls the stored settings until the correction of 1 is
        // visible, before the screen is left.
        c.waitUntil(5000) { runBlocking { ContentRepository().observePrayerSettings().first() }.hijriAdjustment == 1 }
        // Two back presses leave the module and then the dashboard, returning to Home.
        repeat(2) { scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() } }
        // The user has set no correction of their own: the calendar is a day on.
        val h = HijrahDate.now(ZoneId.of("Asia/Dhaka")).plus(1, ChronoUnit.DAYS)
        fromHome("হিজরি ক্যালেন্ডার")
        // Builds the expected heading from the day, month name and year. MONTH_OF_YEAR is 1-based,
        // hence the minus one when indexing hijriMonths.
        app.waitFor(
            "${IslamicLibrary.bn(h.get(ChronoField.DAY_OF_MONTH))} " +
                "${IslamicLibrary.hijriMonths[h.get(ChronoField.MONTH_OF_YEAR) - 1]} " +
                "${IslamicLibrary.bn(h.get(ChronoField.YEAR))} হিজরি"
        )
        // Calls the receiver directly, as an alarm would, naming Fajr through the same extra the
        // scheduler uses.
        PrayerAlarmReceiver().onReceive(app.context, Intent().putExtra(PrayerScheduler.EXTRA_PRAYER, Prayer.FAJR.name))
        val posted = shadowOf(app.context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // The posted text is the admin's reminder, read under the key of Notification.EXTRA_TEXT;
        // single() also requires that exactly one notification was posted.
        assertEquals("জামাতে চলুন", posted.extras.getString("android.text"))
    }

    @Test
    fun openASurahBookmarkAnAyahAndReopenAtTheLastRead() {
        open("আল-কুরআন")
        app.waitFor("আল-ইখলাস (Al-Ikhlas)")
        c.onNodeWithText("আল-ইখলাস (Al-Ikhlas)").performClick()
        app.waitFor("আয়াত ১")
        // Scrolls the ayah list so that ayah 3 and its bookmark button are composed.
        c.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("আয়াত ৩"))
        c.onNodeWithContentDescription("বুকমার্ক 112:3").performClick()
        c.onNodeWithText("আয়াত ৩").performClick()
        // Bookmarks are stored as surah:ayah strings, and this must be the only entry.
        assertEquals(setOf("112:3"), QuranRepository.bookmarks(app.context))
        c.onNodeWithContentDescription("Back").performClick()
        app.waitFor("সর্বশেষ পড়া")
        // The last-read entry names 112:3, the ayah tapped before going back, shown in Bengali
        // digits.
        c.onNodeWithText("১১২:৩").assertExists()
        c.onNodeWithText("সূরা ১১২ আল-ইখলাস, আয়াত ৩").performClick()
        app.waitFor("আয়াত ৩")
        c.onNodeWithText("আয়াত ৩").assertIsDisplayed()
        // Reopened at that ayah, whose button now offers removal, so the bookmark persisted.
        c.onNodeWithContentDescription("বুকমার্ক সরান 112:3").assertIsDisplayed()
    }

    @Test
    fun adminAddsAZikirImageThroughTheUploadAndReordersItAndTheUserSeesIt() {
        val scenario = openAsAdmin("Zikir Images")
        app.waitFor("জিকির Images")
        // The first image comes from the gallery through the image host stand-in.
        c.onNodeWithText("নতুন ছবি", useUnmergedTree = true).performClick()
        c.onNodeWithText("Pick from Gallery").performClick()
        // A tiny file is enough, since only its Uri is handed back as the picker's result.
        val picked = File(app.context.cacheDir, "zikir.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        scenario.onActivity {
            val started = shadowOf(it).nextStartedActivityForResult
            // Answers the intent the screen started for a result, as if the user had chosen the
            // file.
            shadowOf(it).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        }
        // The uploaded image's URL appears in the form once the upload finishes.
        app.waitFor("http://127.0.0.1")
        c.onNodeWithText("ক্যাপশন (ঐচ্ছিক)").performTextInput("প্রথম")
        c.onNodeWithText("Save").performClick()
        app.waitFor("জিকির Images (1)")
        // The stored URL is reused as the image link for the second and third entries.
        val url = runBlocking { ZikirRepository().observeZikirImages().first() }.single().imageUrl
        // The second by its URL, then moved up before the first.
        c.onNodeWithText("নতুন ছবি", useUnmergedTree = true).performClick()
        c.onNodeWithText("অথবা ইমেজ URL").performTextInput(url)
        c.onNodeWithText("ক্যাপশন (ঐচ্ছিক)").performTextInput("দ্বিতীয়")
        c.onNodeWithText("Save").performClick()
        app.waitFor("জিকির Images (2)")
        // Waits for the editor to close, so that the list's Up buttons are reachable.
        c.waitUntil(5000) { c.onAllNodes(hasText("Save")).fetchSemanticsNodes().isEmpty() }
        // Index 1 is the second image's Up button, which moves it above the first.
        c.onAllNodesWithContentDescription("Up")[1].performScrollTo().performClick()
        c.waitUntil(5000) {
            // The order is checked in the repository, not just on screen.
            runBlocking { ZikirRepository().observeZikirImages().first() }.map { it.caption } == listOf("দ্বিতীয়", "প্রথম")
        }
        // A third, switched off before it is saved, is stored hidden and users don't see it.
        c.onNodeWithText("নতুন ছবি", useUnmergedTree = true).performClick()
        c.onNodeWithText("অথবা ইমেজ URL").performTextInput(url)
        c.onNodeWithText("ক্যাপশন (ঐচ্ছিক)").performTextInput("তৃতীয়")
        c.onNode(isToggleable()).performScrollTo().performClick()
        c.onNodeWithText("Save").performClick()
        app.waitFor("জিকির Images (3)")
        // Stored with active set to false, although the admin list still counts it.
        assertFalse(runBlocking { ZikirRepository().observeZikirImages().first() }.single { it.caption == "তৃতীয়" }.active)
        c.onNodeWithContentDescription("Back").performClick()
        app.waitFor("Zikir Images")
        c.onNodeWithContentDescription("Back").performClick()
        fromHome("জিকির")
        // The grid opens at the moved-up image; the other one comes after it.
        app.waitFor("দ্বিতীয়")
        // Zero matching nodes means that only the opening item is composed at first.
        c.onAllNodes(hasText("প্রথম")).assertCountEquals(0)
        c.onNode(hasScrollToNodeAction()).performScrollToIndex(1)
        // The first image follows at index 1, matching the saved order.
        app.waitFor("প্রথম")
    }
}
