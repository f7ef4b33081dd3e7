/*
 * Keeps the current renderer listener, which is null when none is set.
 */
package render

import io.flutter.embedding.engine.renderer.RendererListener

class RendererHolder {
    var listener: RendererListener? = null
}
