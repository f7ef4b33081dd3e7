package source

/** Something that loads media. */
interface Loader
