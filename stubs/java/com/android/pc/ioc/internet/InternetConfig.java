// Stand-in for the com.android.pc.ioc library (not served by any registry): per-request options.
package com.android.pc.ioc.internet;

public class InternetConfig {
    int key;
    int timeout = 15000;

    public void setKey(int key) {
        this.key = key;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
