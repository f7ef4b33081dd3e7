// Stand-in for the Flutter engine's accessibility message handler: it holds the bridge in a.
package io.flutter.view

class a_2(val a: AccessibilityBridge)
