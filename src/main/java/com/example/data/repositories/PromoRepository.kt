/*
 * Stores promo codes, premium feature config, referral settings, referral codes, referral rewards
 * and the plan purchase ledger under Firebase Realtime Database references from FirebaseManager,
 * and prices plans from them. The caller runs quote to get a PlanQuote, then passes that quote to
 * recordPurchase. recordPurchase writes the ledger entry, writes a promo usage entry when the
 * promo won, and on the user's first plan writes a referrer reward. claimRewards later moves
 * unclaimed rewards into the user's balance, flipping each claimed flag in a transaction first.
 * Each observe method wraps a ValueEventListener in a callbackFlow that detaches the listener when
 * collection stops.
 */
package com.example.data.repositories

import com.example.data.firebase.FirebaseManager
import com.example.data.models.PlanDto
import com.example.data.models.PlanPurchaseDto
import com.example.data.models.PremiumFeaturesDto
import com.example.data.models.PromoCodeDto
import com.example.data.models.PromoUsageDto
import com.example.data.models.ReferralRewardDto
import com.example.data.models.ReferralSettingsDto
import com.example.data.models.UserDto
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.tasks.await
import kotlin.coroutines.resume
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.random.Random

/**
 * Promo Code + Premium Feature config + Plan purchase ledger + Referral system — সব এক রিপোজিটরিতে।
 *
 * প্রাইসিং ফ্লো (single source): quote(user, plan, promo) → PlanQuote।
 */
class PromoRepository {

    /**
     * These references are read from FirebaseManager once, when the repository is constructed, and
     * every method below works on these shared nodes.
     */
    private val promoRef = FirebaseManager.promoCodesRef
    private val usageRef = FirebaseManager.promoUsagesRef
    private val refCodesRef = FirebaseManager.referralCodesRef
    private val rewardsRef = FirebaseManager.referralRewardsRef
    private val refSettingsRef = FirebaseManager.referralSettingsRef
    private val featuresRef = FirebaseManager.premiumFeaturesRef
    private val purchasesRef = FirebaseManager.planPurchasesRef
    private val usersRef = FirebaseManager.usersRef
    private val userBalanceRef = FirebaseManager.userBalanceRef

    // ─────────────────────────────────────────────────────────────
    // Premium Feature Config
    // ─────────────────────────────────────────────────────────────

    fun observePremiumFeatures(): Flow<PremiumFeaturesDto> = observeValue(featuresRef, PremiumFeaturesDto())

    /**
     * The current clock time replaces whatever updatedAt the caller set, and setValue overwrites
     * the whole features node rather than merging fields.
     */
    suspend fun savePremiumFeatures(dto: PremiumFeaturesDto): Result<Unit> = runCatching {
        featuresRef.setValue(dto.copy(updatedAt = System.currentTimeMillis())).await()
        Unit
    }

    // ─────────────────────────────────────────────────────────────
    // Promo Codes
    // ─────────────────────────────────────────────────────────────

    fun observePromoCodes(): Flow<List<PromoCodeDto>> = callbackFlow {
        // Emits the full list again on every change under the promo node; a child that fails to
        // map to PromoCodeDto is dropped instead of failing the flow.
        val l = object : ValueEventListener {
            override fun onDataChange(snap: DataSnapshot) {
                trySend(snap.children.mapNotNull { runCatching { it.getValue(PromoCodeDto::class.java) }.getOrNull() })
            }
            // A cancelled listener closes the flow with the database error, so collectors receive
            // it as an exception and get no further values.
            override fun onCancelled(e: DatabaseError) { close(e.toException()) }
        }
        promoRef.addValueEventListener(l)
        // awaitClose suspends until the collector cancels and then removes the listener; without
        // this step the listener would stay attached.
        awaitClose { promoRef.removeEventListener(l) }
    }

    /** প্রতিটা promo-র usage ledger — Map<code, list>। */
    fun observeAllPromoUsages(): Flow<Map<String, List<PromoUsageDto>>> = callbackFlow {
        // Usage entries sit two levels deep, under the promo code and then a pushed id. A node
        // shaped like SAVE10 with two entries becomes map["SAVE10"] holding two decoded entries,
        // and a child with a null key is skipped.
        val l = object : ValueEventListener {
            override fun onDataChange(snap: DataSnapshot) {
                val map = mutableMapOf<String, List<PromoUsageDto>>()
                for (codeSnap in snap.children) {
                    map[codeSnap.key ?: continue] = codeSnap.children.mapNotNull {
                        runCatching { it.getValue(PromoUsageDto::class.java) }.getOrNull()
                    }
                }
                trySend(map)
            }
            override fun onCancelled(e: DatabaseError) { close(e.toException()) }
        }
        usageRef.addValueEventListener(l)
        awaitClose { usageRef.removeEventListener(l) }
    }

