package tracks

/** One group of tracks. */
class TrackBundle
