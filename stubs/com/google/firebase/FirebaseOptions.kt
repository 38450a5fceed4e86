// Stand-in for Firebase's FirebaseOptions (Firebase is not served): an opaque value that the
// default app carries and a secondary app is initialised with.
package com.google.firebase

class FirebaseOptions
