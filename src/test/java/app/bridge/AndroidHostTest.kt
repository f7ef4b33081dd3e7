/*
 * Robolectric tests of MultiAdapter's Android roles: it forwards accessibility messages to the
 * bridge behind a channel's handler, builds context factories over a held Context, and makes a
 * handler or a counter for integer kinds. Each test builds the adapter from a different value and
 * checks either the object it exposes or the side effects it causes.
 */
package app.bridge

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.widget.FrameLayout
import backends.ContextFactory
import channels.AccessibilityMessageChannel
import inject.InstanceHolder
import io.flutter.view.AccessibilityBridge
import io.flutter.view.AccessibilityMessageHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import support.ReplyCallback
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class AndroidHostTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun accessibilityMessagesSendEventsThroughTheBridgeAndAlwaysReplyOnce() {
        // Turns accessibility on for this test's context through the Robolectric shadow of the
        // AccessibilityManager.
        shadowOf(context.getSystemService(AccessibilityManager::class.java)).setEnabled(true)
        val sent = ArrayList<AccessibilityEvent>()
        // A parent that records every event the bridge asks it to send, and returns true without
        // passing the event further up.
        val parent = object : FrameLayout(context) {
            override fun requestSendAccessibilityEvent(child: View, event: AccessibilityEvent): Boolean {
                sent.add(event)
                return true
            }
        }
        val root = View(context)
        parent.addView(root)
        val channel = AccessibilityMessageChannel()
        val adapter = MultiAdapter(channel)
        val replies = ArrayList<Any?>()
        val reply = ReplyCallback { replies.add(it) }
        // Sends a message map built from the given key-value pairs, always with the shared reply
        // callback.
        fun handle(vararg entries: Pair<String, Any>) = adapter.handleAccessibilityMessage(hashMapOf(*entries), reply)

        // With no handler set on the channel, the tap still gets a null reply but sends no event.
        handle("type" to "tap", "nodeId" to 4)
        assertEquals(listOf<Any?>(null), replies)
        assertTrue(sent.isEmpty())

        // Setting a handler gives the adapter a bridge over root, and root's parent records the
        // events.
        channel.handler = AccessibilityMessageHandler(AccessibilityBridge(root))
        handle("type" to "tap", "nodeId" to 4)
        handle("type" to "longPress", "nodeId" to 5)
        handle("type" to "focus", "nodeId" to 6)
        // Tap, long press and focus become event types 1, 2 and 8 (view clicked, long clicked and
        // focused).
        assertEquals(listOf(1, 2, 8), sent.map { it.eventType })
        // The virtual view id sits in the upper 32 bits of the event's source node id, so shifting
        // right by 32 recovers the nodeIds 4, 5 and 6.
        assertEquals(listOf(4, 5, 6), sent.map { (it.sourceNodeId ushr 32).toInt() })

        // A tooltip message sends no event, so the count stays at three.
        handle("type" to "tooltip", "data" to hashMapOf("message" to "tip"))
        assertEquals(3, sent.size)
        // An announcement sends one event whose only text entry is the message from the data map.
        handle("type" to "announce", "data" to hashMapOf("message" to "hello"))
        assertEquals(AccessibilityEvent.TYPE_ANNOUNCEMENT, sent.last().eventType)
        assertEquals("hello", sent.last().text.single().toString())
        // Every one of the six messages, whether handled or not, got exactly one null reply.
        assertEquals(List<Any?>(6) { null }, replies)
    }

    @Test
    fun eachGetBuildsANewContextFactoryOverTheHeldContext() {
        val adapter = MultiAdapter(InstanceHolder(context))
        val first = adapter.get() as ContextFactory
        assertSame(context, first.context)
        assertNotSame(first, adapter.get())
    }

    @Test
    fun kindsThreeAndFiveGiveAnAsyncMainHandlerAndAZeroCounter() {
        val handler = MultiAdapter(3).target as Handler
        assertSame(Looper.getMainLooper(), handler.looper)
        // Handler keeps its asynchronous flag in the private mAsynchronous field, so the test
        // reads it by reflection.
        val async = Handler::class.java.getDeclaredField("mAsynchronous").also { it.isAccessible = true }
        assertEquals(true, async.get(handler))
        assertEquals(0, (MultiAdapter(5).target as AtomicInteger).get())
    }
}
