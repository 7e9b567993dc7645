// Stand-in for Firebase Cloud Messaging and its app (a cloud service): holds the app's context and data-collection setting.
package com.google.firebase.messaging

import android.content.Context
import datacollection.CollectionConfig
import java.util.function.Supplier

class FirebaseMessaging(val firebaseApp: FirebaseApp)

class FirebaseApp(val context: Context, val configStorage: Supplier<CollectionConfig>) {
    var deleted = false

    fun checkNotDeleted() = check(!deleted) { "FirebaseApp was deleted" }
}
