/*
 * Carries out telephony commands: placing a call, silencing or rejecting a ringing call, and
 * answering one. Messages are first routed by service. Each call command is then checked against
 * the phone permission and split by method, and the START, STOP and ACCEPT branches answer through
 * the base responder's send helpers. Rejecting and answering use the pending intents that the data
 * manager holds for the current ringing call. STOP keeps the saved ringer state and its pending
 * restore task in fields shared between calls.
 */
package com.mivinix.mastermind.model.responder;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import com.mivinix.mastermind.R;
import com.mivinix.mastermind.model.DataManager;
import com.mivinix.mastermind.model.NotificationsManager;
import com.mivinix.mastermind.model.PermissionsManager;
import com.mivinix.mastermind.model.ResponderFilter;
import com.velvino.common.model.api.IncomingMessage;
import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageData;
import com.velvino.common.model.api.MessageMethod;
import com.velvino.common.model.api.MessageService;
import com.velvino.common.model.api.MessageType;
import com.velvino.common.model.api.command.CommandHelper;
import com.velvino.common.model.api.command.TelephonyCommandData;
import com.velvino.common.model.api.response.ResponseHelper;

import java.util.Timer;
import java.util.TimerTask;

public class CallManagementResponder extends BaseResponder {
	/**
	 * Matches command messages in the telephony category; the service inside them is checked
	 * later.
	 */
	public static ResponderFilter FILTER = ResponderFilter.createFilter(MessageType.COMMAND, MessageCategory.TELEPHONY);

	private final PermissionsManager permissionsManager;
	private final PermissionsManager.Permission phonePermission;
	// The ringer and vibrate settings from before a STOP silenced the phone, kept while their
	// restore is pending so that a later STOP does not save silent in their place.
	private int oldVibrateMode;
	private int oldRingerMode;
	/**
	 * The restore scheduled by the latest STOP that silenced the phone; it is null until then, and
	 * cancel() returning false means it has already run.
	 */
	private TimerTask undoSilentTask;

	public CallManagementResponder(Context context) {
		super(context);

		permissionsManager = PermissionsManager.getInstance(context);
		phonePermission = PermissionsManager.PHONE_PERMISSION;


	}

	@Override
	public void onIncomingMessage(IncomingMessage message) {
		MessageData data = new MessageData(message.getData());
		MessageService service = data.getService();

		// Only the call service is acted on; a command for any other telephony service is answered
		// with success and nothing else happens.
		if (service == MessageService.CALL) {
			handleCallCommand(message);
		} else {
			sendOutgoingMessage(ResponseHelper.createSuccessResponse(data));
		}
	}

	private void handleCallCommand(IncomingMessage incomingMessage) {
		final TelephonyCommandData data = CommandHelper.getTelephonyCommandData(incomingMessage);
		// Without the phone permission nothing is dialled or answered, and the sender gets an
		// unauthorized response.
		if (!permissionsManager.isGranted(phonePermission)) {
			sendOutgoingMessage(ResponseHelper.createUnauthorizedRequestResponse(data));
		} else {
			final MessageMethod method = data.getMethod();
			if (method == MessageMethod.START) {
				// A START needs a contact with a phone number; otherwise it is answered as a bad
				// request.
				if (data.hasContact() && data.getContact().hasPhoneNumber()) {
					final Intent intent = new Intent(Intent.ACTION_CALL);
					final String phoneNumber = data.getContact().getPhoneNumber();
					intent.setData(Uri.parse("tel:" + phoneNumber));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					// The number is recorded even in test mode, before any call is placed.
					dataManager.addMastermindCall(phoneNumber);

					// In test mode no tone plays and no call is made, but the sender still gets
					// success.
					if (!data.getMode().isTest()) {
						try {
							// If the tone cannot be created or started, the catch falls back to
							// the notification sound so a cue is still heard.
							MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.dtmf_tone);
							mediaPlayer.start(); // no need to call prepare(); create() does that for you
							// Each START creates a new player, so the listener releases it once
							// the tone has finished.
							mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									mp.stop();
									mp.reset();
									mp.release();
								}
							});
						} catch (Exception e) {
							NotificationsManager.getInstance(context).playNotificationSound();
						}

						TimerTask task = new TimerTask() {
							@Override
							public void run() {
								// Permission is checked again when the task runs; without
								// CALL_PHONE the same intent becomes ACTION_DIAL, which opens the
								// dialer with the number filled in instead of calling it.
								if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
										== PackageManager.PERMISSION_GRANTED) {
									context.startActivity(intent);
								} else {
									intent.setAction(Intent.ACTION_DIAL);
									context.startActivity(intent);
								}
							}
						};

