// Stand-in for Firebase's FirebaseApp (Firebase is not served): named app instances of this
// process. All of them share the one in-memory database and account store of the stand-in;
// resetStandIn() empties both between tests.
package com.google.firebase

import android.content.Context
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase

class FirebaseApp private constructor(val name: String, val options: FirebaseOptions) {

    companion object {
        private const val DEFAULT_APP_NAME = "[DEFAULT]"
        private val apps = LinkedHashMap<String, FirebaseApp>()

        fun getInstance(): FirebaseApp = synchronized(apps) {
            apps.getOrPut(DEFAULT_APP_NAME) { FirebaseApp(DEFAULT_APP_NAME, FirebaseOptions()) }
        }

        fun getApps(context: Context): List<FirebaseApp> = synchronized(apps) { apps.values.toList() }

        fun initializeApp(context: Context, options: FirebaseOptions, name: String): FirebaseApp =
            synchronized(apps) {
                check(name !in apps) { "FirebaseApp name $name already exists!" }
                FirebaseApp(name, options).also { apps[name] = it }
            }

        /** Empties the database, drops its listeners, forgets all accounts and signs every app out. */
        fun resetStandIn() {
            FirebaseDatabase.getInstance().reset()
            FirebaseAuth.reset()
        }
    }
}
