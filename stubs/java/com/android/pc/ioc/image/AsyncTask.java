// Stand-in for the com.android.pc.ioc library (not served by any registry): its AsyncTask.
package com.android.pc.ioc.image;

public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
