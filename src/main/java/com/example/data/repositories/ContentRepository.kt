/*
 * Keeps app content in the Firebase Realtime Database: banners, home cards, notifications, support
 * tickets, Islamic content and prayer settings. Each observe method wraps a ValueEventListener in
 * a callbackFlow that emits a fresh list on every change and detaches when collection stops. Save,
 * delete and reply methods await the database task and return the outcome as a Result. Which
 * notifications have been read is kept only on the device, in SharedPreferences.
 */
package com.example.data.repositories

import android.content.Context
import android.content.SharedPreferences
import com.example.data.firebase.FirebaseManager
import com.example.data.models.AppNotificationDto
import com.example.data.models.BannerDto
import com.example.data.models.HomeCardDto
import com.example.data.models.IslamicContentDto
import com.example.data.models.PrayerSettingsDto
import com.example.data.models.SupportTicketDto
import com.example.data.models.TicketReplyDto
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

/** Banners, home cards, notifications (+read‑state), tickets, islamic content, prayer settings. */
class ContentRepository {

    /**
     * Database references are taken from FirebaseManager once, when the repository is built, and
     * every method below uses them.
     */
    private val banners = FirebaseManager.bannersRef
    private val homeCards = FirebaseManager.homeCardsRef
    private val notifications = FirebaseManager.notificationsRef
    private val tickets = FirebaseManager.ticketsRef
    private val islamic = FirebaseManager.islamicContentRef
    private val prayer = FirebaseManager.prayerSettingsRef

    // ---------- banners ----------
    fun observeBanners(): Flow<List<BannerDto>> = callbackFlow {
        // The trailing .let {} makes the expression-bodied override return Unit instead of
        // trySend's ChannelResult. Null children are dropped, inactive banners are filtered out,
        // and the rest are sorted by ascending sortOrder.
        val l = object : ValueEventListener {
            override fun onDataChange(s: DataSnapshot) = trySend(
                s.children.mapNotNull { it.getValue(BannerDto::class.java) }
                    .filter { it.active }.sortedBy { it.sortOrder }
            ).let {}
            // A cancelled listener closes the flow with the database error, so collectors get it
            // as an exception.
            override fun onCancelled(e: DatabaseError) { close(e.toException()) }
        }
        banners.addValueEventListener(l)
        // awaitClose keeps the producer running until the collector cancels, then removes the
        // listener. callbackFlow fails with IllegalStateException if this block is missing.
        awaitClose { banners.removeEventListener(l) }
    }

    /** Every banner, inactive ones too, for the admin list. */
    fun observeAllBanners(): Flow<List<BannerDto>> = callbackFlow { listenBanners(banners) }

    suspend fun saveBanner(b: BannerDto): Result<Unit> = runCatching {
        // A non-blank bannerId overwrites that node, while a blank one gets a new push key. The
        // copy stores the chosen id inside the object so it matches its database key.
        val id = b.bannerId.ifBlank { banners.push().key ?: "b${System.currentTimeMillis()}" }
        banners.child(id).setValue(b.copy(bannerId = id)).await()
    }
    suspend fun deleteBanner(id: String): Result<Unit> = runCatching { banners.child(id).removeValue().await() }

    // ---------- home cards ----------
    fun observeHomeCards(): Flow<List<HomeCardDto>> = callbackFlow {
        val l = object : ValueEventListener {
            // Home cards are emitted in snapshot order, with no filtering or sorting.
            override fun onDataChange(s: DataSnapshot) = trySend(
                s.children.mapNotNull { it.getValue(HomeCardDto::class.java) }
            ).let {}
            override fun onCancelled(e: DatabaseError) { close(e.toException()) }
        }
        homeCards.addValueEventListener(l)
        awaitClose { homeCards.removeEventListener(l) }
    }

    suspend fun saveHomeCard(c: HomeCardDto): Result<Unit> = runCatching {
        // setValue replaces the whole node at c.key, so two cards with the same key overwrite each
        // other.
        homeCards.child(c.key).setValue(c).await()
    }

