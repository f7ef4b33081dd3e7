/*
 * Keeps an Android Context; the two clock arguments are not stored.
 */
package backends

import android.content.Context
import clocks.WallClock
import timing.UptimeClock

class ContextFactory(val context: Context, wallClock: WallClock, uptimeClock: UptimeClock)
