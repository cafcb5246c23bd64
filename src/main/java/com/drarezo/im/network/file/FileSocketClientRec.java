package com.drarezo.im.network.file;

import java.io.DataInputStream;
import java.io.IOException;

/** Connection to the version 4 file socket that receives file frames (type, length, body, CRC). */
public class FileSocketClientRec extends FileSocketClient {

    public FileSocketClientRec(String host, int port) {
        super(host, port);
    }

    /** Blocks for the next frame and returns its body. */
    public byte[] receive() throws IOException {
        DataInputStream in = new DataInputStream(input());
        in.readByte();
        int length = in.readInt();
        byte[] body = new byte[length];
        in.readFully(body);
        in.readShort();
        return body;
    }
}
