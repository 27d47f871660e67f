/*
 * Loads indexed entries from a stream of "index=value" lines and returns them by index. load
 * parses the lines, requires indices to run 0, 1, 2 without gaps, and calls readResource for
 * values that name a resource, keeping its raw bytes. getString turns either kind of entry into a
 * String. load closes the stream it is given before it returns or throws.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class TextBundle {
    private String name;
    /**
     * Each element is a String or the byte[] contents of a referenced resource.
     */
    private Object[] strings;

    private TextBundle() {
    }

    private TextBundle(String _name, Object[] _strings) {
        this.name = _name;
        this.strings = _strings;
    }

    public final String getString(int index) {
        // Returns null for an index outside the array; byte[] entries are decoded with the
        // platform default charset into a new String on every call.
        return index >= 0 && index < this.strings.length ? (this.strings[index] instanceof byte[] ? new String((byte[]) this.strings[index]) : (String) this.strings[index]) : null;
    }

    /**
     * Reads lines of the form "index=value" with indices counting up from 0.
     * A value starting with "@" names a resource whose bytes are stored instead;
     * "\@" escapes a literal "@".
     */
    public static TextBundle load(String _name, InputStream is, String resourcePrefix) throws IOException {
        Vector entries = new Vector();
        ByteArrayOutputStream byteArrayOutputStream = null;

        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            int read = 0;
            int index = 0;

            // a last line with no line break after it ends at the end of the stream
            while ((read = is.read()) != -1 || byteArrayOutputStream.size() > 0) {
                // 10 and 13 are line feed and carriage return, so a CRLF pair yields an empty
                // line, which has no '=' and is skipped.
                if (read != 10 && read != 13 && read != -1) {
                    byteArrayOutputStream.write(read);
                } else {
                    String line;
                    int separator;
                    // 61 is '='; a line is split at its first '=', and a line without one is
                    // dropped without advancing the index.
                    if ((separator = (line = byteArrayOutputStream.toString()).indexOf(61)) != -1) {
                        // The key is not trimmed and must equal the decimal index exactly, so
                        // "0=a" then "1=b" load, while "01=b" or " 1=b" throw IOException.
                        if (!line.substring(0, separator).equals(String.valueOf(index))) {
                            throw new IOException(new StringBuffer().append("Index not sequential: ").append(line.substring(0, separator)).toString());
                        }

                        String value;
                        // The value is trimmed first, so "0= @x" reads resource "x".
                        if ((value = line.substring(separator + 1).trim()).startsWith("@")) {
                            value = value.substring(1);
                            byte[] resource = readResource(value, resourcePrefix);
                            entries.addElement(resource);
                        } else {
                            if (value.startsWith("\\@")) {
                                value = value.substring(1);
                            }

                            entries.addElement(value);
                        }

                        ++index;
                    }

                    byteArrayOutputStream.reset();
                }
            }
        } catch (Throwable e) {
            // On any failure both streams are closed and the original throwable is rethrown.
            if (byteArrayOutputStream != null) {
                byteArrayOutputStream.close();
            }

            if (is != null) {
                is.close();
            }

            throw e;
        }

        byteArrayOutputStream.close();
        if (is != null) {
            is.close();
        }

        Object[] objectArray = new Object[entries.size()];
        entries.copyInto(objectArray);
        return new TextBundle(_name, objectArray);
    }

    /**
     * Names starting with '/' are used as they are; other names get the prefix added, and
     * Class.getResourceAsStream resolves a result without a leading '/' relative to this class's
     * package.
     */
    private static byte[] readResource(String name, String prefix) throws IOException {
        InputStream resource = null;
        if (name.startsWith("/")) {
            resource = (new TextBundle()).getClass().getResourceAsStream(name);
        } else {
            resource = (new TextBundle()).getClass().getResourceAsStream(new StringBuffer().append(prefix).append(name).toString());
        }

        if (resource == null) {
            throw new IOException(new StringBuffer().append("Resource can't be open: ").append(name).toString());
        } else {
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            int read = 0;
            try {
                // Copies in 1024-byte chunks until read returns -1; the finally block closes the
                // resource even if reading fails.
                while ((read = resource.read(buffer)) >= 0) {
                    output.write(buffer, 0, read);
                }
            } finally {
                resource.close();
            }

            return output.toByteArray();
        }
    }

    public final String toString() {
        StringBuffer buffer;
        (buffer = new StringBuffer()).append(new StringBuffer().append("Contents of resource bundle: ").append(this.name).append("\n").toString());

        for (int i = 0; i != this.strings.length; ++i) {
            buffer.append(i);
            buffer.append('=');
            // append(Object) prints String entries as text and byte[] entries in Object's default
            // type-and-hash form.
            buffer.append(this.strings[i]);
            buffer.append('\n');
        }

        return buffer.toString();
    }
}
