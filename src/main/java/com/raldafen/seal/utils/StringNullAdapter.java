/*
 * Gson adapter that reads a JSON null as an empty string, so String values read through it are
 * never null.
 */
package com.raldafen.seal.utils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * json 字符串为 null 时读成 ""
 */
public class StringNullAdapter extends TypeAdapter<String> {
    @Override
    public String read(JsonReader reader) throws IOException {
        // nextNull consumes the null token so the reader moves past it to the next value.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return "";
        }
        // nextString also accepts JSON numbers, returning their text.
        return reader.nextString();
    }

    @Override
    public void write(JsonWriter writer, String value) throws IOException {
        // Writing does not mirror reading: a null is written as JSON null, while an empty string
        // that was read from a null is written back as "".
        if (value == null) {
            writer.nullValue();
            return;
        }
        writer.value(value);
    }
}
