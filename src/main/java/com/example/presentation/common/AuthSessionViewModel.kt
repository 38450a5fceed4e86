/*
 * Keeps the signed-in user's session state for the UI in three state flows: the current profile,
 * an access level derived from it, and a loading flag. checkSession runs at construction. It shows
 * any cached profile at once, then collects live profile updates for the user's id, recomputing
 * access and refreshing the cache on each one. The first live profile also starts a single
 * referral setup and reward claim for the session. setAuthenticatedUser pushes a freshly signed-in
 * profile into the same flows, and logout cancels the listener and resets the state to
 * unauthenticated.
 */
package com.example.presentation.common

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.models.UserDto
import com.example.data.repositories.AuthRepository
import com.example.data.repositories.PlanRepository
import com.example.data.repositories.PromoRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AuthSessionViewModel(
    private val authRepo: AuthRepository = AuthRepository(),
    private val planRepo: PlanRepository = PlanRepository()
) : ViewModel() {

    /**
     * Starts unauthenticated while isLoading is true, so this value only means something once
     * checkSession has cleared the loading flag.
     */
    private val _accessState = MutableStateFlow(UserAccessState.UNAUTHENTICATED)
    val accessState: StateFlow<UserAccessState> = _accessState.asStateFlow()

    private val _currentUser = MutableStateFlow<UserDto?>(null)
    val currentUser: StateFlow<UserDto?> = _currentUser.asStateFlow()

    private val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * Order matters here: a disabled account wins over everything, admins skip the expiry check,
     * and only an expired non-admin plan looks at premiumStatus. For example, an active non-admin
     * whose planExpiryAt is at or before now and whose status is "pending" gets PAYMENT_PENDING.
     * An unknown status falls back to AUTHENTICATED, and an unexpired plan gives PREMIUM_ACTIVE.
     */
    private fun computeAccessState(user: UserDto?): UserAccessState {
        if (user == null) return UserAccessState.AUTHENTICATED
        if (!user.active) return UserAccessState.ACCOUNT_DISABLED
        if (user.role != "admin" && user.planExpiryAt <= System.currentTimeMillis()) {
            return when (user.premiumStatus) {
                "approved" -> UserAccessState.PAYMENT_APPROVED
                "pending" -> UserAccessState.PAYMENT_PENDING
                "rejected" -> UserAccessState.PAYMENT_REJECTED
                else -> UserAccessState.AUTHENTICATED
            }
        }
        return UserAccessState.PREMIUM_ACTIVE
    }

    /**
     * Makes the referral work run once per session. It is set before that work starts, so a failed
     * attempt is not retried until logout resets it.
     */
    private var referralChecked = false

    /** The running profile listener; a new check or a logout cancels it. */
    private var profileJob: Job? = null

    init {
        // Runs the check at construction, so the loading flag stays true until the check settles.
        checkSession()
    }

    fun setAuthenticatedUser(user: UserDto) {
        authRepo.saveCachedUser(user)
        _currentUser.value = user
        _accessState.value = computeAccessState(user)
        _isLoading.value = false
    }

    fun checkSession() {
        // Stops any earlier profile collector, so two listeners never write to the flows at once.
        profileJob?.cancel()
        val firebaseUser = authRepo.getCurrentFirebaseUser()
        val cachedUser = authRepo.getCachedUser()

        if (firebaseUser == null && cachedUser == null) {
            _currentUser.value = null
            _accessState.value = UserAccessState.UNAUTHENTICATED
            _isLoading.value = false
            return
        }

        // Prefers the signed-in account's uid and falls back to the cached profile's id.
        val uid = firebaseUser?.uid ?: cachedUser?.userId ?: ""

        // Emit cached user immediately — no spinner flash on revisit
        if (cachedUser != null) {
            _currentUser.value = cachedUser
            _accessState.value = computeAccessState(cachedUser)
            _isLoading.value = false
        }

        // Keep listening to the profile in the background to keep state fresh
        if (uid.isNotBlank()) {
            profileJob = viewModelScope.launch {
                // Any emission ends loading, which matters when there was no cache to show. A null
                // emission changes nothing unless a cached profile exists, and then the cached
                // profile is shown again.
                authRepo.observeCurrentUserProfile(uid).collect { user ->
                    _isLoading.value = false
                    if (user != null) {
                        _currentUser.value = user
                        _accessState.value = computeAccessState(user)
                        // Keep the cache up to date
                        authRepo.saveCachedUser(user)
                        // Launched separately so the migration does not hold up the collector. It
                        // is started again on every emission whose profile is still unmigrated.
                        if (!user.planMigrated && user.role != "admin") {
                            viewModelScope.launch { planRepo.migrateLegacyPremiumUser(user.userId) }
                        }
                        if (!referralChecked) {
                            referralChecked = true
                            viewModelScope.launch {
                                // Failures from the referral code or the reward claim are
                                // swallowed, so they cannot end the session.
                                runCatching {
                                    val promoRepo = PromoRepository()
                                    promoRepo.ensureReferralCode(user)
                                    promoRepo.claimRewards(user.userId)
                                }
                            }
                        }
                    } else if (cachedUser != null) {
                        // profile missing but we have cache — keep showing cached data
                        _currentUser.value = cachedUser
                        _accessState.value = computeAccessState(cachedUser)
                    }
                }
            }
        } else {
            // With no id to listen on, loading ends with whatever the cache already showed.
            _isLoading.value = false
        }
    }

    fun logout() {
        referralChecked = false
        // Cancelled before the state is cleared, so a late profile emission cannot write the user
        // back.
        profileJob?.cancel()
        authRepo.logout()
        _currentUser.value = null
        _accessState.value = UserAccessState.UNAUTHENTICATED
    }
}
