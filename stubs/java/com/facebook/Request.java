// Stand-in for the Facebook SDK's Graph request: the "me" request answers, on the main thread,
// the profile of the session, or an error that asks to sign in again when there is none.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final GraphUserCallback callback;

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (session == null) {
					callback.onCompleted(null, new Response(new FacebookRequestError(FacebookRequestError.Category.AUTHENTICATION_REOPEN_SESSION)));
				} else {
					// The user is read from the session's profile; the SDK's request fetches it
					// from the Graph API.
					callback.onCompleted(new GraphUser(session.profile), new Response(null));
				}
			}
		});
	}
}
