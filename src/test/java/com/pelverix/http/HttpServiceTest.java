package com.pelverix.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bookserver.BookServer;

@RunWith(RobolectricTestRunner.class)
public class HttpServiceTest {

    private BookServer server;

    @Before
    public void setUp() throws Exception {
        HttpService.init(RuntimeEnvironment.getApplication());
        assertEquals("http://127.0.0.1:8089/book/b1.txt", HttpService.getAbsoluteUrl("book/b1.txt"));
        server = BookServer.start(0);
        HttpService.setBaseUrl(server.getBaseUrl());
    }

    @After
    public void tearDown() {
        HttpService.setBaseUrl(null);
        server.stop();
    }

    @Test
    public void refusedCallBecomesServerExceptionWithItsCode() throws Exception {
        Map<?, ?> user = HttpService.post("api/user/login", Map.class, "uid", "", "pwd", "");
        Object uid = user.get("userID");
        Map<?, ?> signed = HttpService.post("api/user/addGold", Map.class, "uid", uid, "gold", 10, "productId", "sign");
        assertEquals(10.0, (Double) signed.get("androidGoldNum"), 0);
        try {
            HttpService.post("api/user/addGold", Map.class, "uid", uid, "gold", 10, "productId", "sign");
            fail("a second sign-in the same day must be refused");
        } catch (HttpService.ServerException e) {
            assertEquals(HttpService.CODE_REPEAT_SIGN, e.getCode());
        }
    }
}
