// Stand-in for the Flutter engine's renderer listener.
package io.flutter.embedding.engine.renderer

interface RendererListener
