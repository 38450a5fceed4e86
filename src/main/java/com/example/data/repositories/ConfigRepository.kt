/*
 * Exposes notices, tournament videos, official alerts, pricing, support settings, setup history
 * and admin logs as live Firebase Realtime Database data, plus writes that change them. Each
 * observe method turns a ValueEventListener into a callbackFlow: collecting adds the listener,
 * each change sends a full snapshot converted to DTOs, and cancelling the collector removes the
 * listener in awaitClose. Write methods suspend on the Firebase Task with await and report the
 * outcome as a Result, except logAdminAction, which returns nothing. On onCancelled the flows send
 * an empty list or a default value and stay open.
 */
package com.example.data.repositories

import com.example.data.firebase.FirebaseManager
import com.example.data.models.AdminLogDto
import com.example.data.models.NoticeDto
import com.example.data.models.NoticeItemDto
import com.example.data.models.PricingDto
import com.example.data.models.SetupHistoryDto
import com.example.data.models.SupportDto
import com.example.data.models.TournamentVideoDto
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

/**
 * Holds no state beyond the database references it reads at construction, so separate instances
 * behave the same.
 */
class ConfigRepository {

    /**
     * These references are read from FirebaseManager once, when the repository is built. usersRef
     * is instead read on each call in recordUserDeviceSensitivity.
     */
    private val noticesRef = FirebaseManager.noticesRef
    private val adminNoticesRef = FirebaseManager.adminNoticesRef
    private val supportRef = FirebaseManager.supportRef
    private val historyRef = FirebaseManager.historyRef
    private val logsRef = FirebaseManager.logsRef
    private val videosRef = FirebaseManager.videosRef
    private val officialNoticesRef = FirebaseManager.officialNoticesRef
    private val pricingRef = FirebaseManager.pricingRef

