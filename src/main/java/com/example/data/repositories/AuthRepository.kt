/*
 * Provides the app's authentication and user-profile operations over Firebase Auth and the users
 * node of the Realtime Database, and keeps a copy of the signed-in profile in private
 * SharedPreferences. Register, login and the admin shortcut each sign in or create the Auth
 * account first, then read or write the profile under the account's uid, then save it to the local
 * cache. Failures come back as Result.failure, with Firebase exceptions mapped to user-facing
 * messages by the three exception classifiers and cleanAuthErrorMessage. Listener flows stream one
 * profile or all profiles and refresh the cache as data arrives, and the admin helpers edit single
 * fields of other users' profiles.
 */
package com.example.data.repositories

import android.content.Context
import com.example.data.firebase.FirebaseManager
import com.example.data.models.UserDto
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthException
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.auth.FirebaseAuthWeakPasswordException
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

class AuthRepository {
    /**
     * Shared Auth instance from FirebaseManager; every sign-in, sign-up and sign-out here acts on
     * the app's one primary session, except in adminCreateUser.
     */
    private val auth = FirebaseManager.auth
    /**
     * Reference to the users node; each profile is stored as a child keyed by its Auth uid.
     */
    private val usersRef = FirebaseManager.usersRef

    fun getCurrentFirebaseUser(): FirebaseUser? = auth.currentUser

    /**
     * Trims and lowercases before comparing, so an address with surrounding spaces or capital
     * letters still matches one of the two fixed addresses.
     */
    fun isAdminEmail(email: String): Boolean {
        val cleanEmail = email.trim().lowercase()
        return cleanEmail == "admin@shop.example" || cleanEmail == "owner@shop.example"
    }

    /**
     * Matches on the exception type, on the Firebase error code, or on phrases in the message. A
     * null message becomes an empty string, so only the type and code checks can succeed for it.
     */
    fun isEmailAlreadyInUseException(e: Throwable): Boolean {
        val msg = e.message ?: ""
        return e is FirebaseAuthUserCollisionException ||
                (e is FirebaseAuthException && e.errorCode == "ERROR_EMAIL_ALREADY_IN_USE") ||
                msg.contains("already in use", ignoreCase = true) ||
                msg.contains("email-already-in-use", ignoreCase = true) ||
                msg.contains("already exists", ignoreCase = true) ||
                msg.contains("already registered", ignoreCase = true)
    }

    /**
     * Matches both the older wrong-password code and the combined invalid-credential code and
     * message, since either can be reported for a failed password sign-in.
     */
    fun isInvalidCredentialsException(e: Throwable): Boolean {
        val msg = e.message ?: ""
        return e is FirebaseAuthInvalidCredentialsException ||
                (e is FirebaseAuthException && (e.errorCode == "ERROR_WRONG_PASSWORD" || e.errorCode == "ERROR_INVALID_CREDENTIAL")) ||
                msg.contains("auth credential is incorrect", ignoreCase = true) ||
                msg.contains("INVALID_LOGIN_CREDENTIALS", ignoreCase = true) ||
                msg.contains("malformed or has expired", ignoreCase = true) ||
                msg.contains("wrong password", ignoreCase = true) ||
                msg.contains("password is invalid", ignoreCase = true) ||
                msg.contains("incorrect password", ignoreCase = true)
    }

    /**
     * Also true for any FirebaseAuthInvalidUserException subtype, not only the not-found error
     * code.
     */
    fun isUserNotFoundException(e: Throwable): Boolean {
        val msg = e.message ?: ""
        return e is FirebaseAuthInvalidUserException ||
                (e is FirebaseAuthException && e.errorCode == "ERROR_USER_NOT_FOUND") ||
                msg.contains("user-not-found", ignoreCase = true) ||
                msg.contains("no user record", ignoreCase = true) ||
                msg.contains("there is no user", ignoreCase = true)
    }

