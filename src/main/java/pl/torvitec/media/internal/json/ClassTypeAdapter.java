/*
 * Gson adapter that writes a Class as its fully qualified name and reads it back through
 * Class.forName.
 */
package pl.torvitec.media.internal.json;

import android.util.Log;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class ClassTypeAdapter extends TypeAdapter<Class> {

    @Override
    public void write(JsonWriter out, Class value) throws IOException {
        // jsonValue writes raw text, so the name is wrapped in quotes by hand to form a JSON
        // string, for example "java.lang.String".
        out.jsonValue("\"" + value.getName() + "\"");
    }

    @Override
    public Class read(JsonReader in) throws IOException {
        String className = in.nextString();
        try {
            // An unknown class name is logged and returns null instead of throwing, so the
            // enclosing object still deserializes, with a null field.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            Log.e(getClass().getSimpleName(), "Cannot find class for: " + className);
            return null;
        }
    }

}
