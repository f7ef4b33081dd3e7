// Stand-in for the Flutter engine's accessibility bridge, which no registry here serves: it builds
// events for virtual views of the root view and sends them the way Android does.
package io.flutter.view

import android.view.View
import android.view.accessibility.AccessibilityEvent

class AccessibilityBridge(val rootAccessibilityView: View) {
    /** An event of eventType whose source is the virtual view virtualViewId of the root view. */
    fun obtainAccessibilityEvent(virtualViewId: Int, eventType: Int): AccessibilityEvent {
        val event = AccessibilityEvent(eventType)
        event.packageName = rootAccessibilityView.context.packageName
        event.setSource(rootAccessibilityView, virtualViewId)
        return event
    }

    fun sendAccessibilityEvent(virtualViewId: Int, eventType: Int) {
        sendAccessibilityEvent(obtainAccessibilityEvent(virtualViewId, eventType))
    }

    fun sendAccessibilityEvent(event: AccessibilityEvent) {
        rootAccessibilityView.parent?.requestSendAccessibilityEvent(rootAccessibilityView, event)
    }
}
