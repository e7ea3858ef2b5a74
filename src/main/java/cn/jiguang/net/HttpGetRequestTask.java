/*
 * Runs one HTTP GET for an HttpRequest on AsyncTask's background thread by passing it to
 * HttpUtils.httpGet with the stored context; the pre- and post-execute hooks do nothing.
 */
package cn.jiguang.net;

import android.content.Context;
import android.os.AsyncTask;

/*
 * GET requester task.
 */
final class HttpGetRequestTask extends AsyncTask<HttpRequest, Void, HttpResponse> {

	private HttpUtils.HttpListener listener;
	private Context context;

	public HttpGetRequestTask(Context context, HttpUtils.HttpListener listener) {
		this.listener = listener;
		this.context = context;
	}

	@Override
	protected final void onPreExecute() {

	}

	@Override
	protected final HttpResponse doInBackground(HttpRequest... request) {
		// With no request supplied, the task yields null; only the first request is sent and any
		// further ones are ignored.
		if (request == null || request.length == 0) {
			return null;
		} else {
			return HttpUtils.httpGet(context, request[0]);
		}

	}

	@Override
	protected final void onPostExecute(HttpResponse response) {

	}

}