    /**
     * Turns an exception into the text shown to the user. The caller's own Bengali exceptions
     * contain none of the English keywords checked here, so they fall through to the else branch
     * and keep their text.
     */
    fun cleanAuthErrorMessage(e: Throwable): String {
        val msg = e.message ?: ""
        // The first matching branch wins. Invalid credentials are tested before email collision
        // and user-not-found, so an exception that matches several gets the wrong-password text.
        return when {
            isInvalidCredentialsException(e) -> "ভুল পাসওয়ার্ড! অনুগ্রহ করে সঠিক পাসওয়ার্ড দিন অথবা 'Forgot Password?' এ চাপ দিয়ে নতুন পাসওয়ার্ড রিসেট করুন।"
            isEmailAlreadyInUseException(e) -> "এই ইমেইল দিয়ে আগেই অ্যাকাউন্ট খোলা হয়েছে! অনুগ্রহ করে Login পেজে যান এবং আপনার পাসওয়ার্ড দিয়ে লগইন করুন।"
            isUserNotFoundException(e) -> "এই ইমেইল দিয়ে কোনো অ্যাকাউন্ট পাওয়া যায়নি। অনুগ্রহ করে নিচে 'CREATE ACCOUNT' এ ক্লিক করে নতুন অ্যাকাউন্ট খুলুন।"
            // Gives a fixed text that restates the six-character minimum register enforces,
            // instead of showing Firebase's wording.
            e is FirebaseAuthWeakPasswordException || msg.contains("weak-password", ignoreCase = true) -> 
                "পাসওয়ার্ড কমপক্ষে ৬ অক্ষরের হতে হবে।"
            // Any message with "blocked" in it, from any source, lands here.
            msg.contains("too-many-requests", ignoreCase = true) || msg.contains("blocked", ignoreCase = true) -> 
                "অতিরিক্ত চেষ্টার কারণে সাময়িকভাবে অ্যাক্সেস বন্ধ রাখা হয়েছে। অনুগ্রহ করে কিছুক্ষণ পর আবার চেষ্টা করুন।"
            msg.contains("network", ignoreCase = true) || msg.contains("timeout", ignoreCase = true) ->
                "ইন্টারনেট সংযোগে সমস্যা হচ্ছে। আপনার ইন্টারনেট কানেকশন চেক করুন।"
            // Picks the text by which Auth action name appears in a recaptcha-related message,
            // with a generic retry text when neither name appears.
            msg.contains("RecaptchaAction", ignoreCase = true) -> {
                if (msg.contains("signInWithPassword", ignoreCase = true)) {
                    "লগইন ভেরিফিকেশন ব্যর্থ হয়েছে। আপনার ইমেইল ও পাসওয়ার্ড চেক করুন অথবা 'Forgot Password?' বাটনে চাপ দিন।"
                } else if (msg.contains("signUpPassword", ignoreCase = true)) {
                    "অ্যাকাউন্ট তৈরিতে সমস্যা হচ্ছে। এই ইমেইল দিয়ে আগেই অ্যাকাউন্ট থাকলে লগইন করুন।"
                } else {
                    "ভেরিফিকেশন সম্পন্ন হয়নি। অনুগ্রহ করে কিছুক্ষণ পর আবার চেষ্টা করুন।"
                }
            }
            // Covers a null or blank message, which would otherwise give the user an empty error.
            msg.isBlank() -> "লগইন সম্পন্ন করা যায়নি। অনুগ্রহ করে আপনার তথ্য চেক করুন।"
            else -> msg
        }
    }

    /**
     * Returns without saving when no app context has been set on FirebaseManager.
     */
    fun saveCachedUser(user: UserDto) {
        val ctx = FirebaseManager.appContext ?: return
        val prefs = ctx.getSharedPreferences("app_auth_prefs", Context.MODE_PRIVATE)
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so getCachedUser sees the new values right away.
        prefs.edit()
            .putString("cached_uid", user.userId)
            .putString("cached_name", user.name)
            .putString("cached_email", user.email)
            .putString("cached_phone", user.phone)
            .putString("cached_role", user.role)
            .putString("cached_status", user.premiumStatus)
            .putBoolean("cached_active", user.active)
            .putLong("cached_created", user.createdAt)
            .putLong("cached_updated", user.updatedAt)
            .apply()
    }

    /**
     * Returns null when there is no context or no cached uid, so a cache without a uid counts as
     * no user at all.
     */
    fun getCachedUser(): UserDto? {
        val ctx = FirebaseManager.appContext ?: return null
        val prefs = ctx.getSharedPreferences("app_auth_prefs", Context.MODE_PRIVATE)
        val uid = prefs.getString("cached_uid", null) ?: return null
        return UserDto(
            userId = uid,
            email = prefs.getString("cached_email", "") ?: "",
            name = prefs.getString("cached_name", "User") ?: "User",
            phone = prefs.getString("cached_phone", "") ?: "",
            role = prefs.getString("cached_role", "user") ?: "user",
            premiumStatus = prefs.getString("cached_status", "none") ?: "none",
            active = prefs.getBoolean("cached_active", true),
            createdAt = prefs.getLong("cached_created", System.currentTimeMillis()),
            updatedAt = prefs.getLong("cached_updated", System.currentTimeMillis())
        )
    }

