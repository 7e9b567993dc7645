/*
 * Bundles many unrelated callback implementations into one class: the `kind` chosen at
 * construction decides which behaviour an instance serves, and `target` holds that behaviour's
 * state. Every method casts `target` to the type it expects, so an instance must only receive the
 * calls that match the constructor that built it; any other call fails with a ClassCastException.
 * The behaviours include forwarding channel messages to a dispatcher, turning JSON into maps and
 * lists, storing notification messages in shared preferences, reading bytes from an InputStream
 * for header parsing, snapshotting threads, sending a one-way binder request, routing activity
 * results to fragments, and fitting a mode bar and status guard view to window insets.
 */
package app.bridge;

import viewinsets.InsetsBuilder;
import viewinsets.InsetsBuilderApi29;
import viewinsets.InsetsBuilderApi30;
import viewinsets.InsetsBuilderApi31;
import viewinsets.InsetsBuilderApi34;
import viewinsets.InsetsBuilderApi35;
import viewinsets.InsetsBuilderApi36;
import viewinsets.InsetsBuilderLegacy;
import viewinsets.InsetsCompat;

import adquality.ActivityCreatedTask;
import adquality.ActivityDestroyedTask;
import adquality.ActivityTracker;
import adquality.BackgroundRunner;
import adquality.PayloadReceiver;
import adquality.PayloadState;
import adquality.QualityLog;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ironsource.adqualitysdk.sdk.StringFog;

import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.NoSuchPaddingException;

import widgets.ViewMethods;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared implementation of several callbacks; {@code kind} selects the behaviour and {@code target} holds its state.
 */
public final class CompositeHandler implements loading.ErrorThrower, components.InstanceSource, registry.RegistryEntry, loaders.FetcherFactory, loaders.StreamFetcherFactory, PayloadReceiver, ActivityTracker, imageheaders.ByteReader, factories.ObjectFactory, messaging.Messenger, engines.EngineSource, remote.RemoteCall, viewinsets.InsetsListener, results.ResultCallback {

    public static CompositeHandler shared;
    public static CompositeHandler instance;


    /**
     * Lazily creates the single kind-28 instance on first call and returns the same object
     * afterwards. Kind 28 leaves `target` null, which is what lets getPreferences fill it with the
     * preferences store on first use.
     */
    public static CompositeHandler getInstance() {
        if (instance == null) {
            instance = new CompositeHandler(28);
        }

        return instance;
    }

    /**
     * Fixed for the object's lifetime; the constructor, createFetcher and toString branch on it,
     * while the other methods rely only on the type stored in `target`.
     */
    public final int kind;
    /**
     * Mutable because getPreferences assigns it lazily; every other path sets it once, in a
     * constructor.
     */
    public Object target;

    /**
     * Seeds `target` with a fresh default for the given kind: a two-slot scratch array for kind 4,
     * a map for 14, a counter for 17, and a plain Object for 19 and for any unlisted kind. Kind 28
     * returns without touching `target`, so it stays null.
     */
    public CompositeHandler(int kind) {
        this.kind = kind;
        switch (this.kind) {
            case 4:
                this.target = new int[2];
                return;
            case 13:
                this.target = new io.sentry.util.h_2(1);
                return;
            case 14:
                this.target = new HashMap();
                return;
            case 17:
                this.target = new AtomicInteger(0);
                return;
            case 19:
            default:
                this.target = new Object();
                return;
            case 23:
                this.target = new io.sentry.transport.n_2();
                return;
            case 28:
                return;
        }
    }

    @Override
    public void maybeThrowError() {
        // The loader's own pending error is raised first; the stored fatal error is thrown only if
        // the loader call returns normally.
        try {
            media.LoadingTask task = (media.LoadingTask) this.target;
            task.loader.maybeThrowError();
            IOException fatalError = task.fatalError;
            if (fatalError != null) {
                throw fatalError;
            }
        } catch (Throwable thrown) {
            // Passes the checked IOException through unchanged even though this method declares no
            // checked exceptions.
            throw rethrow(thrown);
        }
    }