    suspend fun savePromoCode(dto: PromoCodeDto): Result<Unit> = runCatching {
        // The node key and the stored code field are both the normalized form. quote and
        // deletePromoCode normalize their input too, so " save-10 " typed anywhere reaches node
        // "SAVE-10".
        val key = normalize(dto.code)
        require(key.length >= 3) { "Promo code কমপক্ষে ৩ অক্ষরের হতে হবে" }
        require(dto.discountValue > 0) { "Discount অবশ্যই ০ এর বেশি হতে হবে" }
        // Only the type "percent" is capped at 100; any other type, including "flat", only has to
        // be positive.
        require(dto.discountType != "percent" || dto.discountValue <= 100) { "Percent discount ১০০% এর বেশি হতে পারবে না" }
        // Saving a code that already exists replaces that promo's whole record.
        promoRef.child(key).setValue(dto.copy(code = key)).await()
    }

    suspend fun deletePromoCode(code: String): Result<Unit> = runCatching {
        promoRef.child(normalize(code)).removeValue().await()
    }

    /**
     * Trims, uppercases, then strips every character outside A-Z, 0-9, underscore and hyphen. For
     * example, " save 10%! " becomes "SAVE10". Input with none of those characters becomes empty.
     */
    fun normalize(code: String) = code.trim().uppercase().replace(Regex("[^A-Z0-9_-]"), "")

    // ─────────────────────────────────────────────────────────────
    // Referral Settings
    // ─────────────────────────────────────────────────────────────

    fun observeReferralSettings(): Flow<ReferralSettingsDto> =
        observeValue(refSettingsRef, ReferralSettingsDto())

    suspend fun saveReferralSettings(dto: ReferralSettingsDto): Result<Unit> = runCatching {
        // The write replaces the whole settings node, and updatedAt is always set to the current
        // time.
        refSettingsRef.setValue(dto.copy(updatedAt = System.currentTimeMillis())).await()
    }

    // ─────────────────────────────────────────────────────────────
    // Single Source of Truth: প্রাইস কোট
    // ─────────────────────────────────────────────────────────────