    /**
     * Clears the whole preferences file, not only the cached_ keys.
     */
    fun clearCachedUser() {
        val ctx = FirebaseManager.appContext ?: return
        ctx.getSharedPreferences("app_auth_prefs", Context.MODE_PRIVATE).edit().clear().apply()
    }

    // Registration with standard email/password
    suspend fun register(name: String, email: String, phone: String, pass: String): Result<UserDto> {
        // Register trims the password the same way login does, so both see the same string.
        val cleanName = name.trim()
        val cleanEmail = email.trim().lowercase()
        val cleanPhone = phone.trim()
        val cleanPass = pass.trim()

        if (cleanName.isBlank()) return Result.failure(Exception("অনুগ্রহ করে আপনার পুরো নাম লিখুন।"))
        if (cleanEmail.isBlank() || !cleanEmail.contains("@")) return Result.failure(Exception("অনুগ্রহ করে একটি সঠিক ইমেইল অ্যাড্রেস লিখুন।"))
        // The length check runs on the trimmed password, so "  abcde  " (5 characters after
        // trimming) is rejected.
        if (cleanPass.length < 6) return Result.failure(Exception("পাসওয়ার্ড কমপক্ষে ৬ অক্ষরের হতে হবে।"))

        return try {
            // Sign-up is tried first. On an email collision the same password is tried for
            // sign-in, so registering again with the right password just logs the existing user
            // in.
            val result = try {
                auth.createUserWithEmailAndPassword(cleanEmail, cleanPass).await()
            } catch (e: Exception) {
                if (isEmailAlreadyInUseException(e)) {
                    // Try to automatically sign in with the provided password!
                    try {
                        auth.signInWithEmailAndPassword(cleanEmail, cleanPass).await()
                    } catch (signInEx: Exception) {
                        // Sign-in failed too: send the user to the login page
                        throw Exception("এই ইমেইল ($cleanEmail) দিয়ে আগেই অ্যাকাউন্ট তৈরি করা আছে! অনুগ্রহ করে Login পেজে যান এবং আপনার পাসওয়ার্ড দিয়ে লগইন করুন, অথবা 'Forgot Password?' ব্যবহার করুন।")
                    }
                } else {
                    throw e
                }
            }
            // Runs for both the sign-up and the sign-in result; an AuthResult with no user ends up
            // as a failure in the outer catch.
            val firebaseUser = result.user ?: throw Exception("Registration failed: empty user session")
            val uid = firebaseUser.uid

            // An account that already existed keeps its stored profile
            runCatching { usersRef.child(uid).get().await().getValue(UserDto::class.java) }.getOrNull()?.let {
                saveCachedUser(it)
                return Result.success(it)
            }

            // Decide role: automatic Admin promotion.
            // Only the very first account, registering while the users node is empty, becomes admin.
            val isFirstRegisteredAdmin = try {
                // Reads the whole users node once to decide whether this is the first account.
                val rootRef = usersRef.get().await()
                if (!rootRef.exists()) {
                    true // Complete empty database: absolute first account is admin
                } else {
                    // A node that exists but has no children still counts as empty.
                    rootRef.childrenCount == 0L
                }
            } catch (e: Exception) {
                // A failed read never grants admin; the account gets the "user" role.
                false
            }

            val assignedRole = if (isFirstRegisteredAdmin) "admin" else "user"
            // Only the admin role starts with premium status "active"; every other new account
            // starts with "none".
            val assignedPremiumStatus = if (assignedRole == "admin") "active" else "none"

            val user = UserDto(
                userId = uid,
                name = cleanName,
                email = cleanEmail,
                phone = cleanPhone,
                role = assignedRole,
                active = true,
                premiumStatus = assignedPremiumStatus,
                createdAt = System.currentTimeMillis(),
                updatedAt = System.currentTimeMillis()
            )

            // A failed profile write does not fail the registration
            try {
                usersRef.child(uid).setValue(user).await()
            } catch (e: Exception) {
                // Ignored: the Auth user is already authenticated
            }

            // The cache is written even when the database write above failed, so the app has the
            // new profile locally.
            saveCachedUser(user)
            Result.success(user)
        } catch (e: Exception) {
            // Validation failures return before this try, so only Auth and database errors pass
            // through the message mapper.
            Result.failure(Exception(cleanAuthErrorMessage(e)))
        }
    }

