package source

interface LoaderCallback {
    fun dispatchUpdate(e0: Loader?)
}