    /**
     * কোনো ইউজারের জন্য Plan-এর ফাইনাল প্রাইস হিসাব করে।
     * - রেফারেল ডিসকাউন্ট: ইউজার রেফার্ড হলে আর প্রথম Plan এখনো কেনেনি; promo-ও এলে
     *   যেটার ছাড় বেশি (সমান হলে promo) সেটা নেওয়া হয়।
     * - Promo: active, window, এপ্লিকেবল প্ল্যান, মিন-পারচেজ, উসেজ সীমা।
     */
    suspend fun quote(user: UserDto, plan: PlanDto, promoInput: String): Result<PlanQuote> = runCatching {
        // The quote starts as the undiscounted price with an empty source, so with no referral and
        // no promo the final price equals plan.price.
        val base = plan.price
        val promoNorm = normalize(promoInput)
        var best = PlanQuote(plan = plan, originalPrice = base, discount = 0.0, finalPrice = base, source = "")

        // ── Referral (referee ডিসকাউন্ট) ──
        val settings = runCatching { refSettingsRef.get().await().getValue(ReferralSettingsDto::class.java) }
            .getOrNull() ?: ReferralSettingsDto()
        // Settings that fail to load or decode fall back to a default ReferralSettingsDto. All
        // five conditions must hold, and minPlanPrice is inclusive, so a plan priced exactly at
        // the minimum qualifies.
        val isReferee = settings.enabled &&
            user.referredBy.isNotBlank() &&
            !user.firstPlanPurchased &&
            settings.refereeDiscountPercent > 0 &&
            base >= settings.minPlanPrice
        if (isReferee) {
            // With base 500 and refereeDiscountPercent 10, disc is 50.0 and finalPrice is 450.0.
            // With base 333 at 15%, disc rounds to 49.95 and finalPrice to 283.05.
            val disc = round2(base * settings.refereeDiscountPercent / 100.0)
            // The message truncates the percent with toInt, so 12.5 shows as 12%.
            best = PlanQuote(
                plan, base, disc, round2(base - disc), source = "referral",
                message = "রেফারেল ডিসকাউন্ট ${settings.refereeDiscountPercent.toInt()}% প্রযোজ্য"
            )
        }

        // ── Promo code ──
        if (promoNorm.isNotBlank()) {
            // Any promo problem throws inside runCatching, so the whole quote fails even when a
            // referral discount was already found.
            val snap = promoRef.child(promoNorm).get().await()
            val promo = snap.getValue(PromoCodeDto::class.java)
                ?: throw Exception("Promo code \"$promoNorm\" সঠিক নয়")
            // Checks run in order and the first failure decides the message. A validFrom or
            // expiresAt of 0 or less means no bound, and an empty applicablePlanIds accepts every
            // plan.
            val now = System.currentTimeMillis()
            if (!promo.active) throw Exception("এই Promo code বর্তমানে বন্ধ আছে")
            if (promo.validFrom > 0 && now < promo.validFrom) throw Exception("এই Promo code এখনো চালু হয়নি")
            if (promo.expiresAt > 0 && now > promo.expiresAt) throw Exception("এই Promo code এর মেয়াদ শেষ")
            if (promo.applicablePlanIds.isNotEmpty() && plan.planId !in promo.applicablePlanIds) {
                throw Exception("এই Promo code \"${plan.name}\" Plan এ প্রযোজ্য নয়")
            }
            // minPurchase is compared with the full plan price, before any referral discount.
            if (base < promo.minPurchase) {
                throw Exception("এই কোড ব্যবহারে কমপক্ষে ${promo.minPurchase.toInt()} ৳ এর Plan লাগবে")
            }
            // One read of this code's usage node serves both limits, and a maxUses or perUserLimit
            // of 0 or less means unlimited. For example, maxUses 100 with 100 recorded entries
            // rejects the code.
            val usesAll = usageRef.child(promoNorm).get().await()
            if (promo.maxUses > 0 && usesAll.childrenCount >= promo.maxUses) {
                throw Exception("এই Promo code এর ব্যবহার সীমা শেষ")
            }
            // Counts usage entries whose userId child equals this user's id; entries without a
            // userId never match.
            val userUses = usesAll.children.count {
                it.child("userId").getValue(String::class.java) == user.userId
            }
            if (promo.perUserLimit > 0 && userUses >= promo.perUserLimit) {
                throw Exception("আপনি এই Promo code আগেই ব্যবহার করেছেন")
            }
            // Every type except "flat" is treated as a percentage of the base, but maxDiscount
            // applies only to "percent". A 20% promo on base 1000 gives 200, capped to 150 by a
            // maxDiscount of 150. A flat 700 on base 500 is cut to 500, giving finalPrice 0.
            var disc = if (promo.discountType == "flat") promo.discountValue
            else promo.discountValue * base / 100.0
            if (promo.discountType == "percent" && promo.maxDiscount > 0) disc = min(disc, promo.maxDiscount)
            disc = round2(min(disc, base))
            // Because the comparison is >=, an equal promo beats the referral. A smaller promo is
            // ignored without error, and the referral quote is returned.
            if (disc >= best.discount) best = PlanQuote(
                plan, base, disc, round2(base - disc), source = "promo", promoCode = promoNorm,
                message = "Promo \"$promoNorm\" প্রয়োগ হয়েছে — ${disc.toInt()} ৳ ছাড়"
            )
        }
        best
    }