						// The timer thread is a daemon, and the 2000 ms delay lets the tone play
						// before the call starts.
						Timer timer = new Timer("Make Phonecall", true);
						timer.schedule(task, 2000L);
					}

					// Success is reported at once, before the delayed call has started.
					sendNoDataSuccess(data);
				} else {
					sendBadRequest(data);
				}
			} else if (method == MessageMethod.STOP) {
				PendingIntent answerIntent = dataManager.getAnswerCallIntent();
				PendingIntent rejectIntent = dataManager.getHangupOrDismissIntent();

				// An answer intent with no hangup or dismiss intent is treated as a ringing call
				// that cannot be rejected, so STOP silences it instead.
				if (answerIntent != null && rejectIntent == null) {
					try {
						final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
						// The previous settings are captured before they change so the timer can
						// put them back. A STOP whose restore is still pending keeps the settings
						// saved before it, and its restore is replaced by this one.
						if (undoSilentTask == null || !undoSilentTask.cancel()) {
							oldVibrateMode = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
							oldRingerMode = audioManager.getRingerMode();
						}

						// Both the ringer mode and ringer vibration are turned off; the restore
						// task below puts both back.
						audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
						audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);

						TimerTask task = new TimerTask() {
							@Override
							public void run() {
								try {
									audioManager.setRingerMode(oldRingerMode);
									audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, oldVibrateMode);
								} catch (Exception ex) {
								}
							}
						};
						Timer timer = new Timer("Undo silent mode", true);
						// 40000 ms, so the ringer and vibration come back 40 seconds after the
						// last STOP that silenced them.
						timer.schedule(task, 40000L);
						undoSilentTask = task;

					} catch (Exception e) {
						// If reading or changing the audio settings throws, the ringer is set to
						// normal rather than to the saved mode; the finally block still reports
						// success.
						AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
						audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
					} finally {
						sendNoDataSuccess(data);
					}
				} else if (rejectIntent != null) {
					try {
						if (!data.getMode().isTest()) {
							// In test mode the hangup intent is not sent, but success is still
							// reported.
							rejectIntent.send();
						}
						sendNoDataSuccess(data);
					} catch (PendingIntent.CanceledException e) {
						// A cancelled intent can no longer act, so it is cleared before the
						// failure is reported.
						dataManager.setHangupOrDismissIntent(null);
						sendFailure(data);
					}
				} else {
					// With no usable intent, a call the data manager still reports as actionable
					// gets not supported, and otherwise the sender gets not found.
					if (DataManager.getInstance(context).hasActionablePhonecall()) {
						sendNotSupported(data);
					} else {
						sendNotFound(data);
					}
				}
			} else if (method == MessageMethod.ACCEPT) {
				PendingIntent answerIntent = dataManager.getAnswerCallIntent();
				if (answerIntent != null) {
					try {
						if (!data.getMode().isTest()) {
							if (data.hasContact()) {
								String phoneNumber = data.getContact().getPhoneNumber();
								dataManager.addMastermindCall(phoneNumber);
							}
							// The number, when a contact is given, is recorded before the answer
							// intent is sent; test mode skips both.
							answerIntent.send();
						}
						sendNoDataSuccess(data);
					} catch (PendingIntent.CanceledException e) {
						// As with the hangup intent, the cancelled answer intent is dropped and a
						// failure is sent.
						dataManager.setAnswerCallIntent(null);
						sendFailure(data);
					}
				} else {
					if (DataManager.getInstance(context).hasActionablePhonecall()) {
						sendNotSupported(data);
					} else {
						sendNotFound(data);
					}
				}
			}
		}
	}
}