    // Login with standard email/password
    suspend fun login(email: String, pass: String): Result<UserDto> {
        val cleanEmail = email.trim().lowercase()
        val cleanPass = pass.trim()
        // Computed from the typed address and used below for premium status, the default name and
        // the admin auto-create path.
        val isTargetAdmin = isAdminEmail(cleanEmail)

        // Blank checks run after trimming, so input made only of spaces is rejected here without
        // calling Firebase.
        if (cleanEmail.isBlank()) return Result.failure(Exception("অনুগ্রহ করে আপনার ইমেইল অ্যাড্রেস লিখুন।"))
        if (cleanPass.isBlank()) return Result.failure(Exception("অনুগ্রহ করে আপনার পাসওয়ার্ড লিখুন।"))

        return try {
            val firebaseUser = try {
                // First: try to log in directly
                auth.signInWithEmailAndPassword(cleanEmail, cleanPass).await().user
            } catch (e: Exception) {
                // Wrong-password errors are replaced with a dedicated message before the general
                // mapper sees them.
                if (isInvalidCredentialsException(e)) {
                    // Detailed instruction for incorrect password
                    throw Exception("ভুল পাসওয়ার্ড! অনুগ্রহ করে সঠিক পাসওয়ার্ড দিন অথবা 'Forgot Password?' বাটনে চাপ দিয়ে পাসওয়ার্ড রিসেট করুন।")
                } else if (isEmailAlreadyInUseException(e)) {
                    // "Email already exists" but sign in failed -> Wrong password!
                    throw Exception("ভুল পাসওয়ার্ড! আপনার পাসওয়ার্ডটি চেক করুন অথবা 'Forgot Password?' ব্যবহার করে নতুন পাসওয়ার্ড সেট করুন।")
                } else if (isUserNotFoundException(e)) {
                    // If they are trying to login as Admin but account doesn't exist,
                    // automatically try to register the Admin account on the fly!
                    if (isTargetAdmin) {
                        try {
                            // Only for the two fixed admin addresses: a missing account is created
                            // with the password just typed.
                            auth.createUserWithEmailAndPassword(cleanEmail, cleanPass).await().user
                        } catch (regEx: Exception) {
                            // The account appeared between the failed sign-in and this sign-up, so
                            // the typed password is treated as wrong.
                            if (isEmailAlreadyInUseException(regEx)) {
                                throw Exception("ভুল পাসওয়ার্ড! আপনার পাসওয়ার্ডটি চেক করুন অথবা 'Forgot Password?' দিয়ে রিসেট করুন।")
                            } else {
                                throw regEx
                            }
                        }
                    } else {
                        throw Exception("এই ইমেইল দিয়ে কোনো অ্যাকাউন্ট পাওয়া যায়নি। অনুগ্রহ করে নিচে 'CREATE ACCOUNT' এ ট্যাপ করে নতুন অ্যাকাউন্ট তৈরি করুন।")
                    }
                } else {
                    // Other errors, such as network ones, are rethrown unchanged so
                    // cleanAuthErrorMessage maps them in the outer catch.
                    throw e
                }
            } ?: throw Exception("Authentication session could not be established.")

            val uid = firebaseUser.uid

            // Load the stored profile, if any
            val dataSnap = try {
                // A failed read gives null here, which is different from a snapshot with no value;
                // the write below depends on that difference.
                usersRef.child(uid).get().await()
            } catch (e: Exception) {
                null
            }
            
            // Null both when the read failed and when no profile is stored.
            val existingUser = dataSnap?.getValue(UserDto::class.java)
            
            // The role comes from the stored profile alone, never from the address typed
            val targetRole = existingUser?.role ?: "user"
            // For the admin addresses the premium status is forced to "active" on every login,
            // whatever is stored.
            val targetPremiumStatus = if (isTargetAdmin) "active" else (existingUser?.premiumStatus ?: "none")

            // An existing profile keeps its name, phone, active flag and createdAt; only email,
            // role, premium status and updatedAt are replaced.
            val user = existingUser?.copy(
                email = cleanEmail,
                role = targetRole,
                premiumStatus = targetPremiumStatus,
                updatedAt = System.currentTimeMillis()
            ) ?: UserDto(
                userId = uid,
                name = firebaseUser.displayName ?: if (isTargetAdmin) "Admin" else "User",
                email = cleanEmail,
                phone = existingUser?.phone ?: "",
                role = targetRole,
                premiumStatus = targetPremiumStatus,
                active = true,
                createdAt = System.currentTimeMillis(),
                updatedAt = System.currentTimeMillis()
            )

            // Best-effort profile write, skipped when the stored profile could not be read; failures are ignored
            if (dataSnap != null) try {
                // Example: with a readable but empty profile node, the new profile built above is
                // written here; after a failed read nothing is written and only the cache gets the
                // new profile.
                usersRef.child(uid).setValue(user).await()
            } catch (e: Exception) {}

            saveCachedUser(user)
            Result.success(user)
        } catch (e: Exception) {
            // Custom messages thrown above keep their text, because none of them contains a
            // keyword the mapper checks.
            Result.failure(Exception(cleanAuthErrorMessage(e)))
        }
    }

