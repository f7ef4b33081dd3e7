package compat

import android.os.Handler
import android.os.Looper

object AsyncHandlers {
    /** An asynchronous Handler on looper; API 28 and up. */
    fun create(looper: Looper): Handler = Handler.createAsync(looper)
}
