package store

/** A data store's state; a higher version is a newer read. */
abstract class StoreState(val version: Int)

class DataState(version: Int) : StoreState(version)

class ReadFailure(version: Int) : StoreState(version)

class FinalState(version: Int) : StoreState(version)

/** The one state before any read. */
class Uninitialized private constructor() : StoreState(0) {
    companion object {
        val INSTANCE = Uninitialized()
    }
}
