/*
 * Lets Gson read a JSON string or null into a CharSequence and write any CharSequence as its
 * toString text, or null.
 */
package com.drarezo.util

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class CharSequenceTypeAdapter : TypeAdapter<CharSequence>() {

    public override fun read(input: JsonReader?): CharSequence? {
        if (input?.peek() == JsonToken.NULL) {
            // Consuming the null token keeps the reader positioned at the next value.
            input.nextNull()
            return null
        }
        return input?.nextString()
    }

    public override fun write(out: JsonWriter?, value: CharSequence?) {
        if ((value?.let { out?.value(it.toString()) }) == null) {
            out?.nullValue()
        }
    }
}
