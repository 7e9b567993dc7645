/*
 * Implements many unrelated callback and factory interfaces in one class, where each instance
 * serves one role chosen by its constructor through the kind and value fields. Each method casts
 * value to the type its own role needs, so calling a method meant for another role fails with a
 * ClassCastException. Roles include a single-segment index, a key digest updater over an
 * eight-byte buffer, an ID3 tag scanner over a scratch reader, a compare-and-set state holder, a
 * header builder, an encrypted entry store, and a one-way billing request sender. The companion
 * object holds stateless duration and byte-size parsers plus a lazily started background handler.
 */
package app.util

import android.content.ContentResolver
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Parcel
import android.util.Log
import androidx.profileinstaller.ProfileInstallReceiver
import audio.AudioRenderer
import audio.DispatchTask
import billing.BillingClientHolder
import codecs.JsonCodec
import collect.Checks
import collect.ListMap
import collect.SizedValueList
import com.google.android.gms.tasks.Task
import com.ironsource.adqualitysdk.sdk.StringFog
import components.ComponentFactory
import crypto.EngineSource
import dash.SegmentLocation
import engine.JobFactoryArgs
import engines.EngineType
import errors.UnexpectedStateException
import executors.TaskExecutor
import extractor.ExtractorSource
import extractor.FrameHeaders
import flow.ObservableValue
import flow.ObservableValues
import futures.AbstractResult
import futures.Failure
import headers.HeaderBuilder
import id3.TagDecoder
import io.flutter.plugin.common.MethodChannel
import io.sentry.IVersionDetector
import io.sentry.SentryIntegrationPackageStorage
import io.sentry.SentryOptions
import java.io.EOFException
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.ArrayList
import java.util.Enumeration
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.jar.Attributes
import java.util.jar.Manifest
import javax.crypto.NoSuchPaddingException
import jobs.PooledJob
import jobs.JobListener
import listeners.StateListener
import loaders.StreamFetcherFactory
import loaders.FetcherFactory
import loaders.FetcherRegistry
import loaders.ModelFetcher
import loaders.ResourceFetcher
import loaders.UriFetcher
import media.MediaConstants
import media.TagMetadata
import mediautil.ByteReader
import mediautil.Logger
import messaging.Messenger
import navigation.NavigationHandler
import net.HeaderNames
import options.KeyUpdater
import playback.PlaybackDelegate
import playback.PlaybackSession
import pools.ObjectPool
import profiling.InstallObserver
import providers.InstanceProvider
import remote.RemoteCall
import requests.ParcelableRequest
import segments.SegmentIndex
import state.FinalState
import state.IdleState
import state.PendingState
import state.ProgressState
import state.State
import tasks.CompletionListener
import tasks.TaskResult
import work.ResultFuture