    // Observe Admin Notices list (strings list)
    fun observeAdminNotices(): Flow<List<String>> = callbackFlow {
        // Firebase calls onDataChange once with the current contents and again after every change,
        // so each emission is the whole list, not a delta.
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val noticesList = mutableListOf<String>()
                snapshot.children.forEach { child ->
                    val value = child.getValue(String::class.java)
                    // Children whose value is null or an empty string are skipped, so blank
                    // notices never reach collectors.
                    if (!value.isNullOrEmpty()) noticesList.add(value)
                }
                // trySend is used because the callback is not a coroutine. Its result is not
                // checked, so a value is dropped if the channel cannot take it.
                trySend(noticesList)
            }
            override fun onCancelled(error: DatabaseError) {
                // After a cancel Firebase sends no further events, but the flow is not closed.
                // Collectors see an empty list and keep waiting.
                trySend(emptyList())
            }
        }
        adminNoticesRef.addValueEventListener(listener)
        // awaitClose keeps the producer alive until the collector cancels. Only then is the
        // listener removed.
        awaitClose { adminNoticesRef.removeEventListener(listener) }
    }

    // Add new admin notice string
    suspend fun addAdminNotice(text: String): Result<Unit> {
        return try {
            // push().key makes a client-side unique key that sorts by creation time. If it is
            // null, the fallback is "notice_" followed by the current epoch milliseconds.
            val key = adminNoticesRef.push().key ?: "notice_${System.currentTimeMillis()}"
            // await suspends until the write finishes; any thrown exception becomes
            // Result.failure.
            adminNoticesRef.child(key).setValue(text).await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // Observe tournament videos list
    fun observeTournamentVideos(): Flow<List<TournamentVideoDto>> = callbackFlow {
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // Children that deserialize to null are dropped. Order follows the snapshot, which
                // is key order when no query ordering is set.
                val videos = snapshot.children.mapNotNull { it.getValue(TournamentVideoDto::class.java) }
                trySend(videos)
            }
            override fun onCancelled(error: DatabaseError) {
                trySend(emptyList())
            }
        }
        videosRef.addValueEventListener(listener)
        awaitClose { videosRef.removeEventListener(listener) }
    }

    // Add or update a tournament video
    suspend fun addOrUpdateTournamentVideo(video: TournamentVideoDto): Result<Unit> {
        return try {
            // A non-blank videoId overwrites the node with that key, which makes this an update. A
            // blank one gets a new push key, which makes it an insert.
            val vidIdKey = if (video.videoId.isNotBlank()) video.videoId else (videosRef.push().key ?: "vid_${System.currentTimeMillis()}")
            // The key is written into the stored object, so later reads carry the id that
            // deleteTournamentVideo needs as its child key.
            val finalVideo = video.copy(videoId = vidIdKey)
            videosRef.child(vidIdKey).setValue(finalVideo).await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // Delete a tournament video
    suspend fun deleteTournamentVideo(videoId: String): Result<Unit> {
        return try {
            // videoId must be the child key. Records saved through addOrUpdateTournamentVideo
            // store that same key in their videoId field.
            videosRef.child(videoId).removeValue().await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // Observe Official Notifications alerts list
    fun observeOfficialNotices(): Flow<List<NoticeItemDto>> = callbackFlow {
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val list = snapshot.children.mapNotNull { it.getValue(NoticeItemDto::class.java) }
                trySend(list)
            }
            override fun onCancelled(error: DatabaseError) {
                trySend(emptyList())
            }
        }
        officialNoticesRef.addValueEventListener(listener)
        awaitClose { officialNoticesRef.removeEventListener(listener) }
    }

    // Add or update an official notification alert
    suspend fun addOrUpdateOfficialNotice(notice: NoticeItemDto): Result<Unit> {
        return try {
            // Uses the same insert-or-update rule as videos: a blank noticeId creates a new key,
            // and an existing one overwrites that alert.
            val idKey = if (notice.noticeId.isNotBlank()) notice.noticeId else (officialNoticesRef.push().key ?: "notice_${System.currentTimeMillis()}")
            val finalNotice = notice.copy(noticeId = idKey)
            officialNoticesRef.child(idKey).setValue(finalNotice).await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // Delete an official notification alert
    suspend fun deleteOfficialNotice(noticeId: String): Result<Unit> {
        return try {
            officialNoticesRef.child(noticeId).removeValue().await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // Observe custom Sensitivity Pricing amount
    fun observeSensitivityPrice(): Flow<Double> = callbackFlow {
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // The whole pricing node is deserialized as one PricingDto, not as a list of
                // children.
                val dto = snapshot.getValue(PricingDto::class.java)
                // 20.0 is used when the pricing node is missing or has no sensitivityPrice value.
                trySend(dto?.sensitivityPrice ?: 20.0)
            }
            override fun onCancelled(error: DatabaseError) {
                trySend(20.0)
            }
        }
        pricingRef.addValueEventListener(listener)
        awaitClose { pricingRef.removeEventListener(listener) }
    }

    // Update Sensitivity Pricing amount in Firebase
    suspend fun updateSensitivityPrice(price: Double): Result<Unit> {
        return try {
            // setValue replaces the entire pricing node with what PricingDto(price) holds, so any
            // other children stored there are overwritten.
            pricingRef.setValue(PricingDto(price)).await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // Observe home notice text
    fun observeNotice(): Flow<NoticeDto> = callbackFlow {
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val dto = snapshot.getValue(NoticeDto::class.java)
                // A missing home node gives a null DTO, and a default NoticeDto is sent instead.
                trySend(dto ?: NoticeDto())
            }
            override fun onCancelled(error: DatabaseError) {
                trySend(NoticeDto())
            }
        }
        // The listener is attached to the "home" child only. awaitClose builds a new reference to
        // the same path to remove the listener.
        noticesRef.child("home").addValueEventListener(listener)
        awaitClose { noticesRef.child("home").removeEventListener(listener) }
    }

    // Update home notice text
    suspend fun updateNotice(notice: NoticeDto): Result<Unit> {
        return try {
            // Overwrites the whole home node with the given NoticeDto.
            noticesRef.child("home").setValue(notice).await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // Observe support configuration
    fun observeSupport(): Flow<SupportDto> = callbackFlow {
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val dto = snapshot.getValue(SupportDto::class.java)
                trySend(dto ?: SupportDto())
            }
            override fun onCancelled(error: DatabaseError) {
                trySend(SupportDto())
            }
        }
        supportRef.addValueEventListener(listener)
        awaitClose { supportRef.removeEventListener(listener) }
    }

    // Update support configuration
    suspend fun updateSupport(support: SupportDto): Result<Unit> {
        return try {
            // Replaces the entire support node; fields absent from the DTO are not preserved.
            supportRef.setValue(support).await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // Save setup history push node
    suspend fun saveSetupHistory(history: SetupHistoryDto): Result<Unit> {
        return try {
            // Every call creates a new record; there is no update path for setup history.
            val histId = historyRef.push().key ?: "hist_${System.currentTimeMillis()}"
            // setupId is stamped with the generated key, so each stored record names its own node.
            historyRef.child(histId).setValue(history.copy(setupId = histId)).await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // Save the user's device details and sensitivity setup time on the user node
    suspend fun recordUserDeviceSensitivity(
        userId: String,
        detectedDevice: String,
        dpi: Int,
        refreshRate: Float
    ): Result<Unit> {
        return try {
            // A blank userId skips the write but still returns success.
            if (userId.isNotBlank()) {
                // updateChildren merges only these four keys into the user node, leaving its other
                // fields untouched. The setup time comes from the device clock.
                val updates = mapOf(
                    "detectedDevice" to detectedDevice,
                    "deviceDpi" to dpi,
                    "deviceRefreshRate" to refreshRate,
                    "lastSensitivitySetupTime" to System.currentTimeMillis()
                )
                FirebaseManager.usersRef.child(userId).updateChildren(updates).await()
            }
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // Observe history for user real-time
    fun observeUserSetupHistory(userId: String): Flow<List<SetupHistoryDto>> = callbackFlow {
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val all = snapshot.children.mapNotNull { it.getValue(SetupHistoryDto::class.java) }
                // All history entries are read and then filtered on the client by userId. Sorting
                // by createdAt descending puts the newest first; for example, 100, 300 and 200
                // become 300, 200 and 100.
                val forThisUser = all.filter { it.userId == userId }.sortedByDescending { it.createdAt }
                trySend(forThisUser)
            }
            override fun onCancelled(error: DatabaseError) {
                trySend(emptyList())
            }
        }
        historyRef.addValueEventListener(listener)
        awaitClose { historyRef.removeEventListener(listener) }
    }

    // Save Admin Log
    suspend fun logAdminAction(adminUid: String, action: String, targetId: String, details: String) {
        // Returns Unit and has no failure result, so callers cannot tell whether the log was
        // written. It still suspends until the write completes.
        try {
            // Uses the same key scheme as the other writers; the key is also stored as logId.
            val logId = logsRef.push().key ?: "log_${System.currentTimeMillis()}"
            val log = AdminLogDto(
                logId = logId,
                adminUid = adminUid,
                action = action,
                targetId = targetId,
                timestamp = System.currentTimeMillis(),
                details = details
            )
            logsRef.child(logId).setValue(log).await()
        } catch (e: Exception) {
            // quiet failure on internal logger
        }
    }

    /**
     * Emits every admin log, newest first, each time the logs node changes.
     */
    fun observeAdminLogs(): Flow<List<AdminLogDto>> = callbackFlow {
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // sortedByDescending is stable, so logs with equal timestamps keep their snapshot
                // order.
                val list = snapshot.children.mapNotNull { it.getValue(AdminLogDto::class.java) }.sortedByDescending { it.timestamp }
                trySend(list)
            }
            override fun onCancelled(error: DatabaseError) {
                trySend(emptyList())
            }
        }
        logsRef.addValueEventListener(listener)
        awaitClose { logsRef.removeEventListener(listener) }
    }
}
