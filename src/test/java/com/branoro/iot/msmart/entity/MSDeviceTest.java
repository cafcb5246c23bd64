package com.branoro.iot.msmart.entity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MSDeviceTest {

    @Test
    public void aDeviceWithItsCombinationPartsSurvivesSerialization() throws Exception {
        MSCombinationInfo part = new MSCombinationInfo();
        part.setSn("0000AC21101234567890ABCDEF001234");
        part.setSubType("21");
        MSDevice device = new MSDevice();
        device.setExtraDevices(Collections.singletonList(part));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(device);
        }
        MSDevice read = (MSDevice) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(part.getSn(), read.getExtraDevices().get(0).getSn());
    }
}