class ObjectWrapper :
	InstallObserver,
	InstanceProvider,
	StateListener,
	SegmentIndex,
	FetcherFactory,
	StreamFetcherFactory,
	ResponseHandler,
	KeyUpdater,
	EngineSource,
	RemoteCall,
	CompletionListener,
	IVersionDetector {

	/**
	 * Role object whose type is set by the constructor and assumed by each method's cast.
	 */
	@JvmField
	var value: Any? = null

	/**
	 * With the other segment-index methods, describes one segment numbered 0 that starts at time
	 * 0, lasts the whole period and is located by value.
	 */
	override fun getTimeUs(segmentNum: Long): Long {
		return 0
	}

	/**
	 * Writes the interface token, then 0 for no request or 1 followed by the request's fields, and
	 * sends it one-way with code 1 so no reply parcel is needed.
	 */
	override fun accept(client: Any?, completion: Any?) {
		val taskResult = completion as TaskResult
		val service: com.google.android.gms.internal.play_billing.f_2 =
			(client as BillingClientHolder).getService()
		val request = value as ParcelableRequest?
		val data = Parcel.obtain()
		data.writeInterfaceToken(service.g)
		if (request == null) {
			data.writeInt(0)
		} else {
			data.writeInt(1)
			request.writeToParcel(data, 0)
		}
		try {
			// One-way call without a reply parcel.
			service.f.transact(1, data, null, IBinder.FLAG_ONEWAY)
		} finally {
			// Recycled in finally so the parcel is returned even when transact throws.
			data.recycle()
		}
		// Completion is reported only after the transact returns without throwing.
		taskResult.setResult(null)
	}

	/**
	 * Creates the shared reader object once with a double check under a static lock, then scans
	 * class-path manifests at most once before checking versions.
	 */
	override fun checkForMixedVersions(): Boolean {
		if (io.sentry.internal.a_2.c == null) {
			val staticLock = io.sentry.internal.a_2.d
			staticLock.acquire()
			try {
				if (io.sentry.internal.a_2.c == null) {
					io.sentry.internal.a_2.c = io.sentry.internal.a_2()
				}
			} catch (e: Throwable) {
				try {
					staticLock.close()
				} catch (e1: Throwable) {
					e.addSuppressed(e1)
				}
				throw e
			}
			staticLock.close()
		}
		val reader = io.sentry.internal.a_2.c
		// The scan runs only while this boolean is false, and it is checked again after taking the
		// lock so one thread scans.
		if (!reader.a) {
			try {
				val lock = reader.b
				lock.acquire()
				try {
					if (!reader.a) {
						// Registers Sentry and OpenTelemetry packages found in the manifests on the class path.
						val resources: Enumeration<URL> = ClassLoader.getSystemClassLoader()
							.getResources("META-INF/MANIFEST.MF")
						while (resources.hasMoreElements()) {
							try {
								// Each manifest is parsed alone, and an exception from one is
								// dropped so the rest are still read.
								val mainAttributes: Attributes? = resources.nextElement().openStream().use { Manifest(it) }
									.mainAttributes
								if (mainAttributes != null) {
									val sdkName = mainAttributes.getValue("Sentry-Opentelemetry-SDK-Name")
									val version = mainAttributes.getValue("Implementation-Version")
									val sentrySdkName = mainAttributes.getValue("Sentry-SDK-Name")
									val packageName = mainAttributes.getValue("Sentry-SDK-Package-Name")
									// OpenTelemetry packages are recorded only when both the SDK
									// name and Implementation-Version are present.
									if (sdkName != null && version != null) {
										val otelVersion = mainAttributes.getValue("Sentry-Opentelemetry-Version-Name")
										if (otelVersion != null) {
											SentryIntegrationPackageStorage.getInstance()
												.addPackage("maven:io.opentelemetry:opentelemetry-sdk", otelVersion)
											SentryIntegrationPackageStorage.getInstance().addIntegration("OpenTelemetry")
										}
										val agentVersion =
											mainAttributes.getValue("Sentry-Opentelemetry-Javaagent-Version-Name")
										if (agentVersion != null) {
											SentryIntegrationPackageStorage.getInstance()
												.addPackage(
													"maven:io.opentelemetry.javaagent:opentelemetry-javaagent",
													agentVersion
												)
											SentryIntegrationPackageStorage.getInstance()
												.addIntegration("OpenTelemetry-Agent")
										}
										if (sdkName == "sentry.java.opentelemetry.agentless") {
											SentryIntegrationPackageStorage.getInstance()
												.addIntegration("OpenTelemetry-Agentless")
										}
										if (sdkName == "sentry.java.opentelemetry.agentless-spring") {
											SentryIntegrationPackageStorage.getInstance()
												.addIntegration("OpenTelemetry-Agentless-Spring")
										}
									}
									// Core packages are recorded only for SDK names starting with
									// "sentry.java" that also give a package name and version.
									if (sentrySdkName != null && version != null && packageName != null
										&& sentrySdkName.startsWith("sentry.java")
									) {
										SentryIntegrationPackageStorage.getInstance().addPackage(packageName, version)
									}
								}
							} catch (e: Exception) {
							}
						}
					}
				} catch (e: Throwable) {
					try {
						lock.close()
					} catch (e1: Throwable) {
						e.addSuppressed(e1)
					}
					throw e
				}
				lock.close()
			} catch (e: IOException) {
			} finally {
				// Set in finally, so even an IOException from listing resources stops later calls
				// from scanning again.
				reader.a = true
			}
		}
		return SentryIntegrationPackageStorage.getInstance()
			.checkForMixedVersions((value as SentryOptions).getFatalLogger())
	}

	/**
	 * Builds a pooled job from the executors, the two listeners and the pool held by the factory
	 * arguments.
	 */
	override fun create(): Any {
		val wrapper = value as JobFactoryArgs
		return PooledJob(
			(wrapper.diskCacheExecutor as TaskExecutor),
			(wrapper.sourceExecutor as TaskExecutor),
			(wrapper.unlimitedExecutor as TaskExecutor),
			(wrapper.animationExecutor as TaskExecutor),
			(wrapper.jobListener as JobListener),
			(wrapper.resourceListener as JobListener),
			(wrapper.pool as ObjectPool)
		)
	}

	override fun getDurationUs(segmentNum: Long, periodDurationUs: Long): Long {
		return periodDurationUs
	}

	/**
	 * Feeds the key bytes, then the version as eight big-endian bytes; version 1 adds seven zero
	 * bytes and then 1.
	 */
	override fun update(keyBytes: ByteArray, option: Any?, digest: MessageDigest) {
		val version = option as Long
		digest.update(keyBytes)
		// The buffer is shared by every call on this instance, so it is locked and rewound to 0
		// before each putLong.
		synchronized(value as ByteBuffer) {
			(value as ByteBuffer).position(0)
			digest.update((value as ByteBuffer).putLong(version).array())
		}
	}

	/**
	 * Only a ResultValue or EmptyValue is returned; any other result is reported through fail and
	 * the call throws.
	 */
	override fun handle(list: ArrayList<*>): Any {
		val result = (value as ResponseParser).parse(list)
		if (result is ResultValue || result is EmptyValue) {
			return result
		}
		(value as ResponseParser).fail(StringFog.decrypt("", "") + result)
		throw NullPointerException()
	}

	override fun getSegmentNum(timeUs: Long, periodDurationUs: Long): Long {
		return 0
	}

	override fun getNextSegmentAvailableTimeUs(periodDurationUs: Long, nowUnixTimeUs: Long): Long {
		return -9223372036854775807L
	}

	override fun getSegmentUrl(segmentNum: Long): SegmentLocation {
		return value as SegmentLocation
	}

	override fun getAvailableSegmentCount(periodDurationUs: Long, nowUnixTimeUs: Long): Long {
		return 1
	}

	override fun onProfileCompressed() {
		Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
	}

	/**
	 * Codes 9 and any unknown code map to an empty message; only codes 6, 7 and 8 are logged as
	 * errors with data as the cause.
	 */
	override fun onResultReceived(code: Int, data: Any?) {
		val errorMessage: String = when (code) {
			1 -> {
				"RESULT_INSTALL_SUCCESS"
			}

			2 -> {
				"RESULT_ALREADY_INSTALLED"
			}

			3 -> {
				"RESULT_UNSUPPORTED_ART_VERSION"
			}

			4 -> {
				"RESULT_NOT_WRITABLE"
			}

			5 -> {
				"RESULT_DESIRED_FORMAT_UNSUPPORTED"
			}

			6 -> {
				"RESULT_BASELINE_PROFILE_NOT_FOUND"
			}

			7 -> {
				"RESULT_IO_EXCEPTION"
			}

			8 -> {
				"RESULT_PARSE_EXCEPTION"
			}

			10 -> {
				"RESULT_INSTALL_SKIP_FILE_SUCCESS"
			}

			11 -> {
				"RESULT_DELETE_SKIP_FILE_SUCCESS"
			}

			else -> {
				""
			}
		}
		when (code) {
			6 -> {
				Log.e("ProfileInstaller", errorMessage, data as Throwable?)
			}

			7 -> {
				Log.e("ProfileInstaller", errorMessage, data as Throwable?)
			}

			8 -> {
				Log.e("ProfileInstaller", errorMessage, data as Throwable?)
			}

			else -> Log.d("ProfileInstaller", errorMessage)
		}
		(value as ProfileInstallReceiver).setResultCode(code)
	}

	/**
	 * Kind 11 reads resources through a loader taken from the registry; every other kind returns a
	 * fetcher that uses this instance as its stream fetcher factory.
	 */
	override fun createFetcher(registry: FetcherRegistry): ModelFetcher {
		return when (kind) {
			11 -> ResourceFetcher((value as Resources), registry.build(Uri::class.java, InputStream::class.java))
			else -> UriFetcher(this)
		}
	}

	/**
	 * Counts down whether the task succeeded or failed, so a waiting thread is always released.
	 */
	override fun onComplete(task: Task<*>) {
		(value as CountDownLatch).countDown()
	}

	override fun getFirstAvailableSegmentNum(periodDurationUs: Long, nowUnixTimeUs: Long): Long {
		return 0
	}

	override fun createStreamFetcher(uri: Uri): com.bumptech.glide.load.data.e_2 {
		return com.bumptech.glide.load.data.a_2((value as ContentResolver), uri, 1)
	}

	@Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
	override fun createEngine(algorithm: String): Any? {
		return (value as EngineType).getInstance(algorithm, null)
	}

	override fun isExplicit(): Boolean {
		return true
	}

	override fun getFirstSegmentNum(): Long {
		return 0
	}

	override fun getSegmentCount(periodDurationUs: Long): Long {
		return 1
	}

	fun getFactory(): ComponentFactory? {
		return null
	}

	fun getVersion(): Int {
		return 1
	}

	fun isSupported(str: String?): Boolean {
		return false
	}

	/**
	 * The error is always logged, but it reaches listeners only when the dispatcher has a handler.
	 */
	fun onAudioSinkError(e: Exception) {
		Logger.error("MediaCodecAudioRenderer", "Audio sink error", e)
		val dispatcher = (value as AudioRenderer).eventDispatcher
		val handler = dispatcher.handler
		if (handler != null) {
			handler.post(DispatchTask(dispatcher, e, 8))
		}
	}

	fun onFailure(e: Exception) {
		val future = value as ResultFuture
		// Compare-and-set from null means only the first completion is stored and signalled; a
		// later call on a finished future has no effect.
		if (AbstractResult.HELPER.casValue(future, null, Failure(e))) {
			AbstractResult.complete(future)
		}
	}

	fun onMetadataSeen(session: PlaybackSession) {}

	fun onRead(session: PlaybackSession) {}

	/**
	 * Peeks ID3 tags at the current position, sliding one byte at a time past data that is not a
	 * valid frame header, for at most [maxBytes] bytes. Returns the first decoded tag.
	 */
	fun readId3Metadata(input: ExtractorSource, predicate: io.sentry.android.core.O_2, maxBytes: Int): TagMetadata? {
		// Scratch holds a sliding ten-byte window: the first pass peeks ten bytes into positions 0
		// to 9, and each later pass adds one byte at index plus 9.
		val scratch = value as ByteReader
		var metadata: TagMetadata? = null
		var totalSize = 0

		while (true) {
			var searchedBytes = 0
			while (true) {
				// After ten slides the window would run past position 19, so the newest nine bytes
				// are copied back to the front; at searchedBytes 10 bytes 10 to 18 move to 0 to 8
				// and the new byte lands at 9.
				val index = searchedBytes % 10
				val size = index + 10
				if (index == 0 && searchedBytes != 0) {
					val data = scratch.data
					System.arraycopy(data, 10, data, 0, 9)
				}
				val length = if (searchedBytes == 0) 10 else 1
				try {
					input.peek(scratch.data, size - length, length)
				} catch (_: EOFException) {
					// At end of input the peek position is moved to just past the tags found so
					// far.
					input.resetPeek()
					input.skipPeek(totalSize)
					return metadata
				}
				scratch.setPosition(index)
				scratch.setLimit(size)
				if (scratch.bytesLeft() < 3) {
					throw IndexOutOfBoundsException("position=" + scratch.position + ", limit=" + scratch.limit)
				}
				val header = scratch.readUnsignedInt24()
				// Rewinds over the three bytes just read so both the tag check and the frame check
				// start at the window's start.
				scratch.position -= 3
				val start = scratch.position
				// When the window starts with the tag marker, skips six bytes to the four-byte
				// synchsafe size; bytes 00 00 02 01 give 2 * 128 + 1 = 257, so the whole tag is
				// 267 bytes.
				if (header == 0x494433) {
					scratch.skipBytes(6)
					val tagSize = scratch.readSynchSafeInt()
					val id3Length = tagSize + 10
					// Only the first tag is decoded; any tag that follows is just skipped in the
					// peek stream.
					if (metadata == null) {
						val id3Data = ByteArray(id3Length)
						System.arraycopy(scratch.data, start, id3Data, 0, 10)
						input.peek(id3Data, 10, tagSize)
						metadata = TagDecoder(predicate)
							.decode(id3Length, id3Data)
					} else {
						input.skipPeek(tagSize)
					}
					// Counts the slid bytes plus the tag, then restarts with a fresh window to
					// look for another tag right after.
					totalSize += searchedBytes + id3Length
					break
				}
				// A valid frame header ends the search, as does exceeding maxBytes of slides;
				// otherwise the window slides one byte.
				if (FrameHeaders.frameSize(scratch.readInt()) == -1) {
					if (searchedBytes == 0) {
						// Grows the buffer to 20 so later windows up to position 19 fit.
						scratch.ensureCapacity(20)
					}
					searchedBytes++
					if (searchedBytes <= maxBytes) {
						continue
					}
				}
				input.resetPeek()
				input.skipPeek(totalSize)
				return metadata
			}
		}
	}

	val delegate: PlaybackDelegate
		get() = value as PlaybackDelegate

	fun getCurrentState(): State {
		return (value as ObservableValue).getValue() as State
	}

	fun getUuid(): UUID {
		return MediaConstants.DEFAULT_UUID
	}

	companion object {
		@JvmField
		var handler: Handler? = null

		@JvmStatic
		fun parseDuration(durationString: String): Double? {
			// Returns milliseconds; "ns" and "ms" are tested before "s" because they also end in
			// s, so "1.5s" gives 1500.0 and "250us" gives 0.25.
			val trimmedString = durationString.trim { it <= ' ' }

			return try {
				when {
					// A bare "0" is the only unitless value accepted; any other number without a
					// unit gives null, as does non-numeric text.
					trimmedString == "0" -> 0.0
					trimmedString.endsWith("ns") -> {
						val value = trimmedString.substring(0, trimmedString.length - 2).toDouble()
						value / 1_000_000.0
					}

					trimmedString.endsWith("us") -> {
						val value = trimmedString.substring(0, trimmedString.length - 2).toDouble()
						value / 1000.0
					}

					trimmedString.endsWith("ms") -> {
						val value = trimmedString.substring(0, trimmedString.length - 2).toDouble()
						value
					}

					trimmedString.endsWith("s") -> {
						val value = trimmedString.substring(0, trimmedString.length - 1).toDouble()
						value * 1000
					}

					else -> null
				}
			} catch (_: NumberFormatException) {
				null
			}
		}

		@JvmStatic
		fun parseByteSize(byteSizeString: String): Long? {
			val trimmedString = byteSizeString.trim { it <= ' ' }

			return try {
				when {
					trimmedString.endsWith("GB") -> {
						val value = trimmedString.substring(0, trimmedString.length - 2).toLong()
						value * 1024 * 1024 * 1024
					}

					trimmedString.endsWith("MB") -> {
						val value = trimmedString.substring(0, trimmedString.length - 2).toLong()
						value * 1024 * 1024
					}

					trimmedString.endsWith("KB") -> {
						val value = trimmedString.substring(0, trimmedString.length - 2).toLong()
						value * 1024
					}

					trimmedString.endsWith("B") -> {
						val value = trimmedString.substring(0, trimmedString.length - 1).toLong()
						value
					}

					else -> null
				}
			} catch (_: NumberFormatException) {
				null
			}
		}

		@JvmStatic
		val sharedHandler: Handler
			get() {
				// Starts one background handler thread on first use and reuses it for every later
				// caller.
				synchronized(ObjectWrapper::class.java) {
					if (handler == null) {
						val handlerThread = HandlerThread(StringFog.decrypt("", ""))
						handlerThread.start()
						handler = Handler(handlerThread.looper)
					}
					return handler!!
				}
			}
	}

	val protocolData: io.sentry.protocol.c_2
		get() {
			// Fills value on first read only, so later reads return the same object.
			if (value == null) {
				value = io.sentry.protocol.c_2()
			}
			return (value as io.sentry.protocol.c_2)
		}

	fun deleteEntry(key: String?) {
		val wrapper = value as io.sentry.internal.debugmeta.b_2
		try {
			val store = wrapper.s as EntryStore
			// Deletion runs under the store's lock, and any failure is dropped.
			synchronized(store) {
				store.database.delete(EntryStore.TABLE_NAME, StringFog.decrypt("", ""), arrayOf(key))
			}
		} catch (t: Throwable) {
		}
	}

	fun readEntry(key: String?): String? {
		val wrapper = value as io.sentry.internal.debugmeta.b_2
		val content = try {
			(wrapper.s as EntryStore).read(key)
		} catch (t: Throwable) {
			return null
		}
		// Null or empty content is returned as is without decrypting.
		if (content == null || content.isEmpty()) {
			return content
		}

		try {
			return (wrapper.r as EntryCipher).decrypt(content)
		} catch (_: CipherException) {
			return ""
		} catch (t: Throwable) {
		}
		return null
	}

	fun writeEntry(key: String?, entry: String?) {
		val wrapper = value as io.sentry.internal.debugmeta.b_2
		// Encrypts before writing; any failure in either step is dropped and nothing is reported.
		try {
			(wrapper.s as EntryStore).write(key, (wrapper.r as EntryCipher).encrypt(entry))
		} catch (t: Throwable) {
		}
	}

	@JvmField
	var kind: Int = 0

	/**
	 * Sets only kind, leaving value null.
	 */
	constructor(kind: Int, flag: Boolean) {
		this.kind = kind
	}

	constructor(
		value: Any?,
		kind: Int,
	) {
		this.kind = kind
		this.value = value
	}

	constructor(kind: Int) {
		this.kind = kind
		// Kind 16 allocates Long.SIZE / Byte.SIZE = 64 / 8 = 8 bytes for update, 22 a ten-byte
		// scratch reader for readId3Metadata, 23 a holder starting in the idle state, and every
		// other kind a header builder.
		value = when (kind) {
			16 -> {
				ByteBuffer.allocate(java.lang.Long.SIZE / java.lang.Byte.SIZE)
			}

			22 -> {
				ByteReader(10)
			}

			23 -> {
				ObservableValues.create(IdleState.INSTANCE)
			}

			else -> {
				HeaderBuilder(3, false)
			}
		}
	}

	constructor(context: Context?, storeName: String?, keyAlias: String?) {
		kind = 0
		value = io.sentry.internal.debugmeta.b_2(context, storeName, keyAlias)
	}

	/**
	 * The navigation handler is attached to the channel, which becomes value.
	 */
	constructor(messenger: Messenger?) {
		kind = 26
		val navigationHandler = NavigationHandler()
		val channel = MethodChannel(messenger, "flutter/navigation", JsonCodec.INSTANCE, null)
		value = channel
		channel.setMethodCallHandler(navigationHandler)
	}

	/**
	 * Delegates to kind 10, which gives a header builder, and adds Session only when one is given.
	 */
	constructor(userAgent: String, sequence: Int, session: String?) : this(10) {
		addHeader("User-Agent", userAgent)
		addHeader("CSeq", sequence.toString())
		if (session != null) {
			addHeader("Session", session)
		}
	}

	/**
	 * Atomically replaces the state with [newState] unless the current state is final or is a
	 * progress state whose priority is not lower than that of [newState].
	 */
	fun updateState(newState: State) {
		val holder = value as ObservableValue
		var current: Any?
		var next: State
		// Retries when another thread changed the state between read and set; when no replace is
		// due the current value is written back, which ends the loop.
		do {
			current = holder.getValue()
			next = current as State
			val replace = when {
				next is PendingState || next == IdleState.INSTANCE -> true
				next !is ProgressState -> if (next is FinalState) false else throw UnexpectedStateException()
				else -> newState.priority > next.priority
			}
			if (replace) {
				next = newState
			}
		} while (!holder.compareAndSet(current, next))
	}

	fun addHeader(rawName: String, rawValue: String) {
		val builder = value as HeaderBuilder
		// Names are trimmed and canonicalized, so differently spelled names for the same header
		// share one list.
		val name = HeaderNames.canonical(rawName.trim { it <= ' ' })
		val headerValue = rawValue.trim { it <= ' ' }
		Checks.checkEntryNotNull(name, headerValue)
		var map = builder.map as ListMap?
		if (map == null) {
			map = ListMap.create()
			builder.map = map
		}
		var values = map.get(name)
		if (values == null) {
			Checks.checkNonNegative(4, "expectedSize")
			values = SizedValueList(4)
			var target = builder.map as ListMap?
			if (target == null) {
				target = ListMap.create()
				builder.map = target
			}
			target.put(name, values)
		}
		// Repeated names append, keeping every value in insertion order.
		values.add(headerValue)
	}

	fun addHeaders(headers: List<String>) {
		for (lineString in headers) {
			// Splits only at the first colon and drops one following space, so "Transport: a:b"
			// keeps "a:b" as the value; lines without a colon are skipped.
			val pair = lineString.split(":\\s?".toRegex(), 2)
			if (pair.size == 2) {
				this.addHeader(pair[0], pair[1])
			}
		}
	}
}
