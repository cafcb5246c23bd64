package com.branoro.stub.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.branoro.iot.msmart.crypto.StringCodec;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for a BLE appliance of the IoT kit (a device this machine lacks), on Robolectric's
 * Bluetooth shadows. While installed it advertises every 100 ms to each running LE scan of the
 * adapter: its name and the kit's manufacturer record (0xFF, mark 0xA8 0x06, protocol version 0,
 * flags, sub type, SN8). A GATT connection to it offers the kit's channels (service 0xFF80: write
 * 0xFF81, notify 0xFF82; 0xFF90: 0xFF91, 0xFF92; 0xFFC0: 0xFFC1, 0xFFC2; 0xFF70: 0xFF71, 0xFF72).
 * Frames are the kit's protocol-0 frames: AA 55, length, message id, command, the body sealed with
 * AES (ECB, PKCS#5) and a checksum byte (the two's complement of the sum from the length on).
 * Bodies are sealed under the kit's default key until the key exchange: command 1 {1,...} is
 * answered with the appliance's P-256 public key; command 1 {2,2, the app's public key, its check
 * code} is answered {2,2,0} when the check code opens under the ECDH key to the value the app's
 * StringCodec gives for the kit's check text, after which both sides use that key. Command 3 (the
 * token check) answers 0 when the bytes are the appliance's token (an unbound appliance takes the
 * token a bind writes); command 99 answers its serial, protocol version length and sub type.
 * Transparent data on 0xFF91 is an appliance command: {1, power} and {2, temperature} set the
 * state, {3} reads it; each is answered on 0xFF92 with {0x80 | command, power, temperature}.
 * Every reply carries the id of the request it answers.
 * <p>
 * Installed for after-sales ({@link #installAfterSales}) it advertises the short record (version 3,
 * SN8, type, last four of the serial) with the after-sales flag in its extension record, offers
 * service 0xFD24 (command 0xFF31/0xFF32, push 0xFF33/0xFF34) and speaks the version-3 frames: AA 55,
 * a two-byte length, message id, type, a two-byte counter and the body, a CRC-16 (CCITT, from 0, low
 * byte first) over the bytes from the length on. The key exchange request (type 0x10, {3, 1, the
 * app's P-256 key, its random}) is answered with the appliance's certificates (its own root, the
 * device certificate it signed), a module nonce and the proof: AES-CMAC of the request and the
 * reply so far under the first 16 bytes of SHA-256(ECDH secret, the app's random, the nonce). Its
 * root is the stand-in's own, not the maker's, so the kit refuses it.
 */
public final class BleAppliance {

    static final String DEFAULT_KEY = "7aa4e56f4f4f04282735a342937073a8";
    static final String CHECK_TEXT = "gck0y5tTttyDfUZittKtwMqZtsKtTYtytu1tPcTvfXC=";
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    public final String name;
    public final String serial;
    /** The token it checks; an appliance installed with none is unbound and keeps the first token a bind writes. */
    public String token;
    public int power;
    public int temperature = 26;
    /** The transparent commands received, in order (after-sales: the key exchange requests). */
    public final ArrayList<byte[]> received = new ArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter adapter;
    private final byte[] advertisement;
    private KeyPair keyPair;
    private byte[] sessionKey;
    private boolean afterSales;

    private BleAppliance(BluetoothAdapter adapter, BluetoothDevice device, String name, String serial, String token) {
        this(adapter, device, name, serial, token, advertisement(name, serial));
    }

    private BleAppliance(BluetoothAdapter adapter, BluetoothDevice device, String name, String serial, String token,
                         byte[] advertisement) {
        this.adapter = adapter;
        this.device = device;
        this.name = name;
        this.serial = serial;
        this.token = token;
        this.advertisement = advertisement;
    }

    /**
     * Puts an appliance with this name ("prefix_type_four") and address in range; serial is its
     * 32-character serial (its SN8 is characters 9 to 16), token the hex token it checks.
     */
    public static BleAppliance install(Context context, String name, String address, String serial, String token) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        BleAppliance appliance = new BleAppliance(adapter, device, name, serial, token);
        shadowOf(device).setGattConnectionInterceptor(gatt -> appliance.main.post(() -> appliance.serve(gatt)));
        appliance.main.post(appliance::advertise);
        return appliance;
    }

    /** Puts an after-sales appliance (protocol 3) with this name, address and serial in range. */
    public static BleAppliance installAfterSales(Context context, String name, String address, String serial) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        BleAppliance appliance = new BleAppliance(adapter, device, name, serial, "", afterSalesAdvertisement(name, serial));
        appliance.afterSales = true;
        shadowOf(device).setGattConnectionInterceptor(gatt -> appliance.main.post(() -> appliance.serve(gatt)));
        appliance.main.post(appliance::advertise);
        return appliance;
    }

    private void advertise() {
        if (adapter.isEnabled()) {
            for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                scan.onLeScan(device, -52, advertisement.clone());
            }
        }
        main.postDelayed(this::advertise, 100);
    }

    private static byte[] advertisement(String name, String serial) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        out.write(nameBytes.length + 1);
        out.write(0x09);
        out.write(nameBytes, 0, nameBytes.length);
        byte[] sn8 = serial.substring(9, 17).getBytes(StandardCharsets.US_ASCII);
        out.write(7 + sn8.length);
        out.write(0xFF);
        out.write(0xA8);
        out.write(0x06);
        out.write(0); // protocol version 0
        out.write(0x04); // single module, not configured, configurable
        out.write(0x01); // sub type, little end first
        out.write(0x00);
        out.write(sn8, 0, sn8.length);
        return out.toByteArray();
    }

    private static byte[] afterSalesAdvertisement(String name, String serial) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        out.write(nameBytes.length + 1);
        out.write(0x09);
        out.write(nameBytes, 0, nameBytes.length);
        byte[] main = (serial.substring(9, 17) + serial.substring(4, 6) + serial.substring(serial.length() - 4))
                .getBytes(StandardCharsets.US_ASCII);
        out.write(4 + main.length);
        out.write(0xFF);
        out.write(0xA8);
        out.write(0x06);
        out.write(3); // the short record
        out.write(main, 0, main.length);
        byte[] extension = {(byte) 0xFF, (byte) 0xA8, 0x06, 3, 0x04, 0x02 /* after-sales */, (byte) 0xC4,
                0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0};
        out.write(extension.length);
        out.write(extension, 0, extension.length);
        return out.toByteArray();
    }

    private void serve(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        int[][] channels = afterSales
                ? new int[][]{{0xFD24, 0xFF31, 0xFF32, 0xFF33, 0xFF34}, {0xFFC0, 0xFFC1, 0xFFC2}, {0xFF70, 0xFF71, 0xFF72}}
                : new int[][]{{0xFF80, 0xFF81, 0xFF82}, {0xFF90, 0xFF91, 0xFF92}, {0xFFC0, 0xFFC1, 0xFFC2}, {0xFF70, 0xFF71, 0xFF72}};
        for (int[] channel : channels) {
            BluetoothGattService service = new BluetoothGattService(uuid(channel[0]), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (int i = 1; i < channel.length; i += 2) {
                BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(uuid(channel[i]),
                        BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
                BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(uuid(channel[i + 1]),
                        BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
                notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
                service.addCharacteristic(write);
                service.addCharacteristic(notify);
                shadow.allowCharacteristicNotification(notify);
            }
            shadow.addDiscoverableService(service);
        }
        sessionKey = null;
        BluetoothGattCallback app = shadow.getGattCallback();
        // a radio answers later, never inside the call that sent: each event reaches the app from the main looper
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                main.post(() -> app.onConnectionStateChange(g, status, newState));
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                main.post(() -> app.onServicesDiscovered(g, status));
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                main.post(() -> app.onMtuChanged(g, mtu, status));
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
                main.post(() -> app.onReadRemoteRssi(g, rssi, status));
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                main.post(() -> app.onDescriptorWrite(g, descriptor, status));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                byte[] frame = characteristic.getValue().clone();
                main.post(() -> {
                    app.onCharacteristicWrite(g, characteristic, status);
                    answer(g, app, characteristic.getUuid(), frame);
                });
            }
        });
        shadow.notifyConnection(device.getAddress());
    }

    private static UUID uuid(int shortUuid) {
        return UUID.fromString(String.format("%08X-0000-1000-8000-00805F9B34FB", shortUuid));
    }

    private void answer(BluetoothGatt gatt, BluetoothGattCallback app, UUID written, byte[] frame) {
        if (afterSales) {
            answerAfterSales(gatt, app, written, frame);
            return;
        }
        int len = frame.length > 2 ? frame[2] & 0xFF : 0;
        if (frame.length < 6 || (frame[0] & 0xFF) != 0xAA || frame[1] != 0x55 || frame.length != len + 2
                || checksum(frame, len) != frame[len + 1]) {
            return; // not a whole frame of the kit: a module drops it
        }
        byte id = frame[3];
        byte command = frame[4];
        byte[] body = open(Arrays.copyOfRange(frame, 5, len + 1));
        if (body == null) {
            return;
        }
        byte[] reply;
        if (written.equals(uuid(0xFF91))) {
            received.add(body);
            reply = transparent(body);
        } else if (command == 1 && body.length > 0 && body[0] == 1) {
            reply = keyExchangeStart();
        } else if (command == 1 && body.length > 66 && body[0] == 2) {
            reply = keyExchangeCheck(body);
        } else if (command == 3) {
            if (token.isEmpty()) {
                token = bytesToHex(body);
            }
            reply = new byte[]{(byte) (bytesToHex(body).equalsIgnoreCase(token) ? 0 : 1)};
        } else if (command == 99) {
            reply = serialReply();
        } else {
            reply = new byte[]{(byte) 0xFF, command};
        }
        boolean transport = written.equals(uuid(0xFF91));
        byte[] sealed = frame(id, transport ? 2 : command, seal(reply));
        if (command == 1 && reply.length == 3 && reply[2] == 0) {
            sessionKey = pendingKey; // the check passed: from the next frame on, the ECDH key
        }
        notifyFrame(gatt, app, transport ? 0xFF90 : 0xFF80, transport ? 0xFF92 : 0xFF82, sealed);
    }

    private byte[] pendingKey;

    private void answerAfterSales(BluetoothGatt gatt, BluetoothGattCallback app, UUID written, byte[] frame) {
        int len = frame.length >= 4 ? (frame[2] & 0xFF) | (frame[3] & 0xFF) << 8 : 0;
        if (frame.length < 10 || (frame[0] & 0xFF) != 0xAA || frame[1] != 0x55 || frame.length != len + 2
                || !Arrays.equals(crc16(Arrays.copyOfRange(frame, 2, len)), Arrays.copyOfRange(frame, len, len + 2))
                || !written.equals(uuid(0xFF31))) {
            return;
        }
        byte[] request = Arrays.copyOfRange(frame, 8, len); // after the head and the counter
        if (frame[5] != 0x10 || request.length < 5 || request[0] != 3) {
            return; // before the key exchange the appliance answers nothing else
        }
        received.add(request);
        try {
            int keyLen = (request[2] & 0xFF) | (request[3] & 0xFF) << 8;
            byte[] appKey = Arrays.copyOfRange(request, 4, 4 + keyLen);
            byte[] appRandom = Arrays.copyOfRange(request, 5 + keyLen, 5 + keyLen + (request[4 + keyLen] & 0xFF));
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(256);
            KeyPair rootKeys = generator.generateKeyPair();
            KeyPair deviceKeys = generator.generateKeyPair();
            byte[] root = certificate("CN=Appliance Root", rootKeys, "CN=Appliance Root", rootKeys.getPublic());
            byte[] deviceCert = certificate("CN=Appliance Root", rootKeys, "CN=" + serial, deviceKeys.getPublic());
            byte[] nonce = new byte[16];
            new java.security.SecureRandom().nextBytes(nonce);
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            reply.write(3);
            reply.write(1);
            reply.write(0);
            reply.write(root.length & 0xFF);
            reply.write(root.length >> 8);
            reply.write(root, 0, root.length);
            reply.write(deviceCert.length & 0xFF);
            reply.write(deviceCert.length >> 8);
            reply.write(deviceCert, 0, deviceCert.length);
            reply.write(nonce.length);
            reply.write(nonce, 0, nonce.length);
            byte[] payload = reply.toByteArray();
            ECPublicKey own = (ECPublicKey) deviceKeys.getPublic();
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
            agreement.init(deviceKeys.getPrivate());
            agreement.doPhase(KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(new ECPoint(
                    new BigInteger(1, Arrays.copyOfRange(appKey, 0, 32)), new BigInteger(1, Arrays.copyOfRange(appKey, 32, 64))),
                    own.getParams())), true);
            ByteArrayOutputStream keyData = new ByteArrayOutputStream();
            keyData.write(agreement.generateSecret());
            keyData.write(appRandom);
            keyData.write(nonce);
            byte[] key = Arrays.copyOf(java.security.MessageDigest.getInstance("SHA-256").digest(keyData.toByteArray()), 16);
            ByteArrayOutputStream transcript = new ByteArrayOutputStream();
            transcript.write(request);
            transcript.write(payload);
            org.spongycastle.crypto.macs.CMac cmac = new org.spongycastle.crypto.macs.CMac(new org.spongycastle.crypto.engines.AESEngine());
            cmac.init(new org.spongycastle.crypto.params.KeyParameter(key));
            byte[] proof = new byte[cmac.getMacSize()];
            byte[] t = transcript.toByteArray();
            cmac.update(t, 0, t.length);
            cmac.doFinal(proof, 0);
            reply.write(proof.length);
            reply.write(proof);
            notifyFrame(gatt, app, 0xFD24, 0xFF32, frame3(frame[4], 0x10, reply.toByteArray()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] certificate(String issuer, KeyPair issuerKeys, String subject, java.security.PublicKey key) throws Exception {
        long now = System.currentTimeMillis();
        return new org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder(new org.spongycastle.asn1.x500.X500Name(issuer),
                BigInteger.valueOf(now), new java.util.Date(now - 60000L), new java.util.Date(now + 86400000L),
                new org.spongycastle.asn1.x500.X500Name(subject), key)
                .build(new org.spongycastle.operator.jcajce.JcaContentSignerBuilder("SHA256withECDSA").build(issuerKeys.getPrivate()))
                .getEncoded();
    }

    /** A version-3 frame: head, counter 1 and the plain body, then its CRC. */
    private static byte[] frame3(byte id, int type, byte[] body) {
        int len = 8 + body.length;
        byte[] frame = new byte[len + 2];
        frame[0] = (byte) 0xAA;
        frame[1] = 0x55;
        frame[2] = (byte) len;
        frame[3] = (byte) (len >> 8);
        frame[4] = id;
        frame[5] = (byte) type;
        frame[6] = 1;
        System.arraycopy(body, 0, frame, 8, body.length);
        System.arraycopy(crc16(Arrays.copyOfRange(frame, 2, len)), 0, frame, len, 2);
        return frame;
    }

    private static byte[] crc16(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return new byte[]{(byte) crc, (byte) (crc >> 8)};
    }

    private void notifyFrame(BluetoothGatt gatt, BluetoothGattCallback app, int service, int characteristic, byte[] frame) {
        BluetoothGattCharacteristic notify = gatt.getService(uuid(service)).getCharacteristic(uuid(characteristic));
        if (Arrays.equals(notify.getDescriptor(CCCD).getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            notify.setValue(frame);
            app.onCharacteristicChanged(gatt, notify);
        }
    }

    private byte[] keyExchangeStart() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(256);
            keyPair = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        ECPoint point = ((ECPublicKey) keyPair.getPublic()).getW();
        byte[] reply = new byte[66];
        reply[0] = 1;
        reply[1] = 2;
        System.arraycopy(unsigned32(point.getAffineX()), 0, reply, 2, 32);
        System.arraycopy(unsigned32(point.getAffineY()), 0, reply, 34, 32);
        return reply;
    }

    private byte[] keyExchangeCheck(byte[] body) {
        if (keyPair == null) {
            return new byte[]{2, 2, 1};
        }
        try {
            ECPublicKey own = (ECPublicKey) keyPair.getPublic();
            ECPoint peer = new ECPoint(new BigInteger(1, Arrays.copyOfRange(body, 2, 34)),
                    new BigInteger(1, Arrays.copyOfRange(body, 34, 66)));
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
            agreement.init(keyPair.getPrivate());
            agreement.doPhase(KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(peer, own.getParams())), true);
            byte[] key = Arrays.copyOf(agreement.generateSecret(), 16);
            byte[] check = aes(Cipher.DECRYPT_MODE, key, Arrays.copyOfRange(body, 66, body.length));
            if (check != null && Arrays.equals(check, StringCodec.decode(CHECK_TEXT).getBytes())) {
                pendingKey = key;
                return new byte[]{2, 2, 0};
            }
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // a key that is no P-256 point fails the check
        }
        return new byte[]{2, 2, 1};
    }

    private byte[] serialReply() {
        byte[] reply = new byte[43]; // status, serial (32), ..., version length (0) at 39, sub type at 41
        reply[41] = 0x01;
        byte[] sn = serial.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(sn, 0, reply, 1, Math.min(32, sn.length));
        return reply;
    }

    private byte[] transparent(byte[] body) {
        int command = body.length > 0 ? body[0] & 0xFF : 0;
        if (command == 1 && body.length > 1) {
            power = body[1] & 0xFF;
        } else if (command == 2 && body.length > 1) {
            temperature = body[1] & 0xFF;
        } else if (command != 3) {
            return new byte[]{(byte) 0xFF, (byte) command};
        }
        return new byte[]{(byte) (0x80 | command), (byte) power, (byte) temperature};
    }

    private static byte[] frame(byte id, int command, byte[] sealed) {
        int len = 4 + sealed.length;
        byte[] frame = new byte[len + 2];
        frame[0] = (byte) 0xAA;
        frame[1] = 0x55;
        frame[2] = (byte) len;
        frame[3] = id;
        frame[4] = (byte) command;
        System.arraycopy(sealed, 0, frame, 5, sealed.length);
        frame[len + 1] = checksum(frame, len);
        return frame;
    }

    private static byte checksum(byte[] frame, int len) {
        byte sum = 0;
        for (int i = 2; i <= len; i++) {
            sum += frame[i];
        }
        return (byte) -sum;
    }

    private byte[] key() {
        return sessionKey != null ? sessionKey : DEFAULT_KEY.getBytes(StandardCharsets.US_ASCII);
    }

    private byte[] seal(byte[] body) {
        return aes(Cipher.ENCRYPT_MODE, key(), body);
    }

    private byte[] open(byte[] sealed) {
        return sealed.length == 0 ? new byte[0] : aes(Cipher.DECRYPT_MODE, key(), sealed);
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    private static byte[] unsigned32(BigInteger value) {
        byte[] raw = value.toByteArray();
        byte[] out = new byte[32];
        int n = Math.min(32, raw.length);
        System.arraycopy(raw, raw.length - n, out, 32 - n, n);
        return out;
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
