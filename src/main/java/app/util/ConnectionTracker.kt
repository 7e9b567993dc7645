/*
 * Holds several unrelated roles in one class, with each constructor deciding what the shared
 * untyped fields hold and each method casting them back to the types its role needs. In the
 * messaging role, initAutoInit must run before the flag is read: it loads the flag from
 * preferences or the manifest and subscribes a listener to the event bus when neither sets it. In
 * the exchange role, complete and readResponseHeaders route IO failures through trackFailure,
 * which updates the pooled connection's counters under that connection's lock. A map plus
 * main-thread handler serves as the lazily created shared instance.
 */
package app.util

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import autoinit.AutoInitListener
import calls.NetworkCall
import calls.PooledConnection
import com.google.firebase.messaging.FirebaseMessaging
import datacollection.CollectionConfig
import events.EventBus
import http.ResponseBuilder
import http.StreamCodec
import http2.ConnectionShutdownError
import http2.StreamResetError
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import net.RouteFinder
import org.json.JSONObject
import settings.BufferSettings

class ConnectionTracker {

	/**
	 * Exchange role: complete, readResponseHeaders and trackFailure cast store, callback and
	 * autoInitFlag to the call, route finder and codec given here, so they only work on instances
	 * built by this constructor.
	 */
	constructor(call: NetworkCall?, finder: RouteFinder, codec: StreamCodec) {
		store = call
		callback = finder
		autoInitFlag = codec
		messaging = codec.getConnection()
	}

	@JvmField
	var callback: Any? = null

	@JvmField
	var initialized: Boolean = false

	/**
	 * Kind 2 builds empty lists plus enabled buffer settings of 32768; any other kind builds the
	 * map and main-looper handler that getInstance and scheduleInit expect.
	 */
	constructor(kind: Int) {
		when (kind) {
			2 -> {
				val items = ArrayList<Any?>()
				val settings = BufferSettings()
				settings.enabled = true
				settings.size = 32_768
				val extraItems = ArrayList<Any?>()
				initialized = false
				store = items
				callback = settings
				autoInitFlag = extraItems
				messaging = ArrayList<Any?>()
			}

			else -> {
				store = HashMap<Any?, Any?>()
				callback = Handler(Looper.getMainLooper())
			}
		}
	}

	constructor(json: JSONObject?, tag: String?, source: SourceInfo?, context: Context?, enabled: Boolean) {
		this.store = json
		this.callback = tag
		this.autoInitFlag = source
		this.messaging = context
		this.initialized = enabled
	}

	@JvmField
	val store: Any?

	@JvmField
	var autoInitFlag: Any? = null

	@JvmField
	var messaging: Any? = null

	/**
	 * Messaging role: autoInitFlag stays null until initAutoInit reads it.
	 */
	constructor(
		messaging: FirebaseMessaging?,
		subscriber: EventBus?,
	) {
		this.messaging = messaging
		this.store = subscriber
	}

	companion object {
		@JvmField
		var instance: ConnectionTracker? = null

		/**
		 * Returns the shared instance, creating it on first use.
		 */
		@JvmStatic
		fun getInstance(): ConnectionTracker {
			// Locking on the class makes concurrent first calls create exactly one instance.
			synchronized(ConnectionTracker::class.java) {
				if (instance == null) {
					instance = ConnectionTracker(0)
				}
				return instance!!
			}
		}

		/**
		 * Runs the pending task once while the tracker holds entries.
		 */
		@JvmStatic
		fun scheduleInit(tracker: ConnectionTracker) {
			// The map is copied before the emptiness test; setting initialized before submitting
			// the task makes any later call do nothing.
			if (!tracker.initialized && !HashMap<Any?, Any?>(tracker.store as HashMap<*, *>).isEmpty()) {
				tracker.initialized = true
				TaskRunner.execute(TrackerTask(tracker))
			}
		}
	}