    /**
     * Plan কেনার ইতিহাস রাখে + প্রথম Plan হলে রেফারারকে রিওয়ার্ড।
     */
    suspend fun recordPurchase(user: UserDto, q: PlanQuote, expiresAt: Long) {
        // One timestamp is shared by the ledger entry, the usage entry, claimedAt-free reward
        // record and nothing else, so all three records carry the same time.
        val now = System.currentTimeMillis()
        // ইতিহাস রেকর্ড
        runCatching {
            // Each step has its own runCatching, so a database failure in one step is swallowed
            // and later steps still run. If push() yields no key, a key is built from the current
            // time.
            val key = purchasesRef.push().key ?: "pp_$now"
            purchasesRef.child(key).setValue(
                PlanPurchaseDto(
                    key,
                    userId = user.userId, userName = user.name, userEmail = user.email,
                    planId = q.plan.planId, planName = q.plan.name, durationDays = q.plan.durationDays,
                    originalPrice = q.originalPrice, discount = q.discount, finalPrice = q.finalPrice,
                    promoCode = q.promoCode, discountSource = q.source, expiresAt = expiresAt, createdAt = now
                )
            ).await()
        }
        // প্রোমো ব্যবহারের লিপি
        q.promoCode?.takeIf { q.source == "promo" && it.isNotBlank() }?.let { code ->
            runCatching {
                // A usage entry is written only for a promo-sourced quote with a non-blank code.
                // These entries are what quote later counts against maxUses and perUserLimit.
                usageRef.child(code).push().setValue(
                    PromoUsageDto(
                        code = code, userId = user.userId, userEmail = user.email,
                        planId = q.plan.planId, planName = q.plan.name,
                        originalPrice = q.originalPrice, discount = q.discount,
                        finalPrice = q.finalPrice, usedAt = now
                    )
                ).await()
            }
        }
        // রেফারেল রিওয়ার্ড — প্রথম Plan-এ একবার
        if (user.firstPlanPurchased) return
        // The first-plan flag is decided from the passed-in user object and is set before the
        // referrer checks, so it also flips for users with no referrer.
        runCatching { usersRef.child(user.userId).child("firstPlanPurchased").setValue(true).await() }
        // A user without a referrer, or whose referredBy is their own id, gets the flag set but
        // produces no reward.
        if (user.referredBy.isBlank() || user.referredBy == user.userId) return
        runCatching {
            // Settings are read again here. When referrals are disabled or referrerReward is 0 or
            // less, only this block returns, writing nothing.
            val settings = refSettingsRef.get().await().getValue(ReferralSettingsDto::class.java) ?: ReferralSettingsDto()
            if (!settings.enabled || settings.referrerReward <= 0) return@runCatching
            // The reward path is referrer then referee, so writing again for the same pair
            // overwrites the record instead of adding a second one.
            rewardsRef.child(user.referredBy).child(user.userId).setValue(
                ReferralRewardDto(
                    referrerId = user.referredBy, refereeId = user.userId,
                    refereeName = user.name, refereeEmail = user.email,
                    planName = q.plan.name, amount = settings.referrerReward,
                    claimed = false, createdAt = now
                )
            ).await()
        }
    }

    /**
     * Emits every purchase record on each change, dropping children that fail to map to
     * PlanPurchaseDto.
     */
    fun observePlanPurchases(): Flow<List<PlanPurchaseDto>> = callbackFlow {
        val l = object : ValueEventListener {
            override fun onDataChange(snap: DataSnapshot) {
                trySend(snap.children.mapNotNull { runCatching { it.getValue(PlanPurchaseDto::class.java) }.getOrNull() })
            }
            override fun onCancelled(e: DatabaseError) { close(e.toException()) }
        }
        purchasesRef.addValueEventListener(l)
        awaitClose { purchasesRef.removeEventListener(l) }
    }

    // ─────────────────────────────────────────────────────────────
    // Referral code
    // ─────────────────────────────────────────────────────────────

    /** ইউজারের জন্য Referral code ইস্যু করে (একবার করা থাকলে শুধু পড়ে)। */
    suspend fun ensureReferralCode(user: UserDto): String {
        // An existing code is returned without any database access.
        if (user.referralCode.isNotBlank()) return user.referralCode
        val chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789" // 0/O, 1/I বাদ
        // The seed mixes the user id's hash with nanoTime, so repeated calls draw different
        // candidate sequences.
        val rnd = Random(user.userId.hashCode().toLong() xor System.nanoTime())
        repeat(6) {
            // Each candidate is "AB" plus five symbols from the 32-character set, giving 32^5 =
            // 33,554,432 possible codes; at most six candidates are tried.
            val code = "AB" + (1..5).map { chars[rnd.nextInt(chars.length)] }.joinToString("")
            val claimed = runCatching {
                // A taken code, or any read or write error, counts as not claimed and the next
                // candidate is tried. The code-to-user mapping is written before the user's
                // referralCode field.
                val existing = refCodesRef.child(code).get().await()
                if (existing.exists()) false
                else {
                    refCodesRef.child(code).setValue(user.userId).await()
                    usersRef.child(user.userId).child("referralCode").setValue(code).await()
                    true
                }
            }.getOrDefault(false)
            if (claimed) return code
        }
        // After six failed candidates the result is an empty string, so callers must treat empty
        // as no code issued.
        return ""
    }

