package com.minolor.utilities;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a Serializable object into text (Java serialization, Base64) and back, to keep it in a
 * string setting.
 */
public final class ObjectSerializer {
    private ObjectSerializer() {
    }

    /**
     * The object and everything it references must be Serializable; otherwise writeObject throws.
     */
    public static String serialize(Serializable object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        // Closing before reading the bytes flushes the stream's buffered data.
        out.close();
        // NO_WRAP keeps the text on one line; deserialize decodes with the same flag.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /** The object in text made by serialize; null for empty or unreadable text. */
    public static Object deserialize(String text) {
        // Empty text stands for "nothing stored".
        if (text == null || text.length() == 0)
            return null;
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Bad Base64 and unreadable object data both end here as null.
            e.printStackTrace();
            return null;
        }
    }
}