	/**
	 * Checks the auto-init state: the stored or manifest flag if present, otherwise the app's
	 * data-collection default.
	 */
	@get:Synchronized
	val isAutoInitEnabled: Boolean
		get() {
			// Loads the flag first, so a null here means neither preferences nor manifest set it
			// and the app-wide default, read under its own lock, decides.
			initAutoInit()
			val cached = autoInitFlag
			if (cached != null) {
				return cached as Boolean
			}
			val app = (messaging as FirebaseMessaging).firebaseApp
			app.checkNotDeleted()
			val config = app.configStorage.get() as CollectionConfig
			return synchronized(config) {
				config.defaultEnabled
			}
		}

	@Synchronized
	fun initAutoInit() {
		// Guards against subscribing a second listener on repeated calls.
		if (initialized) {
			return
		}
		// Attempt to read auto-init from storage or the manifest, in case it's set.
		autoInitFlag = readAutoInitFlag()
		// If it's not set, subscribe a listener.
		if (autoInitFlag == null) {
			val listener = AutoInitListener(this)
			// The listener is kept in callback while subscribed to the event bus in store.
			callback = listener
			(store as EventBus).subscribe(listener)
		}
		initialized = true
	}

	fun readAutoInitFlag(): Boolean? {
		val app = (messaging as FirebaseMessaging).firebaseApp
		app.checkNotDeleted()
		val context: Context = app.context
		val preference: SharedPreferences = context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE)
		// A stored preference wins over manifest metadata; the false default is never used because
		// contains is checked first.
		if (preference.contains("auto_init")) {
			return preference.getBoolean("auto_init", false)
		}
		try {
			val pm = context.packageManager
			if (pm != null) {
				val applicationInfo: ApplicationInfo? = pm.getApplicationInfo(
					context.packageName,
					PackageManager.GET_META_DATA
				)
				if (applicationInfo != null) {
					val bundle = applicationInfo.metaData
					if (bundle != null && bundle.containsKey("firebase_messaging_auto_init_enabled")) {
						return applicationInfo.metaData.getBoolean(
							"firebase_messaging_auto_init_enabled"
						)
					}
				}
			}
		} catch (e: PackageManager.NameNotFoundException) {
		}
		// Null means unset in both places, including when the package lookup fails.
		return null
	}

	fun complete(responseDone: Boolean, requestDone: Boolean, e: IOException?): IOException? {
		val call = store as NetworkCall
		if (e != null) {
			trackFailure(e)
		}
		// Failures are recorded before the call is told the message finished, so the connection's
		// counters are already updated.
		return call.messageDone(this, requestDone, responseDone, e)
	}

	fun readResponseHeaders(expectContinue: Boolean): ResponseBuilder? {
		try {
			val builder = (autoInitFlag as StreamCodec).readResponseHeaders(expectContinue)
			if (builder != null) {
				// Links the response builder back to this exchange.
				builder.exchange = this
			}
			return builder
		} catch (e: IOException) {
			// The failure is recorded, then rethrown unchanged to the caller.
			trackFailure(e)
			throw e
		}
	}

	fun trackFailure(e: IOException) {
		initialized = true
		(callback as RouteFinder).trackFailure(e)
		val connection = (autoInitFlag as StreamCodec).getConnection()
		val call = store as NetworkCall
		// The connection's counters are shared by every exchange on it, so all updates happen
		// under its lock.
		synchronized(connection) {
			if (e is StreamResetError) {
				// For code 8 only a repeat refusal bars the connection: the first makes
				// refusedStreamCount 1 with no change, the second makes it 2 and marks it.
				if (e.errorCode == 8) {
					if (++connection.refusedStreamCount > 1) {
						connection.noNewExchanges = true
						connection.routeFailureCount++
					}
				} else if (e.errorCode != 9 || !call.canceled) {
					connection.noNewExchanges = true
					connection.routeFailureCount++
				}
			} else if (connection.http2Connection == null || e is ConnectionShutdownError) {
				connection.noNewExchanges = true
				if (connection.successCount == 0) {
					PooledConnection.connectFailed(call.client, connection.route, e)
					connection.routeFailureCount++
				}
			}
		}
	}
}
