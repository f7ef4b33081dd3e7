/*
 * Tests MultiAdapter's Gson roles. One role builds an empty EnumSet from a parameterized type. The
 * other reads a JSON tree into an object, using the Gson that the given type adapter came from.
 */
package app.bridge

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonIOException
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import java.util.EnumSet
import java.util.concurrent.TimeUnit

class GsonTest {
    @Test
    fun enumSetConstructorNeedsAClassArgument() {
        // A type with a concrete TimeUnit argument yields an empty EnumSet of TimeUnit.
        val set = MultiAdapter(object : TypeToken<EnumSet<TimeUnit>>() {}.type).construct() as EnumSet<*>
        assertEquals(EnumSet.noneOf(TimeUnit::class.java), set)
        // A raw EnumSet class and a wildcard argument both give no usable element class, so
        // construct throws JsonIOException for each.
        for (type in listOf(EnumSet::class.java, object : TypeToken<EnumSet<out TimeUnit>>() {}.type)) {
            assertThrows(JsonIOException::class.java) { MultiAdapter(type).construct() }
        }
    }

    class Point(val x: Int = 0, val label: String? = null)

    @Test
    fun fromJsonTreeReadsTheTreeWithTheAdaptersGson() {
        val gson = GsonBuilder()
            .registerTypeAdapter(StringBuilder::class.java, JsonDeserializer { json, _, _ -> StringBuilder(json.asString) })
            .create()
        val adapter = MultiAdapter(gson.getAdapter(StringBuilder::class.java))
        val point = adapter.fromJsonTree(JsonParser.parseString("""{"x":3,"label":"up"}"""), Point::class.java) as Point
        assertEquals(3, point.x)
        assertEquals("up", point.label)
        /**
         * A null tree yields null rather than an exception.
         */
        assertNull(adapter.fromJsonTree(null, Point::class.java))
    }
}
