package render

import io.flutter.embedding.engine.renderer.j_2

interface RendererCallbacks {
    fun setRendererListener(listener: j_2?)

    fun clearRendererListener()
}
