/*
 * Sets a renderer listener, which may be null, or clears the current one.
 */
package render

import io.flutter.embedding.engine.renderer.RendererListener

interface RendererCallbacks {
    fun setRendererListener(listener: RendererListener?)

    fun clearRendererListener()
}
