/*
 * A Retrofit converter that ignores the requested type. Each response body is copied in full into
 * memory, decoded as UTF-8 and parsed as a single JSON object. Each request object is sent in its
 * string form.
 */
package com.github.gartavo.rest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;

import org.json.JSONObject;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * Reads every response body as a {@link JSONObject}; writes request parts as plain text.
 */
public class JsonConverter implements Converter {

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        // try-with-resources closes the body stream even when reading or parsing fails.
        try (InputStream in = body.in()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            // A body that is not a JSON object, such as an array or empty text, makes JSONObject
            // throw, and this becomes a ConversionException.
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            throw new ConversionException(e);
        }
    }

    @Override
    public TypedOutput toBody(Object object) {
        try {
            // A null object is sent as the text "null".
            return new TypedByteArray("text/plain; charset=UTF-8", String.valueOf(object).getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
