/*
 * Adapts one untyped target object to many callback, factory and encoder interfaces: each method
 * casts the target to the single type it needs and delegates to it or changes it. The constructor
 * argument therefore decides which methods can be used, and calling a method whose cast does not
 * match the target throws ClassCastException. The target is the only shared state: latch callbacks
 * count it down, the varint writers push bytes into it as a ByteSink, updateState
 * compare-and-swaps it as a StateCell, and the replay and track-group methods lock and change the
 * manager or period it holds.
 */
package app.bridge

import store.DataState
import store.FinalState
import store.ReadFailure
import store.Store
import store.StoreState
import store.Uninitialized

import stream.ByteSequence
import stream.ByteSink
import stream.Deadline
import stream.Segment
import stream.SegmentBuffer
import stream.StreamOutput

import tracks.TrackBundle

import render.RendererCallbacks
import render.RendererHolder

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.accessibility.AccessibilityEvent

import androidx.work.impl.WorkDatabase

import backends.ContextFactory
import channels.AccessibilityMessageChannel
import checks.Checks
import clocks.WallClock
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonIOException
import com.google.gson.internal.ObjectConstructor
import com.google.gson.internal.bind.JsonTreeReader
import com.google.gson.internal.bind.TreeTypeAdapter
import com.google.gson.s_2
import com.google.gson.reflect.TypeToken
import compat.AsyncHandlers
import coroutines.Resumable
import errors.UnexpectedStateException
import framing.FramedMessage
import functions.TwoArgFunction
import inject.InstanceHolder
import inject.ValueFactory
import io.flutter.embedding.engine.renderer.RendererListener
import io.flutter.view.AccessibilityMessageHandler
import markers.NullMarker
import messaging.MessageHandler
import prefs.TransformBlock
import proto.ReverseWriter
import proto.WireType
import results.MethodResult
import sql.OperationResult
import subtitles.TimedCues
import support.ReplyCallback
import tasks.CancelCallback
import tasks.FailureCallback
import tasks.SuccessCallback
import timing.UptimeClock
import varints.VarintMath

import hls.SegmentedPeriod

import java.io.IOException
import java.io.OutputStream
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.EnumSet
import java.util.HashMap
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

import flow.DataFlow
import flow.StateCell

import source.GroupArray
import source.Loader
import source.LoaderCallback

/**
 * The target is a var, so reassigning it switches every method to the new object at once; nothing
 * checks that it still matches the interfaces in use.
 */
