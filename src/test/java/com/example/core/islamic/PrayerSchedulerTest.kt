/*
 * Checks that PrayerScheduler.rescheduleAll turns the PrayerPrefs switches into AlarmManager
 * alarms. It also checks that PrayerAlarmReceiver posts a notification for the prayer named in its
 * intent and arms the next alarms. alarms is a getter, so each read returns the alarms scheduled
 * at that moment.
 */
package com.example.core.islamic

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PrayerSchedulerTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    private val alarms get() = shadowOf(ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms

    @Test
    fun rescheduleAllSetsAnAlarmPerEnabledPrayerAndNoneWhenOff() {
        PrayerPrefs.setNotificationsOn(ctx, true)
        PrayerPrefs.setNotify(ctx, Prayer.ASR, false)
        PrayerScheduler.rescheduleAll(ctx)
        // Sunrise is off by default, Asr switched off: four prayers remain.
        assertEquals(4, alarms.size)
        assertTrue(alarms.all { it.triggerAtMs > System.currentTimeMillis() })
        PrayerPrefs.setNotificationsOn(ctx, false)
        PrayerPrefs.setReminderOn(ctx, true)
        PrayerScheduler.rescheduleAll(ctx)
        // With prayer notifications off and the reminder on, the single remaining alarm belongs to
        // the reminder.
        assertEquals(1, alarms.size)
        PrayerPrefs.setReminderOn(ctx, false)
        PrayerScheduler.rescheduleAll(ctx)
        assertEquals(0, alarms.size)
    }

    @Test
    fun receiverPostsNotificationAndSchedulesTheNext() {
        PrayerPrefs.setNotificationsOn(ctx, true)
        // The extra carries the prayer's enum name.
        PrayerAlarmReceiver().onReceive(ctx, Intent().putExtra(PrayerScheduler.EXTRA_PRAYER, Prayer.FAJR.name))
        val posted = shadowOf(ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertEquals(1, posted.size)
        assertTrue(posted[0].extras.getString("android.title")!!.contains("ফজর"))
        // Unlike the other test, Asr is still on here, so five alarms are expected instead of
        // four.
        assertEquals(5, alarms.size)
    }
}
