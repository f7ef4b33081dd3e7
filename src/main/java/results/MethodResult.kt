package results

/** The caller's result. */
interface MethodResult {
    fun success(result: Any?)

    fun error(code: String, message: String?, details: Any?)
}
