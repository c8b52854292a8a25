/*
 * Converts JobCost to and from a JSON object with a single integer cost field, and hands the
 * number itself to Moshi's Int adapter. Reading tolerates unknown keys but rejects a null or
 * absent cost; writing rejects a null JobCost.
 */
package com.dormelia.salad.editor.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

class JobCostJsonAdapter(moshi: Moshi) : JsonAdapter<JobCost>() {
    private val options: JsonReader.Options = JsonReader.Options.of("cost")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "cost")

    override fun fromJson(reader: JsonReader): JobCost {
        // Stays null until a cost key is read, so a missing key can be told apart from any integer
        // value.
        var cost: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> cost = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cost", "cost",
                    reader)
                -1 -> {
                    // Unknown keys and their values are skipped, so input like {"cost":5,"x":1}
                    // still yields JobCost(5).
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return JobCost(
            cost = cost ?: throw Util.missingProperty("cost", "cost", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: JobCost?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("cost")
        intAdapter.toJson(writer, value.cost)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(JobCost)"
}