    /** Removes all home cards. */
    suspend fun resetHomeCards(): Result<Unit> = runCatching { homeCards.removeValue().await() }

    // ---------- notifications ----------
    fun observeNotifications(): Flow<List<AppNotificationDto>> {
        // Ordering by createdAt and keeping the last 200 gives the 200 newest entries in ascending
        // order. The listener re-sorts them newest first. With 250 stored, the 50 oldest are never
        // emitted.
        val q = notifications.orderByChild("createdAt").limitToLast(200)
        return callbackFlow {
            val l = object : ValueEventListener {
                override fun onDataChange(s: DataSnapshot) =
                    trySend(s.children.mapNotNull { it.getValue(AppNotificationDto::class.java) }
                        .sortedByDescending { it.createdAt }).let {}
                override fun onCancelled(e: DatabaseError) { close(e.toException()) }
            }
            q.addValueEventListener(l)
            awaitClose { q.removeEventListener(l) }
        }
    }

    suspend fun sendNotification(n: AppNotificationDto): Result<Unit> = runCatching {
        val id = notifications.push().key ?: "n${System.currentTimeMillis()}"
        // createdAt is always replaced with the device's current time, so any value the caller set
        // is ignored.
        notifications.child(id).setValue(n.copy(notificationId = id, createdAt = System.currentTimeMillis())).await()
    }

    suspend fun deleteNotification(id: String): Result<Unit> = runCatching { notifications.child(id).removeValue().await() }

    // read-state: লোকাল (ডিভাইসভিত্তিক)
    private fun readPrefs(ctx: Context): SharedPreferences =
        ctx.getSharedPreferences("notif_read", Context.MODE_PRIVATE)

    /**
     * Returns an empty set when nothing has been marked read yet.
     */
    fun readIds(ctx: Context): Set<String> =
        readPrefs(ctx).getStringSet("ids", emptySet()) ?: emptySet()

    fun markRead(ctx: Context, ids: Collection<String>) {
        // The stored set is copied into a new mutable set before it is changed, because the set
        // that getStringSet returns must not be modified. Duplicate ids merge, and ids are only
        // ever added, never removed. apply() writes asynchronously.
        val cur = readIds(ctx).toMutableSet().apply { addAll(ids) }
        readPrefs(ctx).edit().putStringSet("ids", cur).apply()
    }

    // ---------- tickets ----------
    fun observeMyTickets(uid: String): Flow<List<SupportTicketDto>> {
        // Only tickets whose userId equals uid are returned. They are sorted by updatedAt, most
        // recently changed first.
        val q = tickets.orderByChild("userId").equalTo(uid)
        return callbackFlow {
            val l = object : ValueEventListener {
                override fun onDataChange(s: DataSnapshot) =
                    trySend(s.children.mapNotNull { it.getValue(SupportTicketDto::class.java) }
                        .sortedByDescending { it.updatedAt }).let {}
                override fun onCancelled(e: DatabaseError) { close(e.toException()) }
            }
            q.addValueEventListener(l)
            awaitClose { q.removeEventListener(l) }
        }
    }

    fun observeAllTickets(): Flow<List<SupportTicketDto>> = callbackFlow {
        val l = object : ValueEventListener {
            override fun onDataChange(s: DataSnapshot) =
                trySend(s.children.mapNotNull { it.getValue(SupportTicketDto::class.java) }
                    .sortedByDescending { it.updatedAt }).let {}
            override fun onCancelled(e: DatabaseError) { close(e.toException()) }
        }
        tickets.addValueEventListener(l)
        awaitClose { tickets.removeEventListener(l) }
    }

    fun observeTicket(id: String): Flow<SupportTicketDto?> = callbackFlow {
        val ref = tickets.child(id)
        val l = object : ValueEventListener {
            // Emits null when the ticket node does not exist or has been deleted.
            override fun onDataChange(s: DataSnapshot) = trySend(s.getValue(SupportTicketDto::class.java)).let {}
            override fun onCancelled(e: DatabaseError) { close(e.toException()) }
        }
        ref.addValueEventListener(l)
        awaitClose { ref.removeEventListener(l) }
    }