    @Override
    public loaders.ModelFetcher createFetcher(loaders.FetcherRegistry fetcherRegistry) {
        // Kind 8 expects a Resources target and builds its fetcher from the registry's
        // Uri-to-AssetFileDescriptor loader; every other kind wraps this object in a UriFetcher.
        switch (this.kind) {
            case 8:
                return new loaders.ResourceFetcher((Resources) this.target, fetcherRegistry.build(Uri.class, AssetFileDescriptor.class));
            default:
                return new loaders.UriFetcher(this);
        }
    }

    public JSONObject viewBoundsToJson(View view) {
        // Kind 4's two-slot array is reused as the output buffer of getLocationOnScreen, so each
        // call overwrites it and the array is never allocated again.
        int[] location = (int[]) this.target;
        if (view == null) {
            // A null view yields an all-zero rectangle rather than an error.
            return layout.BoundsJson.create(0, 0, 0, 0);
        }
        int width = view.getWidth();
        int height = view.getHeight();
        view.getLocationOnScreen(location);
        // For example, a 100x50 view whose top-left corner is at screen position (10, 20) produces
        // create(10, 20, 100, 50).
        return layout.BoundsJson.create(location[0], location[1], width, height);
    }

    @Override
    public Object newSession() {
        // `target` holds a pair whose first element is the decoder config and whose second is the
        // buffer pool; every call builds a new session from them.
        holders.ValuePair pair = (holders.ValuePair) this.target;
        return new decoding.DecoderSession((decoding.DecoderConfig) pair.first, (imageheaders.BufferPool) pair.second);
    }

    public sessions.SessionResolver resolveEmpty(common.MediaEntry entry) {
        // Calling getClass on `properties` throws a NullPointerException when it is null.
        // Otherwise the same EMPTY resolver is returned for any entry.
        entry.properties.getClass();
        return sessions.SessionResolver.EMPTY;
    }

    @Override
    public io.sentry.util.h_2 makeBackgroundTaskQueue(messaging.QueueOptions options) {
        // The messaging methods below all delegate to the dispatcher held in `target`; the
        // overloads without a queue or callback pass null for that argument.
        return ((engine.MessageDispatcher) this.target).makeBackgroundTaskQueue(options);
    }

    @Override
    public void setMessageHandler(String channel, messaging.MessageHandler handler, io.sentry.util.h_2 queue) {
        ((engine.MessageDispatcher) this.target).setMessageHandler(channel, handler, queue);
    }

    @Override
    public void write(String channel, ByteBuffer message) {
        ((engine.MessageDispatcher) this.target).writeWithCallback(channel, message, null);
    }

    @Override
    public void setMessageHandler(String channel, messaging.MessageHandler handler) {
        ((engine.MessageDispatcher) this.target).setMessageHandler(channel, handler, null);
    }

    @Override
    public void writeWithCallback(String channel, ByteBuffer message, messaging.ReplyCallback callback) {
        ((engine.MessageDispatcher) this.target).writeWithCallback(channel, message, callback);
    }

