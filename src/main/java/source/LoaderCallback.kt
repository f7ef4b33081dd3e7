/*
 * Receives an update from a loader, which may be null.
 */
package source

interface LoaderCallback {
    fun dispatchUpdate(loader: Loader?)
}
