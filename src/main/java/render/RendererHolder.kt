package render

import io.flutter.embedding.engine.renderer.j_2

class RendererHolder {
    var listener: j_2? = null
}
