/*
 * Runs one piece of deferred work that is chosen by an integer selector and applied to three
 * untyped captured slots, so a single Runnable type can be posted to handlers, executors or
 * channels on behalf of many unrelated callers. On run(), the branch for taskId casts target,
 * value and argument to the types it expects and then works only through those objects and the
 * shared state they reach. The creator must pair each taskId with slots of the right types,
 * because a mismatch throws ClassCastException at the first cast of that branch. Every selector
 * outside 0 to 18 falls through to the final branch.
 */
package app.dispatch

import analytics.Tag
import android.content.Intent
import android.media.AudioTrack
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView
import audio.DispatchTask
import audio.ReleaseListener
import callbacks.Completion
import collect.FixedList
import collect.ListBuilder
import com.google.crypto.tink.internal.p_2
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds
import com.unity3d.services.core.properties.SdkProperties
import emoji.EmojiConfigFactory
import errors.ErrorReporter
import fontloader.FontConfig
import fontloader.LoadCallback
import fragment.TransitionEffect
import io.sentry.ndk.NativeScope
import java.io.BufferedWriter
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStreamWriter
import java.util.concurrent.ThreadPoolExecutor
import logging.LogHelper
import observers.ViewListeners
import org.apache.tika.metadata.Metadata
import org.apache.tika.parser.external.ExternalParser
import overlay.OverlayController
import player.PlayerController
import plugin.IntentHandler
import plugin.MessageChannel
import push.ActiveSession
import push.PushRegistrar
import push.PushSubscription
import push.SubscriptionFormat
import rtsp.SetupCallback
import rtsp.StreamWriter
import rtsp.TrackResponse
import scheduling.EventScheduler
import scheduling.SchedulingTask
import services.ServiceCall
import sink.TrackReleaser
import source.PeriodId
import tasks.TaskResult
import transport.FontLoadRequest
import transport.TransportEvent
import transport.TransportTarget
import viewutil.ViewState

/**
 * Runs one of several deferred tasks, chosen by [taskId], on the captured arguments.
 */
class DispatchRunnable(val target: Any?, val value: Any?, val argument: Any?, val taskId: Int) : Runnable {

    /**
     * Always selects branch 6 and puts the event in the argument slot; the tag parameter is
     * accepted but never stored.
     */
    constructor(scheduler: EventScheduler, transportTarget: TransportTarget, tag: Tag, event: TransportEvent) :
        this(scheduler, transportTarget, event, 6)

