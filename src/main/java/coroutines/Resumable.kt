/*
 * A coroutine continuation that is resumed with any value, null included.
 */
package coroutines

import kotlin.coroutines.Continuation

typealias Resumable = Continuation<Any?>
