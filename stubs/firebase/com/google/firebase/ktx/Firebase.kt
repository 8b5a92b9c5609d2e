// Stand-in for Firebase (com.google.firebase:firebase-*-ktx), a push service that is not served
// here. Only what the app calls: the Firebase entry point that its extensions hang on.
package com.google.firebase.ktx

object Firebase
