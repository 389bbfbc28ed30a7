package com.dorromex;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

/** What the SDK's tests share: the stand-in server, and a fresh SDK for each test, forgotten after it. */
public abstract class SdkTestBase {

    @BeforeClass
    public static void server() {
        SdkTestSupport.server();
    }

    @Before
    public void freshSdk() {
        SdkTestSupport.freshSdk();
    }

    @After
    public void forgetSdk() {
        SdkTestSupport.forgetSdk();
    }
}
