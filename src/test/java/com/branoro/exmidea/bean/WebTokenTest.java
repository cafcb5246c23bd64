package com.branoro.exmidea.bean;

import static org.junit.Assert.assertEquals;

import com.branoro.activity.ModuleWebActivity;
import com.branoro.start.PluginRunner;
import com.branoro.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A page asks for the finance web token (MideaFinancePlugin's userLogin); ExmideaBean, created at start, answers. */
@RunWith(RobolectricTestRunner.class)
public class WebTokenTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Test
    public void userLoginIsAnsweredWithoutTokenAsTheSecurityServiceIsAbsent() throws Exception {
        ModuleWebActivity page = PluginRunner.openWebContainer(RuntimeEnvironment.getApplication(),
                System.getProperty("connect.server") + "/");
        List<String> results = PluginRunner.exec(page, "MideaFinancePlugin", "userLogin", "[]");
        assertEquals(results.toString(), 1, results.size());
        assertEquals("OK keepCallback=false null", results.get(0).split(": ", 2)[1]);
    }
}