    /**
     * Returns null, not an empty list, when the map is empty. If the calling thread is missing, it
     * is added with its current stack, so the caller's map is changed.
     */
    public ArrayList buildThreads(Map map, ArrayList threadIds, boolean ignoreCurrent, boolean attachStacktrace) {
        Thread currentThread = Thread.currentThread();
        if (map.isEmpty()) {
            return null;
        }
        ArrayList threads = new ArrayList();
        if (!map.containsKey(currentThread)) {
            map.put(currentThread, currentThread.getStackTrace());
        }
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            Thread thread = (Thread) entry.getKey();
            // A thread counts as current if it is the calling thread or its id is in `threadIds`,
            // and never when `ignoreCurrent` is set. For example, with threadIds [5] and
            // ignoreCurrent false, both the caller and thread 5 are marked current.
            boolean isCurrent = thread == currentThread && !ignoreCurrent
                    || threadIds != null && threadIds.contains(Long.valueOf(thread.getId())) && !ignoreCurrent;
            StackTraceElement[] stackTrace = (StackTraceElement[]) entry.getValue();
            io.sentry.protocol.SentryThread sentryThread = new io.sentry.protocol.SentryThread();
            sentryThread.setName(thread.getName());
            sentryThread.setPriority(thread.getPriority());
            sentryThread.setId(Long.valueOf(thread.getId()));
            sentryThread.setDaemon(Boolean.valueOf(thread.isDaemon()));
            sentryThread.setState(thread.getState().name());
            sentryThread.setCurrent(Boolean.valueOf(isCurrent));
            if (attachStacktrace) {
                // Frames come from the CompositeDelegate in `target`. A null or empty frame list
                // leaves the thread without a stacktrace instead of attaching an empty one.
                ArrayList frames = ((support.CompositeDelegate) this.target).getStackFrames(stackTrace, false);
                if (frames != null && !frames.isEmpty()) {
                    io.sentry.protocol.SentryStackTrace sentryStackTrace = new io.sentry.protocol.SentryStackTrace(frames);
                    sentryStackTrace.setSnapshot(Boolean.TRUE);
                    sentryThread.setStacktrace(sentryStackTrace);
                }
            }
            threads.add(sentryThread);
        }
        return threads;
    }

    public CompositeHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kind 20 keeps `target` null and registers a keyboard method handler, built around this
     * object, on the "flutter/keyboard" channel using the standard codec.
     */
    public CompositeHandler(messaging.Messenger messenger) {
        this.kind = 20;
        keyboard.KeyboardMethodHandler handler = new keyboard.KeyboardMethodHandler(this);
        new MethodChannel(messenger, "flutter/keyboard", messaging.MethodCodecs.STANDARD, null).setMethodCallHandler(handler);
    }

    public CompositeHandler(remote.UpdateCallback callback) {
        this.kind = 18;
        // Only a weak reference is held, so this object does not keep the callback reachable;
        // notifyCallback becomes a no-op once it is collected.
        this.target = new WeakReference(callback);
    }

    public CompositeHandler(TextView view) {
        this.kind = 26;
        this.target = new textviews.TextViewHelper(view);
    }

    @Override
    public void accept(Object client, Object completion) {
        try {
            tasks.TaskResult taskResult = (tasks.TaskResult) completion;
            com.google.android.gms.internal.play_billing.f_2 service = ((billing.BillingClientHolder) client).getService();
            requests.ParcelableRequest request = (requests.ParcelableRequest) this.target;
            // The parcel carries the interface token, then the int 1, then the request's own
            // fields, in exactly that order.
            Parcel parcel = Parcel.obtain();
            parcel.writeInterfaceToken(service.g);
            parcel.writeInt(1);
            request.writeToParcel(parcel, 0);
            try {
                // FLAG_ONEWAY makes the transaction return without waiting for a reply, which is
                // why no reply parcel is passed. The finally block recycles the request parcel
                // even if transact throws.
                service.f.transact(1, parcel, null, IBinder.FLAG_ONEWAY);
            } finally {
                parcel.recycle();
            }
            // The task completes with a null result only after the transaction was sent; any
            // failure is rethrown instead.
            taskResult.setResult(null);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Converts recursively: nested arrays become ArrayLists and nested objects become HashMaps,
     * while other values, including JSONObject.NULL, are stored as they are. For example,
     * {"a":[1,{"b":2}]} becomes {a=[1, {b=2}]}.
     */
    public static HashMap toMap(JSONObject object) throws JSONException {
        HashMap map = new HashMap();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.get(key);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    public static ArrayList toList(JSONArray array) throws JSONException {
        ArrayList list = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    /**
     * Deletes the stored message under `id`, then removes the id from the comma-terminated
     * "notification_ids" list. An empty list returns early, after the message itself has already
     * been removed.
     */
    public void removeNotification(String id) {
        getPreferences().edit().remove(id).apply();
        String string = getPreferences().getString("notification_ids", "");
        if (string.isEmpty()) {
            return;
        }
        // The lookbehind allows a match only at the start of the string or right after a comma,
        // and Pattern.quote makes the id match literally. For example, removing "12" from
        // "12,112,3," gives "112,3,": the "12," inside "112," is preceded by '1' and is kept. Only
        // an id followed by a comma is removed.
        getPreferences().edit().putString("notification_ids", string.replaceAll("(?<![^,])" + java.util.regex.Pattern.quote(id) + ",", "")).apply();
    }

    public SharedPreferences getPreferences() {
        if (this.target == null) {
            // Reached only when `target` is still null, as it is for kind 28. The store is opened
            // once and cached in `target` for later calls.
            this.target = appstate.AppContext.context.getSharedPreferences("io.flutter.plugins.firebase.messaging", Context.MODE_PRIVATE);
        }
        return (SharedPreferences) this.target;
    }

    public void notifyCallback() {
        remote.UpdateCallback callback = (remote.UpdateCallback) ((WeakReference) this.target).get();
        if (callback == null) {
            return;
        }
        callback.onUpdate();
    }

    /**
     * Returns {"message": {...stored fields..., "to": id}}, where "to" overwrites any stored key
     * of that name. Returns null when nothing is stored under the id or the stored string is not
     * valid JSON.
     */
    public HashMap getNotificationMessage(String id) {
        String string = getPreferences().getString(id, null);
        if (string == null) {
            return null;
        }
        try {
            HashMap map = new HashMap(1);
            HashMap message = toMap(new JSONObject(string));
            message.put("to", id);
            map.put("message", message);
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onActivityResult(Object result) {
        results.ActivityOutcome outcome = (results.ActivityOutcome) result;
        fragments.FragmentRegistry fragmentRegistry = (fragments.FragmentRegistry) this.target;
        // pollLast takes the most recently queued launch record, so results are matched in
        // last-in, first-out order.
        fragments.LaunchRecord record = fragmentRegistry.launchedQueue.pollLast();
        if (record == null) {
            Log.w("FragmentManager", "No Activities were started for result for " + this);
        } else {
            String who = record.who;
            int requestCode = record.requestCode;
            fragments.FragmentItem fragment = fragmentRegistry.store.findByWho(who);
            if (fragment != null) {
                fragment.onResult(requestCode, outcome.resultCode, outcome.data);
            } else {
                Log.w("FragmentManager", "Activity result delivered for unknown Fragment " + who);
            }
        }
    }

    /**
     * Keeps reading until `length` bytes are in `buffer` or the stream ends, and returns how many
     * were read. For example, asking for 10 bytes with 4 left returns 4. EndOfStreamException is
     * thrown only when the stream ends before any byte is read; a length of 0 returns 0 without
     * reading.
     */
    @Override
    public int readFully(int length, byte[] buffer) throws IOException {
        int total = 0;
        int read = 0;
        for (; total < length; total += read) {
            read = ((InputStream) this.target).read(buffer, total, length - total);
            if (read == -1) {
                break;
            }
        }
        if (total == 0 && read == -1) {
            throw new imageheaders.EndOfStreamException();
        }
        return total;
    }

    @Override
    public short readByte() throws IOException {
        // read() returns 0 to 255 or -1, so the short is never negative, and end of stream becomes
        // an exception rather than a sentinel.
        int value = ((InputStream) this.target).read();
        if (value != -1) {
            return (short) value;
        }
        throw new imageheaders.EndOfStreamException();
    }

    @Override
    public int readUnsignedShort() throws IOException {
        // Big-endian: the first byte read is the high byte, because Java evaluates the left
        // operand first. Bytes 0x01 then 0x02 give 258.
        return (readByte() << 8) | readByte();
    }

    @Override
    public long skip(long count) throws IOException {
        InputStream inputStream = (InputStream) this.target;
        if (count < 0) {
            return 0L;
        }
        long remaining = count;
        while (remaining > 0) {
            long skipped = inputStream.skip(remaining);
            // InputStream.skip may return 0 without the stream having ended, so one byte is read
            // to tell a stall from true end of stream; a successful read counts as one skipped
            // byte.
            if (skipped <= 0) {
                if (inputStream.read() == -1) {
                    break;
                }
                skipped = 1;
            }
            remaining -= skipped;
        }
        return count - remaining;
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 19:
                // For kind 19, `target` is cast to a String and passed to appendAndClose with a
                // leading '<' and a closing '>'.
                return common.StringUtil.appendAndClose(new StringBuilder("<"), (String) this.target, '>');
            default:
                return super.toString();
        }
    }

    @Override
    public Object getCipherForAlgorithm(String algorithm) throws NoSuchAlgorithmException, NoSuchPaddingException {
        engines.EngineType engineType = (engines.EngineType) this.target;
        ArrayList<Provider> providers = new ArrayList<>();
        // The named providers are tried in the listed order, and only those installed on the
        // device are kept.
        for (String providerName : new String[]{"GmsCore_OpenSSL", "AndroidOpenSSL"}) {
            Provider provider = Security.getProvider(providerName);
            if (provider != null) {
                providers.add(provider);
            }
        }
        Exception firstError = null;
        // Returns the engine from the first provider that succeeds; failures from earlier
        // providers are swallowed.
        for (Provider provider : providers) {
            try {
                return engineType.getInstance(algorithm, provider);
            } catch (Exception e) {
                if (firstError == null) {
                    firstError = e;
                }
            }
        }
        // Reached only when no named provider produced an instance; the lookup is repeated with a
        // null provider, and any exception it throws propagates to the caller.
        return engineType.getInstance(algorithm, null);
    }

    @Override
    public com.bumptech.glide.load.data.e_2 createStreamFetcher(Uri uri) {
        // `target` must be a ContentResolver for this call; the requested uri is passed along with
        // it.
        return new com.bumptech.glide.load.data.a_2((ContentResolver) this.target, uri, 0);
    }

    public static JSONObject activityToJson(CompositeHandler instance, Activity activity) {
        JSONObject object = new JSONObject();
        try {
            // Stores only the activity's class name. If the put fails, the failure is logged and
            // the returned object may be empty.
            object.put(StringFog.decrypt("", ""), activity.getClass().getName());
        } catch (JSONException e) {
            QualityLog.log(StringFog.decrypt("", ""), StringFog.decrypt("", ""));
        }
        return object;
    }

    @Override
    public void onCreated(Activity activity) {
        // Lifecycle callbacks only wrap the activity in a task and hand it to BackgroundRunner;
        // nothing else is done inline.
        BackgroundRunner.execute(new ActivityCreatedTask(this, activity));
    }

    @Override
    public void onDestroyed(Activity activity) {
        BackgroundRunner.execute(new ActivityDestroyedTask(this, activity));
    }

    /**
     * Kind 3 picks its target by platform level: ViewControllerApi30 on API 30 and above, and
     * CompositeDelegate below that, both built with the same view and the value 6.
     */
    public CompositeHandler(View view) {
        this.kind = 3;
        if (Build.VERSION.SDK_INT >= 30) {
            viewinsets.ViewControllerApi30 controller = new viewinsets.ViewControllerApi30(view, 6);
            controller.view = view;
            this.target = controller;
        } else {
            this.target = new support.CompositeDelegate(view, 6);
        }
    }

    public static sessions.SessionBinding makeBinding(com.bumptech.glide.e_2 glide) {
        new io.sentry.internal.debugmeta.b_2(2);
        glide.getClass();
        new HashMap();
        throw null;
    }

    @Override
    public void setPayload(String payload) {
        // getClass throws a NullPointerException if `target` is null. A null, empty or unparsable
        // payload leaves the previously stored payload in place.
        PayloadState state = (PayloadState) this.target;
        state.getClass();
        if (TextUtils.isEmpty(payload)) {
            return;
        }
        try {
            state.payload = new JSONObject(payload);
        } catch (JSONException ignored) {
        }
    }

    @Override
    public InsetsCompat applyInsets(View view, InsetsCompat insets) {
        // Returned unchanged unless the top inset is consumed below, in which case a rebuilt copy
        // takes its place.
        InsetsCompat result = insets;
        viewinsets.InsetsImpl impl = insets.impl;
        int originalTop = impl.getSystemWindowInsets().top;
        decor.DecorDelegate delegate = (decor.DecorDelegate) this.target;
        Context context = delegate.context;
        int newTop = impl.getSystemWindowInsets().top;
        View modeView = delegate.modeBarView;
        int showGuard;
        // Mode bar fitting runs only when the bar exists and has margin layout params; otherwise
        // the guard is hidden and the insets pass through.
        if (modeView != null && modeView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) delegate.modeBarView.getLayoutParams();
            int marginsChanged;
            if (delegate.modeBarView.isShown()) {
                // Both rects are allocated once, on the first visible pass, and reused on every
                // later call.
                if (delegate.insetsRect == null) {
                    delegate.insetsRect = new Rect();
                    delegate.outRect = new Rect();
                }
                Rect rect = delegate.insetsRect;
                Rect outRect = delegate.outRect;
                rect.set(impl.getSystemWindowInsets().left, impl.getSystemWindowInsets().top, impl.getSystemWindowInsets().right, impl.getSystemWindowInsets().bottom);
                ViewGroup viewGroup = delegate.decorGroup;
                Method method = ViewMethods.fitSystemWindowsMethod;
                // When the reflective method is unavailable or fails, `rect` keeps the raw
                // system-window insets and those become the mode bar's margins.
                if (method != null) {
                    try {
                        method.invoke(viewGroup, rect, outRect);
                    } catch (Exception e) {
                        Log.d("ViewUtils", "Could not invoke computeFitSystemWindows", e);
                    }
                }
                int top = rect.top;
                int left = rect.left;
                int right = rect.right;
                ViewGroup rootGroup = delegate.decorGroup;
                InsetsCompat rootInsets = viewinsets.RootInsetsReader.getRootWindowInsets(rootGroup);
                int rootLeft = rootInsets == null ? 0 : rootInsets.impl.getSystemWindowInsets().left;
                int rootRight = rootInsets == null ? 0 : rootInsets.impl.getSystemWindowInsets().right;
                // marginsChanged and showGuard act as booleans, so setLayoutParams and a relayout
                // happen only when a value actually differs.
                if (marginLayoutParams.topMargin == top && marginLayoutParams.leftMargin == left && marginLayoutParams.rightMargin == right) {
                    marginsChanged = 0;
                } else {
                    marginLayoutParams.topMargin = top;
                    marginLayoutParams.leftMargin = left;
                    marginLayoutParams.rightMargin = right;
                    marginsChanged = 1;
                }
                // A guard view is created only when there is a positive top inset and none exists
                // yet. It spans the width, is as tall as the mode bar's top margin, takes its side
                // margins from the root insets, and starts GONE until the visibility step below.
                if (top > 0 && delegate.guardView == null) {
                    View newGuard = new View(context);
                    delegate.guardView = newGuard;
                    newGuard.setVisibility(View.GONE);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, marginLayoutParams.topMargin, Gravity.TOP | Gravity.LEFT);
                    layoutParams.leftMargin = rootLeft;
                    layoutParams.rightMargin = rootRight;
                    delegate.decorGroup.addView(delegate.guardView, -1, layoutParams);
                } else {
                    View existingGuard = delegate.guardView;
                    if (existingGuard != null) {
                        ViewGroup.MarginLayoutParams guardParams = (ViewGroup.MarginLayoutParams) existingGuard.getLayoutParams();
                        int height = guardParams.height;
                        int topMargin = marginLayoutParams.topMargin;
                        // An existing guard has its height and side margins updated only when one
                        // of them differs from the new values.
                        if (height != topMargin || guardParams.leftMargin != rootLeft || guardParams.rightMargin != rootRight) {
                            guardParams.height = topMargin;
                            guardParams.leftMargin = rootLeft;
                            guardParams.rightMargin = rootRight;
                            delegate.guardView.setLayoutParams(guardParams);
                        }
                    }
                }
                View currentGuard = delegate.guardView;
                if (currentGuard != null) {
                    showGuard = 1;
                } else {
                    showGuard = 0;
                }
                // The color is chosen only while the guard is not yet visible, so it is set once
                // each time the guard is shown, not on every insets pass.
                if (showGuard != 0 && currentGuard.getVisibility() != View.VISIBLE) {
                    View statusGuard = delegate.guardView;
                    // Guard color depends on whether the light status bar flag is set
                    statusGuard.setBackgroundColor((statusGuard.getWindowSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0
                            ? context.getColor(2131099654) : context.getColor(2131099653));
                }
                // Without overlay mode, a visible guard already covers the status area, so the top
                // inset is consumed. For example, a system top inset of 63 gives the mode bar a
                // top margin of 63 and a 63-pixel guard, and the content receives a top inset of
                // 0.
                if (!delegate.overlayEnabled && showGuard != 0) {
                    newTop = 0;
                }
            } else if (marginLayoutParams.topMargin != 0) {
                // A hidden mode bar loses its top margin, and its guard is hidden below.
                marginLayoutParams.topMargin = 0;
                showGuard = 0;
                marginsChanged = 1;
            } else {
                showGuard = 0;
                marginsChanged = 0;
            }
            if (marginsChanged != 0) {
                delegate.modeBarView.setLayoutParams(marginLayoutParams);
            }
        } else {
            showGuard = 0;
        }
        View guardView = delegate.guardView;
        if (guardView != null) {
            guardView.setVisibility(showGuard != 0 ? View.VISIBLE : View.GONE);
        }
        // Insets are rebuilt only when the top inset was consumed. The builder class is picked by
        // SDK level, from newest to oldest, and only the system-window insets change, keeping the
        // original left, right and bottom values.
        if (originalTop != newTop) {
            int insetLeft = impl.getSystemWindowInsets().left;
            int insetRight = impl.getSystemWindowInsets().right;
            int insetBottom = impl.getSystemWindowInsets().bottom;
            int sdk = Build.VERSION.SDK_INT;
            InsetsBuilder builder;
            if (sdk >= 36) {
                builder = new InsetsBuilderApi36(insets);
            } else if (sdk >= 35) {
                builder = new InsetsBuilderApi35(insets);
            } else if (sdk >= 34) {
                builder = new InsetsBuilderApi34(insets);
            } else if (sdk >= 31) {
                builder = new InsetsBuilderApi31(insets);
            } else if (sdk >= 30) {
                builder = new InsetsBuilderApi30(insets);
            } else if (sdk >= 29) {
                builder = new InsetsBuilderApi29(insets);
            } else {
                builder = new InsetsBuilderLegacy(insets);
            }
            builder.setSystemWindowInsets(geometry.EdgeInsets.of(insetLeft, newTop, insetRight, insetBottom));
            result = builder.build();
        }
        WindowInsets windowInsets = result.toWindowInsets();
        if (windowInsets != null) {
            // The view gets the final insets; if it changes them, its version is wrapped and
            // returned instead of `result`.
            WindowInsets appliedInsets = view.onApplyWindowInsets(windowInsets);
            if (!appliedInsets.equals(windowInsets)) {
                return InsetsCompat.fromWindowInsets(view, appliedInsets);
            }
        }
        return result;
    }

    /**
     * Rethrows any throwable without wrapping it. T is inferred as RuntimeException at call sites,
     * so checked exceptions pass without being declared. The method never returns; the return type
     * only lets callers write `throw rethrow(...)` so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