    /**
     * Reads the selector once per run. Each branch is independent and keeps no state inside this
     * object between runs.
     */
    override fun run() {
        when (taskId) {
            0 -> {
                val client = target as WebViewClientImpl
                val webView = value as WebView
                val clientCertRequest = argument as ClientCertRequest
                val callback = ReplyCallback(2)
                val registrar = client.api.registrar
                // The message is only sent while the client is still registered in the instance
                // registry. Otherwise the error is reported, and the reply callback built above is
                // never handed to anything.
                if (registrar.instanceRegistry.contains(client)) {
                    val messenger = registrar.messenger
                    val codec = registrar.codec()
                    val channel = MessageChannel(
                        messenger,
                        "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest",
                        codec,
                        null
                    )
                    // The list order of client, view and request is the order the channel codec
                    // encodes for this message. Adapter variant 0 here and variant 1 in the next
                    // branch tell the two replies apart.
                    channel.send(listOf(client, webView, clientCertRequest), ReplyAdapter(callback, 0))
                } else {
                    ErrorReporter.report("missing-instance-error", "Callback to `WebViewClient.onReceivedClientCertRequest` failed because native instance was not in the instance manager.", "")
                }
            }

            1 -> {
                val client = target as WebViewClientImpl
                val webView = value as WebView
                val request = argument as WebResourceRequest

                val callback = ReplyCallback(2)
                val registrar = client.api.registrar
                // Uses the same registry check as branch 0, so a client that is no longer
                // registered produces a reported error instead of a message.
                if (registrar.instanceRegistry.contains(client)) {
                    val messenger = registrar.messenger
                    val codec = registrar.codec()
                    val channel = MessageChannel(
                        messenger,
                        "dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading",
                        codec,
                        null
                    )
                    channel.send(listOf(client, webView, request), ReplyAdapter(callback, 1))
                } else {
                    ErrorReporter.report("missing-instance-error", "Callback to `WebViewClient.requestLoading` failed because native instance was not in the instance manager.", "")
                }
            }


            2 -> {
                val controller = target as PlayerController
                val builder = value as ListBuilder
                val readingPeriod = argument as PeriodId?
                val hub = controller.analytics
                val queue = builder.build()
                val tracker = hub.queueTracker
                val player = hub.player

                // The tracker always receives the new queue, even when the queue is empty.
                tracker.r = FixedList.copyOf(queue)

                // On an empty queue the previous values are left as they were. On a non-empty
                // queue the reading period must be non-null, or the !! throws
                // NullPointerException.
                if (!queue.isEmpty()) {
                    tracker.u = queue.get(0) as PeriodId
                    tracker.v = readingPeriod!!
                }
                // This value is computed only while it is still null, so later runs keep the first
                // result.
                if (tracker.t == null) {
                    tracker.t = p_2.q(player, tracker.r, tracker.u, tracker.q)
                }
                // Runs on every pass with the player's current timeline, whichever of the steps
                // above took effect.
                tracker.z(player.currentTimeline())
            }

            3 -> {
                val audioTrack = target as AudioTrack
                val handler = value as Handler
                val listener = argument as ReleaseListener

                // The flush and release happen inside try, so the finally block runs even if
                // release throws.
                try {
                    audioTrack.flush()
                    audioTrack.release()
                } finally {
                    // The listener task is posted only while the handler's looper thread is still
                    // alive. If that thread has died, no release notification is delivered.
                    if (handler.looper.thread.isAlive) {
                        handler.post(DispatchTask(listener, 9))
                    }
                    // The pending counter is shared by every release, so it is decremented under
                    // the lock. For example, with two pending releases the count goes from 2 to 1
                    // and the executor stays up; the next release takes it from 1 to 0, shuts the
                    // executor down and clears it.
                    synchronized(TrackReleaser.lock) {
                        TrackReleaser.pendingCount--
                        if (TrackReleaser.pendingCount == 0) {
                            TrackReleaser.executor!!.shutdown()
                            TrackReleaser.executor = null
                        }
                    }
                }
            }

            4 -> {
                val callback = target as SetupCallback
                val sessionId = value as String?

                val response = argument as TrackResponse
                callback.owner.client.also { connection ->
                    val session = connection.session
                    // The session id is stored even when it is null.
                    connection.sessionId = sessionId
                    val track = response.trackInfo()
                    // The track map and the changed flag are updated only when the response
                    // carries track info, but setup always continues afterwards.
                    if (track != null) {
                        session.tracks.index.byId.put(response.trackId(), track)
                        session.tracksChanged = true
                    }
                    session.continueSetup()
                }
            }

            5 -> {
                val writer = target as StreamWriter
                val inputBytes = value as ByteArray
                try {
                    // Any exception from the write is caught and dropped, so a failed write leaves
                    // no trace here.
                    writer.output.write(inputBytes)
                } catch (ignored: Exception) {
                }
            }


            6 -> {
                val scheduler = target as EventScheduler
                val transportTarget = value as TransportTarget
                val backendName = transportTarget.backendName
                val event = argument as TransportEvent
                val logger = EventScheduler.LOGGER
                try {
                    // Backends are looked up by the target's name. An unknown name only logs a
                    // warning, and the event is discarded.
                    val backend = scheduler.backends.get(backendName)
                    if (backend == null) {
                        val message = "Transport backend '$backendName' is not registered"
                        logger.warning(message)
                    } else {
                        val decorated = backend.decorate(event)
                        // The backend decorates the event first. The decorated copy is then
                        // wrapped in scheduling task variant 0 and run through the scheduler's
                        // guard.
                        scheduler.guard.runGuarded(SchedulingTask(scheduler, transportTarget, decorated, 0))
                    }
                } catch (e: Exception) {
                    // Only the exception message is logged, and the event is not retried.
                    logger.warning("Error scheduling event " + e.message)
                }
            }

            7 -> {
                // The listener, placement and error pass through unchanged, and both placement and
                // error may be null.
                val listener = target as IUnityAdsShowListener
                val placement = value as String?
                val error = argument as Throwable?
                UnityAds.a(listener, placement, error)
            }

            8 -> {
                UnityAds.c(target as IUnityAdsLoadListener, value as String?, argument as Throwable?)
            }

            9 -> {
                SdkProperties.a(
                    target as IUnityAdsInitializationListener,
                    value as UnityAds.UnityAdsInitializationError,
                    argument as String?
                )
            }

            10 -> {
                // The target slot is unused here; only the bytes and the optional name are
                // forwarded.
                NativeScope.nativeAddAttachmentBytes(value as ByteArray, argument as String?)
            }

            11 -> {
                val overlayHolder = target as io.sentry.android.replay.screenshot.i_2
                val view = value as View
                val bitmapDrawable = overlayHolder.d
                // Adding a drawable to a view overlay sets its callback, so this check stops
                // repeated runs from adding the same drawable twice.
                if (bitmapDrawable.callback == null) {
                    view.overlay.add(bitmapDrawable)
                }
                bitmapDrawable.c = argument
                // The drawable is invalidated and the view is then redrawn through postInvalidate,
                // which can be called off the UI thread.
                bitmapDrawable.invalidateSelf()
                view.postInvalidate()
            }

            12 -> {
                val request = target as FontLoadRequest
                val callback = value as android.support.v4.media.session.b_2

                val threadPoolExecutor = argument as ThreadPoolExecutor

                try {
                    // A null config is turned into an exception, so it reaches the same catch
                    // block as a real failure.
                    val config: FontConfig? = EmojiConfigFactory.create(request.context)
                    if (config != null) {
                        val loader = config.loader
                        synchronized(loader.lock) {
                            // The executor is swapped under the loader's own lock, so the load
                            // that starts next uses this pool.
                            loader.executor = threadPoolExecutor
                        }
                        config.loader.load(LoadCallback(callback, threadPoolExecutor))
                    } else {
                        throw RuntimeException("EmojiCompat font provider not available on this device.")
                    }
                } catch (error: Throwable) {
                    // On any failure the callback receives the error and the pool is shut down. On
                    // success the pool is left running.
                    callback.a0(error)
                    threadPoolExecutor.shutdown()
                }
            }

            13 -> {
                ExternalParser.c(target as ExternalParser, value as InputStream, argument as Metadata)
            }

            14 -> {
                val viewGroup = target as ViewGroup
                val view = value as View
                val effect = argument as TransitionEffect

                // The view transition is ended before the effect is marked complete.
                viewGroup.endViewTransition(view)
                effect.info.operation.completeEffect(effect)
            }

            15 -> {
                val controller = target as OverlayController
                val session = value as ActiveSession?
                val tag = argument as String

                // Every path clears focus if the controller holds it; only one path also closes
                // the controller. For example, when the controller is visible and the session is
                // open and accepts the tag, focus is dropped and close(false) runs. When the
                // controller is hidden, the session is closed or the tag is refused, focus is only
                // dropped.
                if (!controller.isVisible()) {
                    if (controller.hasFocus) {
                        controller.updateFocus(false)
                    }
                } else if ((session != null) && session.isOpen) {
                    if (session.accepts(tag)) {
                        if (controller.hasFocus) {
                            controller.updateFocus(false)
                        }
                        controller.close(false)
                    } else {
                        if (controller.hasFocus) {
                            controller.updateFocus(false)
                        }
                    }
                } else if (controller.hasFocus) {
                        controller.updateFocus(false)
                }

            }

            16 -> {
                val view = target as View
                val listeners = value as ViewListeners
                val controller = argument as OverlayController

                // Listeners are removed only from an attached view. On a detached view nothing is
                // removed.
                if (ViewState.isAttached(view)) {
                    try {
                        // The tree observer may be null, and the layout listener is optional, so
                        // each removal is skipped when its piece is missing.
                        view.viewTreeObserver?.removeOnDrawListener(listeners.drawListener)
                        listeners.layoutListener?.let { onGlobalLayoutListener ->
                            view.viewTreeObserver?.removeOnGlobalLayoutListener(onGlobalLayoutListener)
                        }
                    } catch (error: Throwable) {
                        // A removal failure is logged through the host's logger and not rethrown.
                        LogHelper.logError(
                            "Removing the viewTreeObserver failed: ",
                            error,
                            '.',
                            controller.host.logger
                        )
                    }
                }

            }

            17 -> {
                val registrar = target as PushRegistrar
                @Suppress("UNCHECKED_CAST")
                val appIds = value as Set<Any?>
                val onDone = argument as Completion
                try {
                    val subscription = registrar.currentSubscription()
                    // Nothing happens unless a current subscription exists and its app id is in
                    // the given set.
                    if ((subscription != null) && appIds.contains(subscription.appId())) {
                        val subscriptionToken = subscription.token()
                        // A copy with the token cleared replaces the persisted subscription in
                        // memory and, when a file is configured, on disk.
                        if (subscriptionToken != null) {
                            // Persist a copy of the subscription without its token.
                            val cleared = PushSubscription.copy(subscription, null)
                            registrar.persistedSubscription = cleared
                            val fileRef = registrar.subscriptionFile.value
                            if (fileRef != null) {
                                try {
                                    // The parent directories are created first, so the first write
                                    // to a new path does not fail.
                                    fileRef.parentFile?.mkdirs()
                                    // use closes only the file stream and not the buffered writer,
                                    // so the explicit flush is what pushes the buffered JSON to
                                    // the file.
                                    FileOutputStream(fileRef).use { fileOutputStream ->
                                        val codec = registrar.host.jsonCodec()
                                        val writer = BufferedWriter(
                                            OutputStreamWriter(
                                                fileOutputStream,
                                                Charsets.UTF_8
                                            ), DEFAULT_BUFFER_SIZE
                                        )
                                        codec.json.write(cleared, SubscriptionFormat().serializer, writer)
                                        writer.flush()
                                    }
                                }
                                catch (error: Throwable) {
                                    // A write failure is logged and does not stop the
                                    // re-registration below.
                                    registrar.host.logger.log("Failed to persist push subscription: $error.")
                                }
                            }
                        }
                        // The attempt count, next-attempt time and pending flag are reset, so
                        // register(true) starts from a fresh retry state.
                        registrar.attempts = 0
                        registrar.nextAttemptAt = 0L
                        registrar.retryPending = false
                        registrar.host.logger.log("Push app_id " + subscription.appId() + " became registerable; re-registering.")
                        registrar.register(true)
                    }
                } finally {
                    // The completion runs whether registration succeeds, is skipped or throws.
                    onDone.invoke()
                }
            }

            18 -> {
                val intentHandler = target as IntentHandler
                val intent = value as Intent
                val completion = argument as TaskResult

                try {
                    intentHandler.handle(intent)
                } finally {
                    // The result is completed with null even when handle throws; the exception
                    // still propagates afterwards.
                    completion.complete(null)
                }
            }

            else -> {
                // Any selector not matched above lands here, including negative numbers.
                val self = target as com.onesignal.core.internal.application.impl.a_2
                val runnable = value as Runnable
                val owner = argument as com.onesignal.core.internal.application.impl.a_2
                self.a(ServiceCall(self, runnable, owner))
            }
        }
    }
}
