// Stand-in for the com.android.pc.ioc library (not served by any registry): its logger.
package com.android.pc.ioc.app;

import android.util.Log;

public class Ioc {
    private static final Ioc ioc = new Ioc();
    private final Logger logger = new Logger();

    public static Ioc getIoc() {
        return ioc;
    }

    public Logger getLogger() {
        return logger;
    }

    public static class Logger {
        public void d(String msg) {
            Log.d("Ioc", msg);
        }
    }
}