    // Admin login with built-in credentials; fails when that account can be neither signed into nor created
    suspend fun loginAsAdminDirect(adminEmail: String = "admin@shop.example"): Result<UserDto> {
        // A blank argument falls back to the default admin address.
        val targetEmail = adminEmail.trim().lowercase().ifBlank { "admin@shop.example" }

        // Any sign-in failure, not only user-not-found, leads to a sign-up attempt with the same
        // built-in credentials.
        val firebaseUser = try {
            // 1. Try to sign in with email (if user exists in Auth Console)
            auth.signInWithEmailAndPassword(targetEmail, "<admin-password>").await().user
        } catch (e: Exception) {
            // 2. Try to sign up as admin so it works directly!
            try {
                auth.createUserWithEmailAndPassword(targetEmail, "<admin-password>").await().user
            } catch (e2: Exception) {
                // When sign-in and sign-up both fail, a null user turns into the failure result
                // below; the original exceptions are discarded.
                null
            }
        }

        val uid = firebaseUser?.uid ?: return Result.failure(Exception("Admin login failed"))

        return try {
            // Best-effort write of the admin profile to the Realtime Database
            val adminUser = UserDto(
                userId = uid,
                name = "Admin (Store Owner)",
                email = targetEmail,
                phone = "01700000000",
                role = "admin",
                active = true,
                premiumStatus = "active",
                createdAt = System.currentTimeMillis(),
                updatedAt = System.currentTimeMillis()
            )
            // A failed profile write is ignored, so the admin is still returned and cached with
            // the admin role.
            try {
                usersRef.child(uid).setValue(adminUser).await()
            } catch (e: Exception) {}
            
            saveCachedUser(adminUser)
            Result.success(adminUser)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Only trims the address, unlike register and login, which also lowercase it.
     */
    suspend fun sendPasswordReset(email: String): Result<Unit> {
        return try {
            auth.sendPasswordResetEmail(email.trim()).await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(Exception(cleanAuthErrorMessage(e)))
        }
    }

    fun logout() {
        try {
            auth.signOut()
        } catch (e: Exception) {}
        // Runs even when signOut throws, so the local cache is always cleared.
        clearCachedUser()
    }

    /**
     * Emits the decoded profile on every change of that uid's node, or null when the node is
     * missing or cannot be decoded.
     */
    fun observeCurrentUserProfile(uid: String): Flow<UserDto?> = callbackFlow {
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val user = snapshot.getValue(UserDto::class.java)
                if (user != null) {
                    saveCachedUser(user)
                }
                // trySend does not suspend the database callback; its result is ignored.
                trySend(user)
            }

            override fun onCancelled(error: DatabaseError) {
                // Ends the flow with the database error, so collectors get it as an exception.
                close(error.toException())
            }
        }
        val target = usersRef.child(uid)
        target.addValueEventListener(listener)
        // Each collection registers its own listener and removes it when the collector stops.
        awaitClose { target.removeEventListener(listener) }
    }

    /**
     * Emits the full user list again on every change anywhere under the users node.
     */
    fun observeAllUsers(): Flow<List<UserDto>> = callbackFlow {
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val list = mutableListOf<UserDto>()
                // Children that do not decode to UserDto are skipped.
                for (child in snapshot.children) {
                    val u = child.getValue(UserDto::class.java)
                    if (u != null) {
                        list.add(u)
                    }
                }
                // Newest first: createdAt values 100, 300, 200 are emitted as 300, 200, 100.
                trySend(list.sortedByDescending { it.createdAt })
            }