class MultiAdapter(var target: Any?) : SuccessCallback,
    FailureCallback, CancelCallback, Store, MessageHandler, TimedCues, RendererCallbacks,
    ObjectConstructor<Any?>, s_2,
    com.google.gson.l_2, ValueFactory, LoaderCallback, OperationResult {

    /**
     * The kind is mapped by createTarget; any kind not listed there, for example 0, gets the same
     * one-count latch as the no-argument constructor.
     */
    constructor(kind: Int) : this(createTarget(kind))

    constructor(workDatabase: WorkDatabase) : this(workDatabase as Any?)

    constructor(sink: ByteSink) : this(sink as Any?)

    /**
     * A latch of count one lets the success, failure, cancel and done callbacks release a single
     * waiter.
     */
    constructor() : this(CountDownLatch(1))

    /**
     * Only valid when the target is a StateCell, as built for kind 6; the cell's current value is
     * cast to StoreState on every read.
     */
    val state: StoreState
        get() = (target as StateCell).current() as StoreState

    companion object {
        /**
         * Builds a fresh object per call, so two adapters made with the same kind never share a
         * target.
         */
        private fun createTarget(kind: Int): Any {
            return when (kind) {
                5 -> AtomicInteger(0)
                9 -> FramedMessage()
                3 -> {
                    val looper = Looper.getMainLooper()
                    // From API 28 the platform creates the asynchronous handler; on older versions
                    // the hidden Handler(Looper, Callback, boolean) constructor is reached by
                    // reflection with async set to true.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        AsyncHandlers.create(looper)
                    } else {
                        try {
                            val ctor = Handler::class.java.getDeclaredConstructor(
                                Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType!!
                            )
                            ctor.newInstance(looper, null, true)
                        } catch (e: ReflectiveOperationException) {
                            // An InvocationTargetException means the constructor itself threw, so
                            // its cause is rethrown unchecked; a checked cause is wrapped in
                            // RuntimeException.
                            if (e is InvocationTargetException) {
                                val cause = e.cause
                                when (cause) {
                                    is RuntimeException -> throw cause
                                    is Error -> throw cause
                                    else -> throw RuntimeException(cause)
                                }
                            }
                            // Other reflective failures, such as a missing or inaccessible
                            // constructor, fall back to an ordinary synchronous main-looper
                            // Handler after a warning.
                            Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                            Handler(looper)
                        }
                    }
                }
                // Starting from Uninitialized lets the first updateState accept any new state
                // unconditionally.
                6 -> StateCell(Uninitialized.INSTANCE)
                else -> CountDownLatch(1)
            }
        }
    }

    /**
     * The field number sits above the three wire-type bits: field 1 with wire value 2 gives (1 shl
     * 3) or 2 = 10, one byte 0x0A.
     */
    fun writeTag(fieldNumber: Int, fieldEncoding: WireType) {
        writeVarint32(fieldNumber shl 3 or fieldEncoding.value)
    }

    /**
     * Emits seven bits per byte, least significant group first, with the high bit set on every
     * byte but the last. For 300: 300 and 0x7f is 44, so 0xAC is written, then 300 ushr 7 = 2 is
     * written as 0x02.
     */
    fun writeVarint32(value: Int) {
        val sink = target as ByteSink
        var remaining = value
        while ((remaining and 0x7f.inv()) != 0) {
            sink.writeByte(remaining and 0x7f or 0x80)
            // The unsigned shift makes a negative value end after five bytes; -1 ends with 0x0F.
            remaining = remaining ushr 7
        }
        sink.writeByte(remaining)
    }

    /**
     * Same scheme for 64 bits; a negative long always takes ten bytes because the sign bit only
     * clears after nine shifts.
     */
    fun writeVarint64(value: Long) {
        val sink = target as ByteSink
        var remaining = value
        while ((0x7fL.inv() and remaining) != 0L) {
            sink.writeByte(remaining.toInt() and 0x7f or 0x80)
            remaining = remaining ushr 7
        }
        sink.writeByte(remaining.toInt())
    }

    /**
     * Models a single cue at time 0: index 0 comes back only for negative times, and -1 means no
     * later event.
     */
    override fun getNextEventTimeIndex(timeUs: Long): Int = if (timeUs < 0L) 0 else -1

    /**
     * When no handler is set the reply is sent at once with null; otherwise every branch,
     * including an unknown type, falls through to a single null reply at the end.
     */
    override fun handleAccessibilityMessage(message: Any?, reply: ReplyCallback) {
        val channel = target as AccessibilityMessageChannel
        if (channel.handler == null) {
            reply.send(null)
            return
        }
        @Suppress("UNCHECKED_CAST")
        val messageMap = message as HashMap<String, Any>?
        val type = messageMap!!["type"] as String
        @Suppress("UNCHECKED_CAST")
        val data = messageMap["data"] as HashMap<String, Any>?
        when (type) {
            "announce" -> {
                // Announce and tooltip read their text from the nested "data" map, and a missing
                // map throws on the !!.
                val announce = data!!["message"] as String?
                if (announce != null) {
                    val handler = channel.handler as AccessibilityMessageHandler
                    val view = handler.bridge.rootAccessibilityView
                    if (Build.VERSION.SDK_INT >= 36) {
                        Log.w("AccessibilityBridge", "Using AnnounceSemanticsEvent for accessibility is deprecated on Android. Migrate to using semantic properties for a more robust and accessible user experience.\nFlutter: If you are unsure why you are seeing this bug, it might be because you are using a widget that calls this method. See https://github.com/flutter/flutter/issues/165510 for more details.\nAndroid documentation: https://developer.android.com/reference/android/view/View#announceForAccessibility(java.lang.CharSequence)")
                    }
                    view.announceForAccessibility(announce)
                }
            }
            "longPress" -> {
                // Long press, tap and focus read the node id from the top-level map, not from
                // "data"; a missing id means no event is sent.
                val nodeId = messageMap["nodeId"] as Int?
                if (nodeId != null) {
                    val handler = channel.handler as AccessibilityMessageHandler
                    val bridge = handler.bridge
                    bridge.sendAccessibilityEvent(nodeId, AccessibilityEvent.TYPE_VIEW_LONG_CLICKED)
                }
            }
            "tap" -> {
                val nodeId = messageMap["nodeId"] as Int?
                if (nodeId != null) {
                    val handler = channel.handler as AccessibilityMessageHandler
                    val bridge = handler.bridge
                    bridge.sendAccessibilityEvent(nodeId, AccessibilityEvent.TYPE_VIEW_CLICKED)
                }
            }
            "tooltip" -> {
                val tooltip = data!!["message"] as String?
                if (tooltip != null) {
                    val handler = channel.handler as AccessibilityMessageHandler
                    val bridge = handler.bridge
                    // The tooltip becomes a window-state-changed event only below API 28; on newer
                    // versions nothing is sent for it.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        val e = bridge.obtainAccessibilityEvent(0, AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
                        e.text.add(tooltip)
                        bridge.sendAccessibilityEvent(e)
                    }
                }
            }
            "focus" -> {
                val nodeId = messageMap["nodeId"] as Int?
                if (nodeId != null) {
                    val handler = channel.handler as AccessibilityMessageHandler
                    val bridge = handler.bridge
                    bridge.sendAccessibilityEvent(nodeId, AccessibilityEvent.TYPE_VIEW_FOCUSED)
                }
            }
        }
        reply.send(null)
    }

    /**
     * The latch has count one, so the first of success, failure, cancel or done releases the
     * waiters and later calls change nothing.
     */
    override fun onSuccess(o: Any?) {
        val latch = target as CountDownLatch
        latch.countDown()
    }

    /**
     * Cancellation releases the latch too, as success, error and done do.
     */
    override fun onCancel() {
        val latch = target as CountDownLatch
        latch.countDown()
    }

    override fun getData(): DataFlow {
        return (target as Store).getData()
    }

    /**
     * Only index 0 is meant to be passed, matching the single event reported by
     * getNextEventTimeIndex.
     */
    override fun getEventTime(index: Int): Long {
        Checks.checkArgument(index == 0)
        return 0L
    }

    /**
     * Builds a new ContextFactory on every call from the holder's current instance, so callers do
     * not share one.
     */
    override fun get(): Any {
        val c = target as InstanceHolder
        return ContextFactory(
            c.instance as Context,
            WallClock(25, false),
            UptimeClock(25)
        )
    }

    override fun reportSqliteError(databaseName: Any?, error: String?) {
        val compilerResult = target as MethodResult
        // Reports the failure with code "sqlite_error", the error text as message and the database
        // name as details.
        compilerResult.error("sqlite_error", error, databaseName)
    }

    override fun setRendererListener(listener: RendererListener?) {
        val engineRenderer = target as RendererHolder
        engineRenderer.listener = listener
    }

    override fun onDone() {
        val latch = target as CountDownLatch
        latch.countDown()
    }

    override fun clearRendererListener() {
        val engineRenderer = target as RendererHolder
        engineRenderer.listener = null
    }

    /**
     * The index does not select an element: any non-negative index returns the whole target list,
     * and a negative one returns an empty list.
     */
    override fun getItems(index: Long): List<*> {
        if (index >= 0L) {
            return target as List<*>
        }
        return emptyList<Any>()
    }

    override fun execute(block: TwoArgFunction, continuation: Resumable): Any? {
        val contextHolder = target as Store
        // Wraps the block in a TransformBlock with a null second argument before the target Store
        // runs it with the continuation.
        return contextHolder.execute(TransformBlock(block, null), continuation)
    }

    override fun getVersion(): Int = 1

    /**
     * The loader argument is ignored; the update is always reported for the period held as target,
     * through that period's own callback.
     */
    override fun dispatchUpdate(loader: Loader?) {
        val base = target as SegmentedPeriod
        val status = base.callback
        status.dispatchUpdate(base)
    }

    override fun reportSuccess(o: Any?) {
        val b = target as MethodResult
        b.success(o)
    }

    /**
     * The target must be a parameterized type whose first argument is a concrete class, for
     * example EnumSet<TimeUnit>; a raw EnumSet or a wildcard or type-variable argument throws
     * JsonIOException. The result is always an empty set.
     */
    override fun construct(): Any {
        val type = target as Type
        if (type !is ParameterizedType) {
            throw JsonIOException("Invalid EnumSet type: $type")
        }
        val elementType = type.actualTypeArguments[0]
        if (elementType !is Class<*>) {
            throw JsonIOException("Invalid EnumSet type: $type")
        }
        // The element type is only known at run time; the cast only satisfies the enum bound.
        @Suppress("UNCHECKED_CAST")
        val rawElementType = elementType as Class<TimeUnit>
        return EnumSet.noneOf(rawElementType)
    }

    override fun onError(e: Exception?) {
        val latch = target as CountDownLatch
        latch.countDown()
    }

    fun fromJsonTree(json: JsonElement?, type: Class<*>?): Any? {
        val ta = target as TreeTypeAdapter<*>
        // The Gson instance is taken from the adapter's private field by reflection on every call,
        // before the null check, so even a null tree needs that field to exist.
        val gson = TreeTypeAdapter::class.java.getDeclaredField("gson").also { it.isAccessible = true }.get(ta) as Gson
        val typeToken = TypeToken.get(type)
        return if (json == null) {
            null
        } else {
            // The tree is the only input, so the reader walks the tree itself. A null json returns
            // null without calling gson.
            val reader = JsonTreeReader(json)
            gson.fromJson(reader, typeToken)
        }
    }

    /**
     * True only when a positive minimum duration is set and buffered events have not yet been
     * migrated; a null, zero or negative minimum gives false. All three fields are read under the
     * manager lock.
     */
    fun isEnabled(): Boolean {
        val manager = target as ReplayManager
        synchronized(manager.lock) {
            val duration = manager.minDuration
            return when {
                duration == null -> false
                duration <= 0L -> false
                else -> !manager.migrated
            }
        }
    }

    /**
     * Each finished wrapper calls this once; the counter is decremented and only the call that
     * brings it to zero builds the group array and reports the period as prepared.
     */
    fun finishBuild() {
        val base = target as SegmentedPeriod
        base.pendingPrepareCount--
        if (base.pendingPrepareCount > 0) return
        // The first pass counts all groups to size the array and the second copies them in wrapper
        // order: wrappers with 2 and 3 groups fill slots 0–1 and then 2–4 of a five-slot array.
        var count = 0
        for (squad in base.wrappers) {
            squad.assertPrepared()
            count += squad.trackGroups.length
        }
        val sliceItems = arrayOfNulls<TrackBundle>(count)
        var i = 0
        for (squad in base.wrappers) {
            squad.assertPrepared()
            val size = squad.trackGroups.length
            var j = 0
            while (j < size) {
                squad.assertPrepared()
                sliceItems[i++] = squad.trackGroups.get(j)
                j++
            }
        }
        base.trackGroups = GroupArray(sliceItems)
        base.callback.onPrepared(base)
    }

    /**
     * With no positive minimum duration the session is migrated at once. Otherwise the span
     * between the first and last event file names decides, and session must then be non-null
     * because of the !!.
     */
    fun migrateBufferedEvents(session: ReplaySession?) {
        val manager = target as ReplayManager
        val minReplayDuration = synchronized(manager.lock) { manager.minDuration }
        if (minReplayDuration != null && minReplayDuration > 0L) {
            val events = session!!.events
            var bufferDuration: Long? = null
            synchronized(events.lock) {
                val first = events.fileNames.firstOrNull()
                if (first != null) {
                    val last = events.fileNames.lastOrNull()
                    if (last != null) {
                        // The upper 48 bits of each file name's UUID hold its timestamp.
                        val firstTime = try {
                            UUID.fromString(first.removeSuffix(".event")).mostSignificantBits ushr 16
                        } catch (e: Throwable) {
                            null
                        }
                        if (firstTime != null) {
                            val lastTime = try {
                                UUID.fromString(last.removeSuffix(".event")).mostSignificantBits ushr 16
                            } catch (e: Throwable) {
                                null
                            }
                            if (lastTime != null) {
                                // Out-of-order names give a negative difference, which is clamped
                                // to 0.
                                bufferDuration = Math.max(lastTime - firstTime, 0L)
                            }
                        }
                    }
                }
            }
            // An unparsable or missing name leaves the duration null, counted as 0, which never
            // meets a positive minimum, so nothing is migrated. The lock is released between
            // reading the minimum and setting migrated.
            if ((bufferDuration ?: 0L) >= minReplayDuration) {
                manager.config.logger.log("[Session Replay] Minimum duration met. Migrating ${session.events.count()} buffered events to replay queue.")
                synchronized(manager.lock) { manager.migrated = true }
                manager.moveToReplay(session)
            }
        } else {
            synchronized(manager.lock) { manager.migrated = true }
            manager.moveToReplay(session)
        }
    }

    /**
     * Merges newState into the cell in a compare-and-swap loop. From Uninitialized or a FinalState
     * the new state always replaces it; from a DataState it does so only for a strictly higher
     * version, so version 3 over version 3 keeps the old value; a ReadFailure is kept as is; any
     * other value, null included, throws UnexpectedStateException.
     */
    fun updateState(newState: StoreState) {
        val ref = target as StateCell
        var z: Boolean
        do {
            val oldValue: Any? = ref.current()
            val current = oldValue as StoreState?
            var merged: Any? = current
            if (merged !is FinalState && merged != Uninitialized.INSTANCE) {
                if (merged !is DataState) {
                    if (merged !is ReadFailure) {
                        throw UnexpectedStateException()
                    }
                } else if (newState.version > current!!.version) {
                    merged = newState
                }
            } else {
                merged = newState
            }
            // Null values are swapped for NullMarker.NULL so the swap compares against the marker
            // the cell stores.
            val nullMarker = NullMarker.NULL
            val old = oldValue ?: nullMarker
            val nn = merged ?: nullMarker
            // Fails if another thread changed the cell after it was read, in which case the merge
            // is redone against the fresh value.
            z = ref.compareAndSet(old, nn)
        } while (!z)
    }

    @Throws(IOException::class)
    fun writeTo(stream: OutputStream) {
        val message = target as FramedMessage
        // The prefix is encoded as a varint in front of the message body.
        var valueToWrite = message.prefix
        val outStream = StreamOutput(stream, Deadline())
        val buffer = SegmentBuffer()
        val writer = ReverseWriter()
        // The varint is written back to front into the reverse writer.
        if (valueToWrite >= 0) {
            // The byte count comes from the highest set bit: below 128 one byte, below 16384 two,
            // so 300 takes two.
            val varintLength = when {
                (valueToWrite and 127.inv()) == 0 -> 1
                (valueToWrite and 16383.inv()) == 0 -> 2
                (valueToWrite and 2097151.inv()) == 0 -> 3
                (valueToWrite and 268435455.inv()) == 0 -> 4
                else -> 5
            }
            writer.require(varintLength)
            // Space is reserved by moving the writer's limit down by the varint length; the bytes
            // are then filled forward from the new limit.
            var pos = (writer.limit - varintLength).also { writer.limit = it }
            while ((valueToWrite and 127.inv()) != 0) {
                writer.array[pos++] = (valueToWrite and 127 or 128).toByte()
                valueToWrite = valueToWrite ushr 7
            }
            writer.array[pos] = valueToWrite.toByte()
        } else {
            // A negative prefix is sign-extended to a long, so VarintMath gives its ten-byte size.
            var longVal = valueToWrite.toLong()
            val varintLength = VarintMath.encodedSize(longVal)
            writer.require(varintLength)
            var pos = (writer.limit - varintLength).also { writer.limit = it }
            while ((longVal and 127L.inv()) != 0L) {
                writer.array[pos++] = (longVal and 127L or 128L).toByte()
                longVal = longVal ushr 7
            }
            writer.array[pos] = longVal.toByte()
        }
        writer.emitSegment()
        val tail = writer.tail
        while (tail.read(buffer, Segment.SIZE.toLong()) != -1L) {
            var emitCount = buffer.size
            if (emitCount != 0L) {
                val head = buffer.head!!
                val last = head.prev!!
                // A partly filled, owned last segment is held back so the next read can append to
                // it; whatever remains after the loop is written in one call.
                if (last.limit < Segment.SIZE && last.owner) {
                    emitCount -= (last.limit - last.pos).toLong()
                }
            }
            if (emitCount > 0L) {
                outStream.write(buffer, emitCount)
            }
        }
        if (buffer.size > 0L) {
            outStream.write(buffer, buffer.size)
        }
        // The body goes straight to the raw stream, after the prefix bytes have been handed to the
        // wrapping output.
        message.writeBody(stream)
    }

    fun write(value: ByteSequence) {
        val sink = target as ByteSink
        sink.write(value)
    }
}
