/*
 * Wraps one place-type string so it can travel both as a bare JSON string through Gson and through
 * a Parcel. Each path stores only the one field, so a round trip gives back an equal Types.
 */
package com.sybelio.views.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.TypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * A Google place type such as "bar". In JSON it is a plain string, so Gson reads and writes it
 * through JsonString.
 */
@JsonAdapter(Types.JsonString::class)
data class Types(var type: String? = "") : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
    }

    class JsonString : TypeAdapter<Types>() {
        override fun write(out: JsonWriter, value: Types?) {
            // A null Types and a Types with a null type both write JSON null.
            out.value(value?.type)
        }

        override fun read(reader: JsonReader): Types? {
            // A JSON null becomes a null Types, not Types(null). Any other token is read with
            // nextString and kept as it is.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull()
                return null
            }
            return Types(reader.nextString())
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Types> = object : Parcelable.Creator<Types> {
            // Reads back the single string that writeToParcel wrote, so a null type stays null.
            override fun createFromParcel(source: Parcel): Types = Types(source.readString())
            override fun newArray(size: Int): Array<Types?> = arrayOfNulls(size)
        }
    }
}
