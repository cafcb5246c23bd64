/*
 * Lazily creates one file-send client and one file-receive client for the file server host and
 * port held by the MIMClient builder. Both are registered with ManagerFactory under their class
 * names. Both methods lock on FileHelper.class, so the check-then-create step cannot run twice at
 * once. Any construction failure is rethrown as FileSocketException.
 */
package com.drarezo.im.network.file;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.exception.FileSocketException;
import com.drarezo.im.internal.ManagerFactory;

public class FileHelper {

    /**
     * Looks the client up through MIMClient.getManager first and builds one only when that returns
     * null.
     */
    public static FileSocketClient getFileClient() {
        synchronized (FileHelper.class) {
            FileSocketClient fileSocketClient = MIMClient.getManager(FileSocketClient.class);
            if (fileSocketClient == null) {

                try {
                    String ip = MIMClient.getBuilder().fileServer;
                    int port = MIMClient.getBuilder().filePort;
                    fileSocketClient = new FileSocketClient(ip, port);
                    // The registry key is the class's fully qualified name.
                    ManagerFactory.registerManager(FileSocketClient.class.getName(), fileSocketClient);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The original exception is kept as the cause.
                    throw new FileSocketException("FileBean Init FileSocketClient error: file ip may be null!", e);
                }

            }
            return fileSocketClient;
        }
    }

    /**
     * Same lookup-or-create pattern for the receive client. It shares the class lock with
     * getFileClient, so the two methods also serialise with each other.
     */
    public static FileSocketClientRec getFileClientRec() {
        synchronized (FileHelper.class) {
            FileSocketClientRec fileSocketClientRec = MIMClient.getManager(FileSocketClientRec.class);
            if (fileSocketClientRec == null) {

                try {
                    String ip = MIMClient.getBuilder().fileServer;
                    int port = MIMClient.getBuilder().filePort;
                    fileSocketClientRec = new FileSocketClientRec(ip, port);
                    ManagerFactory.registerManager(FileSocketClientRec.class.getName(), fileSocketClientRec);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new FileSocketException("FileBean Init FileSocketClient error: file ip may be null!", e);
                }

            }
            return fileSocketClientRec;
        }
    }

}
