/*
 * Splits a byte stream into whole protocol frames, emitting one byte array per frame. Each frame
 * starts with a type byte. Heartbeat and negotiate frames have fixed sizes, while PB and JSON
 * frames carry a four-byte length after the type byte. Bytes that do not yet form a whole frame
 * are kept in lastBytes and placed in front of the next read. reset clears them after an
 * exception, on an unknown type, when the data is consumed exactly, and when the handler sees the
 * channel go inactive.
 */
package com.drarezo.im.network;

import com.drarezo.im.api.type.TransmissionType;
import com.drarezo.im.core.RequestBytesWrapper;

import app.im.manager.LogManagerAccessor;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.bytes.ByteArrayDecoder;

import java.util.List;

public class ImByteArrayDecoder extends ByteArrayDecoder {

    /**
     * Leftover bytes of a partial frame from earlier reads; null or empty when nothing is pending.
     */
    public byte[] lastBytes;

    /**
     * Length of the most recently sized frame; reset sets it back to zero.
     */
    public long total;

    private byte[] byteMerger(byte[] head, byte[] tail) {
        byte[] merged = new byte[head.length + tail.length];
        System.arraycopy(head, 0, merged, 0, head.length);
        System.arraycopy(tail, 0, merged, head.length, tail.length);
        return merged;
    }

    private void decodeByteBuf(ByteBuf in, List<Object> out, int length) {
        byte[] preReadBytes = new byte[length];
        // Copies length bytes from absolute index 0 without moving the reader index.
        in.getBytes(0, preReadBytes);
        byte[] retBytes = preReadBytes;

        if (lastBytes != null && lastBytes.length > 0) {
            retBytes = byteMerger(lastBytes, retBytes);
        }

        int allLen = retBytes.length;

        // With fewer than five bytes, the type byte and length field may be incomplete, so all of
        // them are stored for the next read.
        if (allLen < 5) {
            lastBytes = retBytes;
            return;
        }

        int i = 0;
        // an unsupported type leaves the length at zero
        int curRawLength = 0;
        for (i = 0; i < allLen; ) {
            // True when at most four bytes remain from i. For example, with allLen 12 and i 8, the
            // last four bytes are kept as the start of the next frame.
            if (allLen - 1 - i < 4) {
                lastBytes = new byte[allLen - i];
                System.arraycopy(retBytes, i, lastBytes, 0, lastBytes.length);
                break;
            } else {
                byte messageFlag = retBytes[i];
                TransmissionType transmissionType = TransmissionType.valueOf(messageFlag);
                switch (transmissionType) {
                    case HEARTBEAT_REQ:
                    case HEARTBEAT_RSP:
                        curRawLength = 7;
                        total = curRawLength;
                        break;
                    case NEGOTIATE_REQ:
                    case NEGOTIATE_RSP:
                        curRawLength = 8;
                        total = curRawLength;
                        break;
                    case PB:
                    case JSON:
                    case JSON_ENCRYPT:
                        byte[] lengthBytes = new byte[4];
                        lengthBytes[0] = retBytes[i + 1];
                        lengthBytes[1] = retBytes[i + 2];
                        lengthBytes[2] = retBytes[i + 3];
                        lengthBytes[3] = retBytes[i + 4];
                        int msgLen = RequestBytesWrapper.bytesToInt(lengthBytes);
                        // Rejects negative lengths and any length for which adding 7 would
                        // overflow an int.
                        if (msgLen < 0 || msgLen > Integer.MAX_VALUE - 7) {
                            throw new IllegalArgumentException("Invalid message length: " + msgLen);
                        }
                        // For example, a length field of 10 gives a 17-byte frame starting at i.
                        curRawLength = msgLen + 7;
                        total = curRawLength;

                        break;
                    default:
                        // An unknown type byte drops all buffered state and leaves the length at
                        // 0. The check below then throws, and decode logs the error and resets.
                        reset();
                        curRawLength = 0;
                }

                if (curRawLength <= 0) {
                    throw new IllegalArgumentException("Invalid message length: " + curRawLength);
                }


                // The frame runs past the data in hand. For example, with i 0, a 17-byte frame and
                // allLen 12, all 12 bytes are kept until more data arrives.
                if (i + curRawLength - 1 > allLen - 1) {
                    lastBytes = new byte[allLen - i];
                    System.arraycopy(retBytes, i, lastBytes, 0, lastBytes.length);
                    break;
                } else {
                    byte[] outTmp = new byte[curRawLength];
                    System.arraycopy(retBytes, i, outTmp, 0, outTmp.length);
                    out.add(outTmp);

                    // Both branches below leave i on the first byte after the frame. The loop then
                    // reads the next frame or ends once i reaches allLen.
                    i = i + curRawLength - 1;
                    if (i == allLen - 1) {
                        i ++;
                        break;
                    } else {
                        i ++;
                    }
                }
            }
        }
        // i equals allLen only when every byte formed complete frames. Without this reset, the
        // earlier leftover, already merged into retBytes, would be prepended again on the next
        // read.
        if (i == allLen) {
            reset();
        }
    }

    public void reset() {
        lastBytes = null;
        total = 0;
    }

    @Override
    public void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
        try {
            // Any exception, including the length checks, is logged and clears the buffered bytes,
            // so parsing starts over on the next read instead of failing the pipeline.
            int length = in.readableBytes();

            // Returns without output when there is nothing new and nothing pending.
            if ((lastBytes == null || lastBytes.length == 0) && length == 0) {
                return;
            }

            decodeByteBuf(in, out, length);

        } catch (Exception e) {
            LogManagerAccessor.getLogManager().e(e);
            reset();
        }
    }
}
