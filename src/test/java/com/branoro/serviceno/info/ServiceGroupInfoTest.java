package com.branoro.serviceno.info;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/** A group entry is kept by Java serialization together with its service account. */
public class ServiceGroupInfoTest {

    @Test
    public void aGroupWithItsAccountSerializesAndReadsBack() throws Exception {
        ServiceInfo news = new ServiceInfo();
        news.sid = 2;
        news.title = "Company News";
        ServiceGroupInfo group = new ServiceGroupInfo();
        group.setGroupName("C");
        group.setSubscribe(news);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(group);
        }
        ServiceGroupInfo read = (ServiceGroupInfo) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("C", read.getGroupName());
        assertEquals("Company News", read.getSubscribe().getTitle());
        assertEquals(2, read.getSubscribe().getSid());
    }
}