            override fun onCancelled(error: DatabaseError) {
                close(error.toException())
            }
        }
        usersRef.addValueEventListener(listener)
        awaitClose { usersRef.removeEventListener(listener) }
    }

    /**
     * Administrator-only operation to register new user accounts in Firebase Auth and Realtime Database
     * without logging out the current administrator session (uses a secondary Firebase app).
     */
    suspend fun adminCreateUser(
        context: Context,
        name: String,
        email: String,
        phone: String,
        password: String
    ): Result<UserDto> {
        // runCatching wraps everything, so the IllegalArgumentException from each validation check
        // comes back as the failure itself, without message mapping.
        return runCatching {
            // 1. Validate credentials
            if (name.isBlank()) throw IllegalArgumentException("নাম লিখুন")
            if (!email.contains("@")) throw IllegalArgumentException("সঠিক ইমেইল দিন")
            if (password.length < 6) throw IllegalArgumentException("পাসওয়ার্ড কমপক্ষে ৬ অক্ষর")

            // 2. Configure secondary app instance that shares the primary Firebase database
            val currentApp = FirebaseApp.getInstance()
            val secondaryAppName = "admin_create"
            // The secondary app is looked up by name and created only on first use, because
            // initializing the same name twice fails.
            var secondaryApp = FirebaseApp.getApps(context).find { it.name == secondaryAppName }

            if (secondaryApp == null) {
                // Copies the primary app's options, so the new account is created in the same
                // Firebase project.
                secondaryApp = FirebaseApp.initializeApp(
                    context,
                    currentApp.options,
                    secondaryAppName
                )
            }

            // A separate Auth instance: creating a user signs that user in here, while the admin's
            // primary session stays signed in.
            val secondaryAuth = FirebaseAuth.getInstance(secondaryApp)

            try {
                // 3. Create account inside secondary app
                val result = secondaryAuth.createUserWithEmailAndPassword(email.trim().lowercase(), password.trim()).await()
                // The profile is written through usersRef, which belongs to the primary app, so
                // the write runs with the admin's primary session.
                val firebaseUser = result.user ?: throw Exception("অ্যাকাউন্ট তৈরি হয়নি")
                val uid = firebaseUser.uid

                // 4. Register in primary Database
                val registeredDto = UserDto(
                    userId = uid,
                    name = name.trim(),
                    email = email.trim().lowercase(),
                    phone = phone.trim(),
                    role = "user",
                    active = true
                )
                // Fields not passed to the constructor take whatever defaults UserDto declares.
                usersRef.child(firebaseUser.uid).setValue(registeredDto).await()
                registeredDto
            } catch (e: Exception) {
                // Both Auth and database errors are mapped to user-facing text, and the finally
                // block still signs the secondary session out.
                throw Exception(cleanAuthErrorMessage(e))
            } finally {
                // 5. Logout secondary auth on every path
                secondaryAuth.signOut()
            }
        }
    }

    /** Marks the user as removed and inactive */
    suspend fun adminRemoveUser(userId: String): Result<Unit> {
        return try {
            // A soft removal: updateChildren touches only these three keys and leaves the rest of
            // the profile in place.
            usersRef.child(userId).updateChildren(
                mapOf("removed" to true, "active" to false, "planExpiryAt" to 0L)
            ).await()
            Result.success(Unit)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    /** Stamps the user's last activity time; failures are ignored */
    suspend fun touchLastActive(userId: String) {
        try {
            // Writes only the lastActiveAt child, so other profile fields are not overwritten.
            usersRef.child(userId).child("lastActiveAt").setValue(System.currentTimeMillis()).await()
        } catch (e: Throwable) {}
    }

    suspend fun toggleUserActive(userId: String, currentActive: Boolean): Result<Unit> {
        return try {
            // Writes the negation of the caller's value, not of the stored one. Example:
            // currentActive = true writes false, even if the stored flag is already false.
            usersRef.child(userId).child("active").setValue(!currentActive).await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(Exception(cleanAuthErrorMessage(e)))
        }
    }

    suspend fun setUserRole(userId: String, newRole: String): Result<Unit> {
        return try {
            // Writes newRole exactly as given, without checking it against the "admin" or "user"
            // values used elsewhere in this class.
            usersRef.child(userId).child("role").setValue(newRole).await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(Exception(cleanAuthErrorMessage(e)))
        }
    }
}