    suspend fun createTicket(t: SupportTicketDto): Result<String> = runCatching {
        // A failed require throws IllegalArgumentException, and runCatching turns it into a failed
        // Result carrying this message. Nothing is written in that case.
        require(t.subject.isNotBlank()) { "Subject লিখুন" }
        require(t.message.isNotBlank()) { "আপনার সমস্যা লিখুন" }
        val id = tickets.push().key ?: "t${System.currentTimeMillis()}"
        val now = System.currentTimeMillis()
        // Status is forced to "open", and createdAt and updatedAt get the same timestamp. The
        // returned Result holds the new ticket id.
        tickets.child(id).setValue(t.copy(ticketId = id, status = "open", createdAt = now, updatedAt = now)).await()
        id
    }

    suspend fun reply(ticketId: String, reply: TicketReplyDto, newStatus: String?): Result<Unit> = runCatching {
        // A reply needs either text or an attachment URL.
        require(reply.text.isNotBlank() || reply.attachmentUrl.isNotBlank()) { "মেসেজ লিখুন" }
        val ref = tickets.child(ticketId)
        // The reply is pushed under replies with a fresh timestamp. The status and updatedAt
        // update is a separate write. If that second write fails, the reply stays stored but the
        // Result is a failure. Example: with newStatus "closed", the map is {status: closed,
        // updatedAt: now}.
        ref.child("replies").push().setValue(reply.copy(at = System.currentTimeMillis())).await()
        // A null newStatus leaves the status as it is (a null value in updateChildren would delete it).
        ref.updateChildren(listOfNotNull(newStatus?.let { "status" to it },
            "updatedAt" to System.currentTimeMillis()).toMap()).await()
    }

    suspend fun setTicketStatus(ticketId: String, status: String): Result<Unit> = runCatching {
        // Updating updatedAt moves the ticket to the top of the lists sorted by updatedAt.
        tickets.child(ticketId).updateChildren(mapOf("status" to status, "updatedAt" to System.currentTimeMillis())).await()
    }

    // ---------- islamic content ----------
    fun observeIslamicContent(type: String): Flow<List<IslamicContentDto>> {
        // Filters by type and sorts by descending sortOrder, the reverse of the banner order.
        val q = islamic.orderByChild("type").equalTo(type)
        return callbackFlow {
            val l = object : ValueEventListener {
                override fun onDataChange(s: DataSnapshot) = trySend(
                    s.children.mapNotNull { it.getValue(IslamicContentDto::class.java) }.sortedByDescending { it.sortOrder }
                ).let {}
                override fun onCancelled(e: DatabaseError) { close(e.toException()) }
            }
            q.addValueEventListener(l)
            awaitClose { q.removeEventListener(l) }
        }
    }

    suspend fun saveIslamicContent(c: IslamicContentDto): Result<Unit> = runCatching {
        // Uses the same id rule as saveBanner: a blank contentId creates a new node, otherwise the
        // existing one is overwritten.
        val id = c.contentId.ifBlank { islamic.push().key ?: "i${System.currentTimeMillis()}" }
        islamic.child(id).setValue(c.copy(contentId = id)).await()
    }
    suspend fun deleteIslamicContent(id: String): Result<Unit> = runCatching { islamic.child(id).removeValue().await() }

    // ---------- prayer settings ----------
    fun observePrayerSettings(): Flow<PrayerSettingsDto> = callbackFlow {
        val l = object : ValueEventListener {
            override fun onDataChange(s: DataSnapshot) = trySend(
                s.getValue(PrayerSettingsDto::class.java) ?: PrayerSettingsDto()
            ).let {}
            override fun onCancelled(e: DatabaseError) { close(e.toException()) }
        }
        prayer.addValueEventListener(l)
        awaitClose { prayer.removeEventListener(l) }
    }
    suspend fun savePrayerSettings(s: PrayerSettingsDto): Result<Unit> = runCatching {
        // setValue replaces the whole settings node and stamps updatedAt with the device time.
        prayer.setValue(s.copy(updatedAt = System.currentTimeMillis())).await()
    }
}
