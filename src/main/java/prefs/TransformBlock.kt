package prefs

import coroutines.Resumable
import functions.TwoArgFunction

/** Runs block with its two arguments and returns what block returns. */
class TransformBlock(private val block: TwoArgFunction, continuation: Resumable?) : TwoArgFunction {
    override fun invoke(p1: Any?, p2: Any?): Any? = block(p1, p2)
}
