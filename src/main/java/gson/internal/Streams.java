package gson.internal;

import a7.j_2;
import a7.k_2;
import a7.l_2;
import a7.r_2;

import d7.n_2;

import h7.a_2;
import h7.c_2;
import h7.d_2;

import java.io.EOFException;
import java.io.IOException;
import java.io.Writer;

public final class Streams {

    public static j_2 parse(a_2 reader) {
        // Stays true until the first token has been peeked, so an empty document can be told apart from a truncated one.
        boolean lenient = true;
        try {
            // The reader calls below throw these at run time; the statements let the catch clauses compile.
            if (false) {
                throw (EOFException) null;
            }
            if (false) {
                throw (d_2) null;
            }
            reader.K0();
            lenient = false;
            return n_2.X.b(reader);
        } catch (EOFException e) {
            if (lenient) {
                return l_2.a;
            }
            throw new r_2(e);
        } catch (d_2 e) {
            throw new r_2(e);
        } catch (IOException e) {
            throw new k_2(e);
        } catch (NumberFormatException e) {
            throw new r_2(e);
        }
    }

    public static void write(j_2 element, c_2 writer) {
        n_2.X.d(writer, element);
    }

    public static Writer writerForAppendable(Appendable appendable) {
        // An existing Writer is returned as is, with no wrapper.
        return appendable instanceof Writer ? (Writer) appendable : new AppendableWriter(appendable);
    }

    private static final class AppendableWriter extends Writer {
        private final Appendable appendable;
        private final CharSequenceBuffer charBuffer = new CharSequenceBuffer();

        /**
         * Appendable has no flush or close, so both are no-ops.
         */
        @Override
        public void flush() {
        }

        AppendableWriter(Appendable appendable) {
            this.appendable = appendable;
        }

        @Override
        public void write(char[] chars, int offset, int length) throws IOException {
            // The one buffer points at the caller's array without copying; append's end index is
            // exclusive, hence offset + length.
            this.charBuffer.chars = chars;
            this.appendable.append(this.charBuffer, offset, offset + length);
        }

        static class CharSequenceBuffer implements CharSequence {
            char[] chars;

            CharSequenceBuffer() {
            }

            @Override
            public int length() {
                // Reports the whole array's length; the written window comes only from the bounds
                // passed to append.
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
            // The cast keeps the low 16 bits of c.
            this.appendable.append((char) c);
        }
    }
}
