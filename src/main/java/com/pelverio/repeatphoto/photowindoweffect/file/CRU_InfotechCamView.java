/*
 * Defers a callback until the view's message queue runs it. postCallback wraps the callback and
 * the view in a runnable and hands it to View.post; when it runs, it calls onView with that same
 * view.
 */
package com.pelverio.repeatphoto.photowindoweffect.file;

import android.view.View;

public final class CRU_InfotechCamView {

	public static void postCallback(View view, CRU_InfotechCamView.Callback callback) {
		view.post(new CRU_InfotechCamView.CallbackRunnable(callback, view));
	}

	static class CallbackRunnable implements Runnable {
		final CRU_InfotechCamView.Callback callback;
		final View view;

		CallbackRunnable(CRU_InfotechCamView.Callback callback, View view) {
			this.callback = callback;
			this.view = view;
		}

		@Override
		public void run() {
			// A null callback is allowed, and the posted runnable then does nothing.
			if (callback != null) {
				callback.onView(view);
			}
		}
	}

	public interface Callback {
		void onView(View view);
	}
}
