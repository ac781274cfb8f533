package com.zaldetia.playtv;

import org.junit.After;
import org.junit.Before;

import backend.BackendServer;

/**
 * A fresh backend replacement for each test, stopped after it.
 */
public abstract class BackendTest {
    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = AppDriver.newBackend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }
}
