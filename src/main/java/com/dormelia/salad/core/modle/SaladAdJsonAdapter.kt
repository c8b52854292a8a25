/*
 * Reads and writes a SaladAd as a JSON object with the keys areaList and language, passing each
 * value to a nested adapter taken from the Moshi instance. fromJson gathers values in locals and a
 * bitmask, then builds the object through a cached reflective constructor, so absent keys fall
 * back to the class's defaults. toJson always writes both keys in a fixed order.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SaladAdJsonAdapter(moshi: Moshi) : JsonAdapter<SaladAd>() {
    /**
     * The index order here must match the when branches in fromJson: selectName returns 0 for
     * areaList, 1 for language and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("areaList",
            "language")

    private val areaListAdapter: JsonAdapter<List<SaladAd.Area>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
                    SaladAd.Area::class.java), emptySet(), "areaList")


    /**
     * Looked up on the first fromJson call and reused afterwards.
     */
    @Volatile
    private var constructorRef: Constructor<SaladAd>? = null

    private val languageAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "language")

    override fun fromJson(reader: JsonReader): SaladAd {
        var areaList: List<SaladAd.Area>? = null
        var language: String? = null
        // Each property read clears its bit; bits still set tell the synthetic constructor to use defaults.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {

            // Unknown keys are skipped along with their values, and a repeated key overwrites the
            // earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null throws instead of being treated as missing; only an
                    // absent key leaves bit 0 set.
                    areaList = areaListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("areaList",
                            "areaList", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    language = languageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("language",
                            "language", reader)
                    mask0 = mask0 and 2.inv()
                }
            }
        }
        reader.endObject()
        val localConstructor: Constructor<SaladAd> = this.constructorRef ?:
            SaladAd::class.java.getDeclaredConstructor(List::class.java,
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Example: input with only language leaves mask0 as -1 and ~2, so bit 0 stays set and
        // areaList takes its declared default; the trailing null fills the marker parameter.
        return localConstructor.newInstance(areaList, language, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: SaladAd?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("areaList")
        areaListAdapter.toJson(writer, value.areaList)
        writer.name("language")
        languageAdapter.toJson(writer, value.language)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(SaladAd)"
    }
}
