package com.drarezo.im;

import com.drarezo.im.network.ImByteArrayDecoder;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.netty.buffer.Unpooled;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Frames arrive from TCP glued together or cut apart; the decoder must hand out whole frames. */
public class ImFrameDecoderTest {

    private static byte[] frame(String json) {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        byte[] f = new byte[body.length + 7];
        f[0] = 6;
        f[4] = (byte) body.length;
        System.arraycopy(body, 0, f, 5, body.length);
        return f;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    @Test
    public void splitsGluedFramesAndJoinsCutOnes() {
        ImByteArrayDecoder decoder = new ImByteArrayDecoder();
        byte[] one = frame("{\"cid\":\"login\"}");
        byte[] two = frame("{\"cid\":\"msg\",\"sq\":7}");
        List<Object> out = new ArrayList<>();

        decoder.decode(null, Unpooled.wrappedBuffer(concat(one, two)), out);
        assertEquals(2, out.size());
        assertArrayEquals(one, (byte[]) out.get(0));
        assertArrayEquals(two, (byte[]) out.get(1));

        out.clear();
        byte[] glued = concat(one, two);
        byte[] head = new byte[one.length + 3];
        byte[] tail = new byte[glued.length - head.length];
        System.arraycopy(glued, 0, head, 0, head.length);
        System.arraycopy(glued, head.length, tail, 0, tail.length);
        decoder.decode(null, Unpooled.wrappedBuffer(head), out);
        assertEquals(1, out.size());
        decoder.decode(null, Unpooled.wrappedBuffer(tail), out);
        assertEquals(2, out.size());
        assertArrayEquals(two, (byte[]) out.get(1));
    }

    @Test
    public void keepsTheOneByteThatStartsTheNextFrame() {
        ImByteArrayDecoder decoder = new ImByteArrayDecoder();
        byte[] one = frame("{\"cid\":\"login\"}");
        byte[] two = frame("{\"cid\":\"msg\",\"sq\":7}");
        byte[] glued = concat(one, two);
        List<Object> out = new ArrayList<>();

        decoder.decode(null, Unpooled.wrappedBuffer(Arrays.copyOf(glued, one.length + 1)), out);
        decoder.decode(null, Unpooled.wrappedBuffer(Arrays.copyOfRange(glued, one.length + 1, glued.length)), out);
        assertEquals(2, out.size());
        assertArrayEquals(two, (byte[]) out.get(1));
    }
}
