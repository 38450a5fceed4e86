// Stand-in for Firebase Auth's FirebaseUser (Firebase is not served): an account of the
// in-memory account store.
package com.google.firebase.auth

class FirebaseUser internal constructor(val uid: String, val displayName: String?)
