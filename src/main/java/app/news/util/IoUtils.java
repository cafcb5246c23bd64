/*
 * Static stream, reader and writer helpers that convert between bytes, chars, strings and line
 * lists, copy data and compare content. Most conversions come in a default-charset form and an
 * Encoded form taking a charset name. A null encoding falls back to the platform default charset,
 * and an unknown name fails with UnsupportedEncodingException. The write helpers do nothing for
 * null data, and the close helpers ignore null and swallow IOException. No copy, read or compare
 * method closes the streams it is given.
 */
package app.news.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class IoUtils {
    public static final char UNIX_SEPARATOR = '/';

    /**
     * Char code 92 is the backslash.
     */
    public static final char WINDOWS_SEPARATOR = 92;

    /**
     * Unlike the two fixed separators above, this one follows the platform running the code
     * through File.separatorChar.
     */
    public static final char SYSTEM_SEPARATOR = File.separatorChar;

    public static final String LINE_SEPARATOR;

    public static final String LF = "\n";

    public static final String CRLF = "\r\n";

    /**
     * Matches the 4096-element buffers that copyLarge and copyLargeReader allocate on every call.
     */
    public static final int BUFFER_SIZE = 4096;

    static {
        // Printing an empty println into a StringWriter captures the line ending PrintWriter
        // emits, so LINE_SEPARATOR is \n on Unix-like systems and \r\n on Windows.
        StringWriter stringWriter = new StringWriter(4);
        PrintWriter printWriter = new PrintWriter(stringWriter);
        printWriter.println();
        LINE_SEPARATOR = stringWriter.toString();
    }

    public static String bytesToString(byte[] byteArray) throws IOException {
        // Decodes with the platform default charset, like the other byte-char conversions here
        // that take no encoding.
        return (new String(byteArray));
    }

    public static String bytesToStringEncoded(byte[] byteArray, String encoding) throws IOException {
        if (encoding == null)
            return (new String(byteArray));
        return (new String(byteArray, encoding));
    }

    public static void writeString(String string, OutputStream strm) throws IOException {
        if (string != null)
            strm.write(string.getBytes());
    }

    public static void writeStringEncoded(String string, OutputStream strm, String encoding) throws IOException {
        if (string != null) {
            if (encoding == null)
                writeString(string, strm);
            else
                strm.write(string.getBytes(encoding));
        }
    }

    public static void writeStringToWriter(String string, Writer out) throws IOException {
        if (string != null)
            out.write(string);
    }

    public static void writeStringBuffer(StringBuffer strbuf, OutputStream strm) throws IOException {
        if (strbuf != null)
            strm.write(strbuf.toString().getBytes());
    }

    public static void writeStringBufferEncoded(StringBuffer strbuf, OutputStream strm, String encoding)
            throws IOException {
        if (strbuf != null) {
            if (encoding == null)
                writeStringBuffer(strbuf, strm);
            else
                strm.write(strbuf.toString().getBytes(encoding));
        }
    }

    public static void writeStringBufferToWriter(StringBuffer strbuf, Writer out) throws IOException {
        if (strbuf != null)
            out.write(strbuf.toString());
    }

    public static void writeBytes(byte[] byteArray, OutputStream strm) throws IOException {
        if (byteArray != null)
            strm.write(byteArray);
    }

    public static void writeBytesToWriter(byte[] byteArray, Writer out) throws IOException {
        // The bytes are decoded with the default charset before reaching the writer, because a
        // Writer accepts only characters.
        if (byteArray != null)
            out.write(new String(byteArray));
    }

    public static void writeBytesEncoded(byte[] byteArray, Writer out, String encoding) throws IOException {
        if (byteArray != null) {
            if (encoding == null) {
                writeBytesToWriter(byteArray, out);
            } else {
                out.write(new String(byteArray, encoding));
            }
        }
    }

    public static void writeChars(char[] charArray, OutputStream strm) throws IOException {
        // Chars are encoded to bytes with the default charset, so a non-ASCII char may take more
        // than one byte.
        if (charArray != null)
            strm.write(new String(charArray).getBytes());
    }

    public static void writeCharsEncoded(char[] charArray, OutputStream strm, String encoding) throws IOException {
        if (charArray != null) {
            if (encoding == null)
                writeChars(charArray, strm);
            else
                strm.write(new String(charArray).getBytes(encoding));
        }
    }

    public static void writeCharsToWriter(char[] charArray, Writer out) throws IOException {
        if (charArray != null)
            out.write(charArray);
    }

    public static void writeLines(Collection lines, String lineEnding, OutputStream strm) throws IOException {
        if (lines == null)
            return;
        if (lineEnding == null)
            lineEnding = LINE_SEPARATOR;
        // The loop's update clause writes the line ending after every element, null ones included,
        // and after the last one too: [a, null, b] with \n produces a\n\nb\n.
        for (Iterator iterator = lines.iterator(); iterator.hasNext();
                strm.write(lineEnding.getBytes())) {
            Object line = iterator.next();
            if (line != null)
                strm.write(line.toString().getBytes());
        }
    }

    public static void writeLinesEncoded(Collection lines, String lineEnding, OutputStream strm, String encoding)
            throws IOException {
        if (encoding == null) {
            writeLines(lines, lineEnding, strm);
        } else {
            if (lines == null)
                return;
            if (lineEnding == null)
                lineEnding = LINE_SEPARATOR;
            // The line ending is encoded in the same charset as the lines.
            for (Iterator iterator = lines.iterator(); iterator.hasNext();
                    strm.write(lineEnding.getBytes(encoding))) {
                Object line = iterator.next();
                if (line != null)
                    strm.write(line.toString().getBytes(encoding));
            }
        }
    }

    public static void writeLinesToWriter(Collection lines, String lineEnding, Writer out) throws IOException {
        if (lines == null)
            return;
        if (lineEnding == null)
            lineEnding = LINE_SEPARATOR;
        for (Iterator iterator = lines.iterator(); iterator.hasNext();
                out.write(lineEnding)) {
            Object line = iterator.next();
            if (line != null)
                out.write(line.toString());
        }
    }

    /**
     * Null-tolerant close for cleanup paths: a failure on close is swallowed, so it can be called
     * from a finally block without throwing.
     */
    public static void closeInputStream(InputStream strm) {
        if (strm != null)
            try {
                strm.close();
            } catch (IOException ignored) {
            }
    }

    public static void closeOutputStream(OutputStream out) {
        if (out != null)
            try {
                out.close();
            } catch (IOException ignored) {
            }
    }

    public static void closeReader(Reader in) {
        if (in != null)
            try {
                in.close();
            } catch (IOException ignored) {
            }
    }

    public static void closeWriter(Writer out) {
        if (out != null)
            try {
                out.close();
            } catch (IOException ignored) {
            }
    }

    /**
     * Wrapping in BufferedInputStream avoids a separate underlying read per byte. The streams are
     * then compared one byte at a time and are consumed as they are read.
     */
    public static boolean contentEquals(InputStream strm1, InputStream strm2) throws IOException {
        if (!(strm1 instanceof BufferedInputStream))
            strm1 = new BufferedInputStream(strm1);
        if (!(strm2 instanceof BufferedInputStream))
            strm2 = new BufferedInputStream(strm2);
        int ch = strm1.read();
        while (-1 != ch) {
            int ch2 = strm2.read();
            if (ch != ch2)
                return (false);
            ch = strm1.read();
        }

        // The streams are equal only if the second ends exactly when the first does: comparing ab
        // with abc matches two bytes, then reads c instead of -1 and returns false.
        int ch2 = strm2.read();
        return (ch2 == -1);
    }

    public static boolean contentEqualsReaders(Reader reader1, Reader reader2) throws IOException {
        if (!(reader1 instanceof BufferedReader))
            reader1 = new BufferedReader(reader1);
        if (!(reader2 instanceof BufferedReader))
            reader2 = new BufferedReader(reader2);
        int ch = reader1.read();
        while (-1 != ch) {
            int ch2 = reader2.read();
            if (ch != ch2)
                return (false);
            ch = reader1.read();
        }

        // As with the byte version, leftover chars in the second reader make the contents unequal.
        int ch2 = reader2.read();
        return (ch2 == -1);
    }

    public static int copyStream(InputStream input, OutputStream output) throws IOException {
        // The copy always runs to the end; only the returned count becomes -1 when more than
        // Integer.MAX_VALUE bytes were copied, and copyLarge returns the real size.
        long count = copyLarge(input, output);
        if (count > 2147483647L)
            return (-1);
        return (int) (count);
    }

    /**
     * Returns the number of chars copied, not bytes, with the same -1 rule above
     * Integer.MAX_VALUE.
     */
    public static int copyReader(Reader input, Writer output) throws IOException {
        long count = copyLargeReader(input, output);
        if (count > 2147483647L)
            return (-1);
        return (int) (count);
    }

    public static void copyStreamToWriter(InputStream input, Writer output) throws IOException {
        // The InputStreamReader decodes with the default charset and is left open, so the input
        // stays open too.
        Reader in = new InputStreamReader(input);
        copyReader(in, output);
    }

    public static void copyStreamToWriterEncoded(InputStream input, Writer output, String encoding) throws IOException {
        if (encoding == null) {
            copyStreamToWriter(input, output);
        } else {
            Reader in = new InputStreamReader(input, encoding);
            copyReader(in, output);
        }
    }

    public static void copyReaderToStream(Reader input, OutputStream output) throws IOException {
        OutputStreamWriter out = new OutputStreamWriter(output);
        copyReader(input, out);
        // OutputStreamWriter buffers encoded bytes internally. Because the writer is never closed,
        // without this flush the tail of the data could stay in the writer and never reach output.
        out.flush();
    }

    public static void copyReaderToStreamEncoded(Reader input, OutputStream output, String encoding) throws IOException {
        if (encoding == null) {
            copyReaderToStream(input, output);
        } else {
            OutputStreamWriter out = new OutputStreamWriter(output, encoding);
            copyReader(input, out);
            out.flush();
        }
    }

    public static long copyLarge(InputStream input, OutputStream output) throws IOException {
        long count = 0L;
        byte[] buffer = new byte[4096];
        int n;
        // Loops until read reports end of stream with -1, writing exactly the n bytes each read
        // filled. The output is not flushed, so any buffering in it is the caller's concern.
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return (count);
    }

    public static long copyLargeReader(Reader input, Writer output) throws IOException {
        long count = 0L;
        char[] buffer = new char[4096];
        int n;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return (count);
    }

    public static List readLines(InputStream input) throws IOException {
        // Lines are decoded with the default charset; the returned raw List holds Strings.
        InputStreamReader reader = new InputStreamReader(input);
        return (readerToLines(reader));
    }

    public static List readLinesEncoded(InputStream input, String encoding) throws IOException {
        if (encoding == null)
            return readLines(input);
        InputStreamReader reader = new InputStreamReader(input, encoding);
        return (readerToLines(reader));
    }

    public static List readerToLines(Reader input) throws IOException {
        BufferedReader reader = new BufferedReader(input);
        List list = new ArrayList();

        // readLine strips \n, \r or \r\n terminators, so the list holds bare lines. Empty input
        // gives an empty list, and a trailing terminator adds no empty last line.
        String line = reader.readLine();
        while (line != null) {
            list.add(line);
            line = reader.readLine();
        }
        return (list);
    }

    public static byte[] stringToBytes(String input)
            throws IOException {
        // There is no null check here: a null input throws NullPointerException, as it does in
        // stringToInputStream.
        return (input.getBytes());
    }

    public static char[] readToCharArray(InputStream input) throws IOException {
        // The whole decoded stream is collected in memory, so this suits only inputs that fit in
        // the heap.
        CharArrayWriter output = new CharArrayWriter();
        copyStreamToWriter(input, output);
        return (output.toCharArray());
    }

    public static char[] readToCharArrayEncoded(InputStream input, String encoding) throws IOException {
        CharArrayWriter output = new CharArrayWriter();
        copyStreamToWriterEncoded(input, output, encoding);
        return (output.toCharArray());
    }

    public static char[] readerToCharArray(Reader input) throws IOException {
        CharArrayWriter output = new CharArrayWriter();
        copyReader(input, output);
        return (output.toCharArray());
    }

    public static InputStream stringToInputStream(String input) {
        byte[] bar = input.getBytes();
        return (new ByteArrayInputStream(bar));
    }

    public static InputStream stringToInputStreamEncoded(String input, String encoding) throws IOException {
        byte[] bar;
        if (encoding == null)
            bar = input.getBytes();
        else
            bar = input.getBytes(encoding);
        return (new ByteArrayInputStream(bar));
    }

    public static String readToString(InputStream input) throws IOException {
        // Reads the entire stream into memory through copyStreamToWriter, so it decodes with the
        // default charset.
        StringWriter sw = new StringWriter();
        copyStreamToWriter(input, sw);
        return (sw.toString());
    }

    public static String readToStringEncoded(InputStream input, String encoding) throws IOException {
        StringWriter sw = new StringWriter();
        copyStreamToWriterEncoded(input, sw, encoding);
        return (sw.toString());
    }

    public static String readerToString(Reader input) throws IOException {
        StringWriter sw = new StringWriter();
        // Reads the reader to its end; the char count that copyReader returns is discarded.
        copyReader(input, sw);
        return (sw.toString());
    }
}