    /**
     * ইউজার অন্য একজনের referral code ব্যবহার করে — শুধু তখনই যখন:
     *  ১) নিজের referredBy খালি, ২) প্রথম-Plan এখনো কেনেনি, ৩) code এক্সিস্ট করে, ৪) নিজের নয়।
     */
    suspend fun applyReferralCode(user: UserDto, code: String): Result<String> = runCatching {
        // Codes from ensureReferralCode are already uppercase letters and digits, so normalizing
        // leaves them unchanged while cleaning up user typing.
        val c = normalize(code)
        require(c.isNotBlank()) { "রেফার কোড লিখুন" }
        // These two checks use the passed-in user object, not a fresh database read.
        if (user.referredBy.isNotBlank()) throw IllegalArgumentException("আপনি আগেই একটা রেফার কোড ব্যবহার করেছেন")
        if (user.firstPlanPurchased) throw IllegalArgumentException("প্রথম Plan কেনার পরে রেফার কোড যোগ করা যায় না")
        // The referral code node maps each code to its owner's user id; a missing entry fails with
        // a not-found message.
        val owner = refCodesRef.child(c).get().await().getValue(String::class.java)
            ?: throw Exception("রেফার কোড \"$c\" পাওয়া যায়নি")
        if (owner == user.userId) throw IllegalArgumentException("নিজের রেফার কোড ব্যবহার করা যাবে না")
        // updateChildren changes only these two fields and keeps the rest of the user node. The
        // referredBy it sets is what quote and recordPurchase later read.
        usersRef.child(user.userId).updateChildren(
            mapOf("referredBy" to owner, "referredByCode" to c)
        ).await()
        c
    }

    /**
     * Any read error reports false, the same as a code that does not exist.
     */
    suspend fun isReferralCode(code: String): Boolean = runCatching {
        refCodesRef.child(normalize(code)).get().await().exists()
    }.getOrDefault(false)

    /**
     * Covers a single referrer, whose children are keyed by referee id.
     */
    fun observeMyRewards(uid: String): Flow<List<ReferralRewardDto>> = callbackFlow {
        val ref = rewardsRef.child(uid)
        val l = object : ValueEventListener {
            override fun onDataChange(snap: DataSnapshot) {
                trySend(snap.children.mapNotNull { runCatching { it.getValue(ReferralRewardDto::class.java) }.getOrNull() })
            }
            override fun onCancelled(e: DatabaseError) { close(e.toException()) }
        }
        ref.addValueEventListener(l)
        awaitClose { ref.removeEventListener(l) }
    }

    /** সব রিওয়ার্ডের তালিকা। */
    fun observeAllRewards(): Flow<List<ReferralRewardDto>> = callbackFlow {
        // Flattens the referrer-then-referee tree into one list across all referrers.
        val l = object : ValueEventListener {
            override fun onDataChange(snap: DataSnapshot) {
                trySend(snap.children.flatMap { refSnap ->
                    refSnap.children.mapNotNull { runCatching { it.getValue(ReferralRewardDto::class.java) }.getOrNull() }
                })
            }
            override fun onCancelled(e: DatabaseError) { close(e.toException()) }
        }
        rewardsRef.addValueEventListener(l)
        awaitClose { rewardsRef.removeEventListener(l) }
    }

