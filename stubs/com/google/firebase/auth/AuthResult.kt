// Stand-in for Firebase Auth's AuthResult (Firebase is not served): the signed-in user.
package com.google.firebase.auth

interface AuthResult {
    val user: FirebaseUser?
}
