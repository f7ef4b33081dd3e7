/*
 * Callbacks for success with a value, failure with an exception, cancellation, and completion.
 */
package tasks

interface SuccessCallback {
    fun onSuccess(o: Any?)
}

interface FailureCallback {
    fun onError(e: Exception?)
}

interface CancelCallback {
    fun onCancel()

    fun onDone()
}
