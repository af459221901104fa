/*
 * Bridges Gson's element model and character streams. parse reads one JSON element and turns
 * stream errors into Gson's unchecked exceptions, and write emits an element. writerForAppendable
 * lets any Appendable serve as a Writer by passing character arrays through a reusable
 * CharSequence view.
 */
package gson.internal;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.stream.MalformedJsonException;

import java.io.EOFException;
import java.io.IOException;
import java.io.Writer;

public final class Streams {

    /**
     * An empty input gives JsonNull. An end of input after the first token, malformed JSON or a
     * bad number gives JsonSyntaxException, and any other I/O error gives JsonIOException.
     */
    public static JsonElement parse(JsonReader reader) throws JsonIOException, JsonSyntaxException {
        // Stays true until the first token has been peeked, so an empty document can be told apart from a truncated one.
        boolean isEmpty = true;
        try {
            reader.peek();
            isEmpty = false;
            return TypeAdapters.JSON_ELEMENT.read(reader);
        } catch (EOFException e) {
            if (isEmpty) {
                return JsonNull.INSTANCE;
            }
            throw new JsonSyntaxException(e);
        } catch (MalformedJsonException e) {
            throw new JsonSyntaxException(e);
        } catch (IOException e) {
            throw new JsonIOException(e);
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }

    public static void write(JsonElement element, JsonWriter writer) throws IOException {
        TypeAdapters.JSON_ELEMENT.write(writer, element);
    }

    public static Writer writerForAppendable(Appendable appendable) {
        // A Writer is returned as it is, so no wrapper is made.
        return appendable instanceof Writer ? (Writer) appendable : new AppendableWriter(appendable);
    }

    private static final class AppendableWriter extends Writer {
        private final Appendable appendable;
        /**
         * Reused for every write; it only points at the caller's array and does not copy it.
         */
        private final CharSequenceBuffer charBuffer = new CharSequenceBuffer();

        /**
         * Nothing is buffered here, so flush and close have nothing to do.
         */
        @Override
        public void flush() {
        }

        AppendableWriter(Appendable appendable) {
            this.appendable = appendable;
        }

        @Override
        public void write(char[] chars, int offset, int length) throws IOException {
            this.charBuffer.chars = chars;
            // append takes a start and an end index, so offset 2 with length 3 appends characters
            // 2 to 4.
            this.appendable.append(this.charBuffer, offset, offset + length);
        }

        static class CharSequenceBuffer implements CharSequence {
            char[] chars;

            CharSequenceBuffer() {
            }

            @Override
            public int length() {
                // Gives the whole array length, not the length of the slice being written.
                return this.chars.length;
            }

            @Override
            public char charAt(int index) {
                return this.chars[index];
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                return new String(this.chars, start, end - start);
            }
        }

        @Override
        public void close() {
        }

        @Override
        public void write(int c) throws IOException {
            // The cast keeps only the low 16 bits of c.
            this.appendable.append((char) c);
        }
    }
}
