package flow

/** A store's data. */
interface DataFlow
