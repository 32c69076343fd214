/*
 * Carries out casting commands. START binds to the TV connectivity service, waits in the
 * background until it is connected and then asks it to connect. STOP starts the stop action and
 * reports success. The async task shares a one-count latch with its service connection, which is
 * counted down from the main-thread callback. The task's result string picks the response, and
 * methods other than START and STOP get none.
 */
package com.mivinix.mastermind.model.responder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import com.mivinix.mastermind.model.CapabilitiesManager;
import com.mivinix.mastermind.model.ResponderFilter;
import com.mivinix.mastermind.model.TvManager;
import com.mivinix.mastermind.model.androidservice.TVConnectivityService;
import com.velvino.common.model.api.IncomingMessage;
import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageData;
import com.velvino.common.model.api.MessageMethod;
import com.velvino.common.model.api.MessageType;
import com.velvino.common.model.api.command.CastCommandData;
import com.velvino.common.model.api.command.CommandHelper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CastResponder extends BaseResponder {
	/**
	 * Matches command messages in the casting category.
	 */
	public static ResponderFilter FILTER = ResponderFilter.createFilter(MessageType.COMMAND, MessageCategory.CASTING);

	private final CapabilitiesManager capabilitiesManager;

	public CastResponder(Context context) {
		super(context);

		capabilitiesManager = CapabilitiesManager.getInstance(context);
	}

	@Override
	public void onIncomingMessage(IncomingMessage message) {
		MessageData data = new MessageData(message.getData());
		MessageMethod method = data.getMethod();

		if (method == MessageMethod.START) {
			startCasting(message);
		} else if (method == MessageMethod.STOP) {
			stopCasting(message);
		}
	}

	private void startCasting(IncomingMessage iMsg) {
		CastCommandData data = CommandHelper.getCastCommandData(iMsg);

		StartCasting task = new StartCasting(iMsg, data);
		task.execute();
	}

	private void stopCasting(IncomingMessage iMsg) {
		CastCommandData data = CommandHelper.getCastCommandData(iMsg);

		// Success is sent as soon as the stop action is started, without waiting for casting to
		// end.
		TVConnectivityService.startActionStop(context);
		sendNoDataSuccess(data);
	}

	class StartCasting extends AsyncTask<Void, Void, String> {
		private final IncomingMessage message;
		private final CastCommandData data;
		private final CastServiceConnection serviceConnection;
		private final CountDownLatch latch;

		StartCasting(IncomingMessage message, CastCommandData data) {
			this.message = message;
			this.data = data;
			// The latch opens once the connection has received a binder.
			this.latch = new CountDownLatch(1);
			this.serviceConnection = new CastServiceConnection(latch);
		}
		@Override
		protected void onPreExecute() {
			Intent intent = new Intent(context, TVConnectivityService.class);
			// Binding begins on the main thread before the background wait, so the connection
			// callback can arrive while doInBackground is waiting.
			context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// The wait ends after at most 5 seconds; a count of zero afterwards means the
				// service connected in time, and otherwise null leads to a failure response.
				latch.await(5, TimeUnit.SECONDS);
				if (latch.getCount() == 0) {
					TVConnectivityService.startActionConnect(context);
					return "success";
				}

				return null;
			} catch (InterruptedException ex) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// The binding was only needed to wait for the service; it is released either way.
			context.unbindService(serviceConnection);
			if (!TextUtils.isEmpty(result)) {
				// The service connected, but without a default TV the sender gets a precondition
				// failure instead of success.
				if (!TvManager.getInstance(context).hasDefaultTV()) {
					sendPrecondition(data);
				} else {
					sendNoDataSuccess(data);
				}
			} else {
				sendFailure(data);
			}
		}

		class CastServiceConnection implements ServiceConnection {
			private final CountDownLatch mLatch;
			private boolean mIsConnected;
			private TVConnectivityService mTvConnectivityService;
			private TVConnectivityService.CastServiceBinder mCastServiceBinder;

			public CastServiceConnection(CountDownLatch latch) {
				this.mLatch = latch;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mIsConnected = true;
				mCastServiceBinder = (TVConnectivityService.CastServiceBinder) service;
				// Only a non-null binder counts the latch down, so a null binder makes the
				// background wait time out.
				if (mCastServiceBinder != null) {
					mTvConnectivityService = mCastServiceBinder.getService();
					mLatch.countDown();
				}
			}

			@Override
			public void onServiceDisconnected(final ComponentName name) {
				// The latch is not reset here; it reports only the first connection.
				mIsConnected = false;
			}
		}
	}
}
