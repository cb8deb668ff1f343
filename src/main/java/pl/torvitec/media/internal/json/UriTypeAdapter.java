/*
 * Gson adapter that stores a Uri as its toString() form and rebuilds it with Uri.parse. On write
 * the text is quoted by hand because jsonValue emits raw JSON.
 */
package pl.torvitec.media.internal.json;

import android.net.Uri;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class UriTypeAdapter extends TypeAdapter<Uri> {

    @Override
    public void write(JsonWriter out, Uri value) throws IOException {
        out.jsonValue("\"" + value.toString() + "\"");
    }

    @Override
    public Uri read(JsonReader in) throws IOException {
        return Uri.parse(in.nextString());
    }

}
