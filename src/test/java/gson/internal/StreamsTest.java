/*
 * Tests Gson's internal Streams helpers and Excluder. One test parses JSON text into a tree and
 * writes it back unchanged through an Appendable adapter. The other registers the default excluder
 * as a type adapter factory and checks that transient fields and anonymous classes are dropped
 * while versioned fields stay when no version is set.
 */
package gson.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Since;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

public class StreamsTest {
    @Test
    public void parseAndWrite() throws Exception {
        JsonElement element = Streams.parse(new JsonReader(new StringReader("{\"a\":[1,true,null]}")));
        assertEquals(1, element.getAsJsonObject().getAsJsonArray("a").get(0).getAsInt());
        // Empty input parses to JSON null rather than throwing.
        assertTrue(Streams.parse(new JsonReader(new StringReader(""))).isJsonNull());
        StringBuilder out = new StringBuilder();
        Streams.write(element, new JsonWriter(Streams.writerForAppendable(out)));
        assertEquals("{\"a\":[1,true,null]}", out.toString());
    }

    static class Versioned {
        @Since(2.0)
        int newer = 1;
        transient int skipped = 2;
        int plain = 3;
    }

    @Test
    public void excluderAsTypeAdapterFactory() throws Exception {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(Excluder.DEFAULT).create();
        assertEquals("{\"newer\":1,\"plain\":3}", gson.toJson(new Versioned()));
        // The true argument asks whether the field is excluded when serializing.
        assertTrue(Excluder.DEFAULT.excludeField(Versioned.class.getDeclaredField("skipped"), true));
        assertTrue(Excluder.DEFAULT.excludeClass(new Object() { }.getClass(), true));
        // The anonymous class is excluded, so serializing an instance yields the literal null.
        assertEquals("null", gson.toJson(new Object() { }));
    }
}
