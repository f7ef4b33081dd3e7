// Stand-in for the Flutter engine's accessibility message handler: it holds the bridge.
package io.flutter.view

class AccessibilityMessageHandler(val bridge: AccessibilityBridge)
