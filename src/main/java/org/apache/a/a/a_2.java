package org.apache.a.a;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public final class a_2 {
    public static final char a;
    public static final String b;

    static {
        // Holds the line separator exactly as PrintWriter.println writes it on this platform.
        a = File.separatorChar;
        StringWriter stringWriter = new StringWriter(4);
        new PrintWriter(stringWriter).println();
        b = stringWriter.toString();
    }

    public static String a(InputStream inputStream) throws IOException {
        StringWriter stringWriter = new StringWriter();
        // The reader decodes with the platform default charset.
        a(new InputStreamReader(inputStream), stringWriter);
        return stringWriter.toString();
    }

    public static InputStream a(String str) {
        byte[] bytes = str.getBytes();
        return new ByteArrayInputStream(bytes);
    }

    /**
     * Copies in 4096-char chunks until read returns -1 and returns the total as a long. Neither
     * stream is closed here.
     */
    private static long a(Reader reader, Writer writer) throws IOException {
        char[] buffer = new char[4096];
        long count = 0;
        while (true) {
            int read = reader.read(buffer);
            if (-1 == read) {
                break;
            }
            writer.write(buffer, 0, read);
            count += (long) read;
        }
        return count;
    }
}
