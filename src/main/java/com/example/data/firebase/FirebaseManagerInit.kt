/*
 * Delegates to FirebaseManager.seedInitialDataIfEmpty through a module-internal suspend function.
 */
package com.example.data.firebase

internal suspend fun seedFirebaseInitialData() {
    FirebaseManager.seedInitialDataIfEmpty()
}