    /**
     * ইউজার তার claimable রেফার রিওয়ার্ড ক্লেম করে → balance বাড়ায় + total/count আপডেট।
     * ক্লেম-করা রেকর্ডগুলো "claimed: true" দিয়ে মার্ক হয় (ডাবল-ক্লেম প্রতিরোধ)।
     * @return যোগ হওয়া মোট পরিমাণ
     */
    suspend fun claimRewards(uid: String): Double {
        // A failed read returns 0.0 and changes nothing.
        val snap = runCatching { rewardsRef.child(uid).get().await() }.getOrNull() ?: return 0.0
        var added = 0.0
        var count = 0
        snap.children.forEach { child ->
            val r = runCatching { child.getValue(ReferralRewardDto::class.java) }.getOrNull() ?: return@forEach
            // Rewards that are already claimed or have a non-positive amount are skipped without a
            // transaction.
            if (r.claimed || r.amount <= 0) return@forEach
            // ক্লেম-ফ্ল্যাগটা অ্যাটমিকভাবে সেট করি
            val won = claimFlag(child.ref.child("claimed"))
            // Only rewards whose claim transaction committed are counted. The claimedAt write is
            // allowed to fail without undoing the claim. For example, rewards of 50, 30 (already
            // claimed) and 20 give added 70 and count 2.
            if (won) {
                runCatching { child.ref.child("claimedAt").setValue(System.currentTimeMillis()).await() }
                added += r.amount
                count++
            }
        }
        // When nothing was won, the user node is left untouched.
        if (added <= 0) return 0.0
        val userSnap = usersRef.child(uid).get().await()
        // Each numeric field is read as Double, then as Long, then defaults to 0, so whole-number
        // values stored as integers still load.
        val curBal = userSnap.child("balance").getValue(Double::class.java)
            ?: userSnap.child("balance").getValue(Long::class.java)?.toDouble() ?: 0.0
        val curCount = (userSnap.child("referralCount").getValue(Long::class.java) ?: 0L).toInt()
        val curEarn = userSnap.child("referralEarnings").getValue(Double::class.java)
            ?: userSnap.child("referralEarnings").getValue(Long::class.java)?.toDouble() ?: 0.0
        // With curBal 100 and added 70, 170 goes to balance, to userBalance, and to the uid entry
        // under userBalanceRef.
        val newBal = curBal + added
        usersRef.child(uid).updateChildren(
            mapOf(
                "balance" to newBal,
                "userBalance" to newBal,
                "referralEarnings" to (curEarn + added),
                "referralCount" to (curCount + count)
            )
        ).await()
        userBalanceRef.child(uid).setValue(newBal).await()
        return added
    }

    /**
     * claimed-ফ্ল্যাগটা অ্যাটমিক করে সেট করে — যদি এটা আগে false ছিল (= আমিই প্রথম ক্লেম করছি)
     * তবেই true return করে। দু'টা device একই সাথে ক্লেম করলে শেষেরটা false পাবে,
     * তাই ধরা পড়বে "already claimed"।
     */
    private suspend fun claimFlag(ref: com.google.firebase.database.DatabaseReference): Boolean =
        suspendCancellableCoroutine { cont ->
            ref.runTransaction(object : com.google.firebase.database.Transaction.Handler {
                // doTransaction may run more than once. A null current value counts as unclaimed,
                // and abort leaves the data unchanged so the transaction does not commit.
                override fun doTransaction(currentData: com.google.firebase.database.MutableData):
                    com.google.firebase.database.Transaction.Result {
                    val alreadyClaimed = currentData.getValue(Boolean::class.java) ?: false
                    if (alreadyClaimed) return com.google.firebase.database.Transaction.abort()
                    currentData.value = true
                    return com.google.firebase.database.Transaction.success(currentData)
                }
                override fun onComplete(
                    error: com.google.firebase.database.DatabaseError?,
                    committed: Boolean,
                    snapshot: DataSnapshot?
                ) {
                    // An abort and a failed transaction both arrive as committed = false, so
                    // neither counts as a won claim.
                    cont.resume(committed)
                }
            })
        }

    // ─────────────────────────────────────────────────────────────
    // Generic helpers
    // ─────────────────────────────────────────────────────────────

    private inline fun <reified T> observeValue(ref: com.google.firebase.database.DatabaseReference, default: T): Flow<T> =
        callbackFlow {
            // A missing node decodes to null, so collectors receive the supplied default instead
            // of nothing.
            val l = object : ValueEventListener {
                override fun onDataChange(snap: DataSnapshot) {
                    trySend(snap.getValue(T::class.java) ?: default)
                }
                override fun onCancelled(e: DatabaseError) { close(e.toException()) }
            }
            ref.addValueEventListener(l)
            awaitClose { ref.removeEventListener(l) }
        }

    private inline fun <reified T> observeList(ref: com.google.firebase.database.DatabaseReference): Flow<List<T>> =
        callbackFlow {
            val l = object : ValueEventListener {
                override fun onDataChange(snap: DataSnapshot) {
                    // Same per-child mapping as the list observers above: children that fail to
                    // decode as T are dropped.
                    trySend(snap.children.mapNotNull { runCatching { it.getValue(T::class.java) }.getOrNull() })
                }
                override fun onCancelled(e: DatabaseError) { close(e.toException()) }
            }
            ref.addValueEventListener(l)
            awaitClose { ref.removeEventListener(l) }
        }

    /**
     * Multiplies by 100, rounds to the nearest Int and divides back. For example, 49.956 becomes
     * 4995.6, rounds to 4996, and returns 49.96.
     */
    private fun round2(v: Double) = (v * 100).roundToInt() / 100.0
}
