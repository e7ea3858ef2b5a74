/*
 * Runs an HTTP GET for a URL string on AsyncTask's background thread and returns the response from
 * HttpUtils.httpGet; the pre- and post-execute hooks do nothing.
 */
package cn.jiguang.net;

import android.content.Context;
import android.os.AsyncTask;

final class HttpGetUrlTask extends AsyncTask<String, Void, HttpResponse> {

    private HttpUtils.HttpListener listener;
    private Context context;

    /**
     * The listener comes before the context here, the reverse of HttpGetRequestTask's constructor.
     */
    public HttpGetUrlTask(HttpUtils.HttpListener httpListener, Context context) {
        this.listener = httpListener;
        this.context = context;
    }

    @Override
    protected final void onPreExecute() {

    }

    @Override
    protected final HttpResponse doInBackground(String... params) {



        // No URL gives a null result; only params[0] is fetched.
        if(params== null || params.length ==0)
        {
            return null;
        }

        return HttpUtils.httpGet(context,params[0]);
    }

    @Override
    protected final void onPostExecute(HttpResponse result) {


    }
}
