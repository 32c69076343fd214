/*
 * Turns a campaign notification message into a single system notification built from the message's
 * first element. The handler makes a content intent that opens the campaign screen behind the card
 * details back stack. It also makes a delete intent and up to two action buttons, each an
 * immutable pending intent with its own request code from the unique id creator. The three public
 * static factories need only a context; each targets the app's own package with the redirect
 * action and carries data and actions as JSON strings. Elements in card-and-campaign mode are also
 * stored in the persisted elements database.
 */
package com.mivinix.mastermind.model.responder;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.mivinix.mastermind.R;
import com.mivinix.mastermind.model.NotificationsManager;
import com.mivinix.mastermind.model.ResponderFilter;
import com.mivinix.mastermind.model.UniqueIdCreator;
import com.mivinix.mastermind.model.db.PersistedElementsDB;
import com.mivinix.mastermind.model.utils.ColorUtils;
import com.mivinix.mastermind.ui.CardDetailsActivity;
import com.velvino.common.model.api.Action;
import com.velvino.common.model.api.ActionType;
import com.velvino.common.model.api.Card;
import com.velvino.common.model.api.Element;
import com.velvino.common.model.api.ElementType;
import com.velvino.common.model.api.IncomingMessage;
import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageType;
import com.velvino.common.model.api.notification.ElementsNotificationData;

public class CampaignResponder extends BaseResponder {
	public static final String TAG = CampaignResponder.class.getSimpleName();
	public static final String DATA = "CAMPAIGN_DATA";
	public static final String ACTION = "ACTION";
	public static final String DISMISS = "DISMISS";

	/**
	 * Matches notification messages in the campaign category.
	 */
	public static ResponderFilter FILTER = ResponderFilter.createFilter(MessageType.NOTIFICATION, MessageCategory.CAMPAIGN);

	/**
	 * Both channels are registered in the constructor; the builder below posts on the server
	 * channel.
	 */
	private static final String NOTIFICATION_CHANNEL_ID_SERVER = TAG + "_001";
	private static final String NOTIFICATION_CHANNEL_ID_INFO = TAG + "_002";

	/**
	 * Each new campaign notification replaces the one before it.
	 */
	public static final int NOTIFICATION_ID = 10000;

	private final NotificationManagerCompat notificationManager;
	private final UniqueIdCreator uniqueIdCreator;

	public CampaignResponder(Context context) {
		super(context);

		notificationManager = NotificationManagerCompat.from(context);
		uniqueIdCreator = UniqueIdCreator.getInstance(context);

		NotificationsManager.getInstance(context).createNotificationChannel(NOTIFICATION_CHANNEL_ID_SERVER, "Server to Phone", "Show information you requested on your phone", NotificationManager.IMPORTANCE_DEFAULT);
		NotificationsManager.getInstance(context).createNotificationChannel(NOTIFICATION_CHANNEL_ID_INFO, "Informational", "Show educational info on your phone", NotificationManager.IMPORTANCE_DEFAULT);

	}

	@Override
	public void onIncomingMessage(IncomingMessage message) {
		handleCampaignMessage(message);
	}

	private void handleCampaignMessage(IncomingMessage message) {
		ElementsNotificationData data = new ElementsNotificationData(message.getData());

		// A message without elements posts nothing; otherwise only its first element is shown.
		if (data.hasElements()) {
			Element element = data.getElements().get(0);

			// Content Intent
			final Intent intent = new Intent();
			intent.setAction("mastermind.intent.action.CAMPAIGN");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setPackage(context.getPackageName());
			// The raw message string is carried as is, while the redirect intents below carry data
			// serialized again from the parsed object.
			intent.putExtra(DATA, message.getData());

			TaskStackBuilder stack = TaskStackBuilder.create(context);
			// The parent stack of the card details screen sits under the campaign screen, so going
			// back from it leads into the app.
			stack.addParentStack(CardDetailsActivity.class);
			stack.addNextIntent(intent);

			// FLAG_UPDATE_CURRENT refreshes the extras of a matching pending intent, while a
			// different request code keeps this one apart from earlier ones.
			PendingIntent contentIntent = stack.getPendingIntent(uniqueIdCreator.getUniqueInt(),
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			// Delete Intent
			PendingIntent deleteIntent = createDismissPendingIntent(context, data);

			// sounds (no default URI when the device's notification sound is set to none)
			Uri defaultNotificationSoundUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
			// It is kept as a string because it serves as the default value for the ringtone
			// preference read below.
			String defaultNotificationSound = defaultNotificationSoundUri == null ? null : defaultNotificationSoundUri.toString();

			// content
			String contentTitle = element.getTitle();
			String contentText = element.getSubtitle();
			String contentSummary = element.getSummary();

			Element actionableElement = element;
			// For a non-empty collection, the first child supplies the body text and the buttons,
			// and the summary lists every child's title on its own line; children titled "A" and
			// "B" give "A\nB\n".
			if (actionableElement.getType() == ElementType.COLLECTION && actionableElement.hasElements()) {
				actionableElement = element.getElements().get(0);
				contentText = actionableElement.getTitle();
				StringBuilder summaryBuilder = new StringBuilder();
				for (Element summaryElement : element.getElements()) {
					summaryBuilder.append(summaryElement.getTitle() + "\n");
				}

				contentSummary = summaryBuilder.toString();
			}

			// action buttons
			NotificationCompat.Action actionA = null;
			NotificationCompat.Action actionB = null;
			// Only the first two actions can become buttons, and an iOS intent action is skipped;
			// a skipped first action still leaves the second as the only button.
			if (actionableElement.hasActions()) {
				Action primaryAction = actionableElement.getActions().get(0);
				if (primaryAction.getType() != ActionType.IOS_INTENT) {
					actionA = createNotificationAction(data, primaryAction);
				}
				if (actionableElement.getActions().size() > 1) {
					Action secondaryAction = actionableElement.getActions().get(1);
					if (secondaryAction.getType() != ActionType.IOS_INTENT) {
						actionB = createNotificationAction(data, secondaryAction);
					}
				}
			}

			// The user's chosen ringtone wins, with the device default as fallback; a null result
			// sets no sound URI.
			String notificationSound = PreferenceManager.getDefaultSharedPreferences(context).getString(
					"notifications_new_message_ringtone", defaultNotificationSound);
			Uri notificationSoundUri = notificationSound == null ? null : Uri.parse(notificationSound);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
					.setChannelId(NOTIFICATION_CHANNEL_ID_SERVER)
					.setAutoCancel(true)
					.setCategory(NotificationCompat.CATEGORY_MESSAGE)
					.setColor(ColorUtils.getInstance(context).getPrimaryColor())
					.setContentIntent(contentIntent)
					.setSound(notificationSoundUri)
					.setDeleteIntent(deleteIntent)
					.setContentTitle(contentTitle)
					.setContentText(contentText)
					.setTicker(contentText)
					.setSmallIcon(R.drawable.notification);

			// The expanded big-text style is used only when a summary exists; otherwise only the
			// title and text show.
			if (!TextUtils.isEmpty(contentSummary)) {
				NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle().bigText(contentSummary);
				builder.setStyle(style);
			}

			if (actionA != null) {
				builder.addAction(actionA);
			}

			if (actionB != null) {
				builder.addAction(actionB);
			}

			notificationManager.notify(NOTIFICATION_ID, builder.build());

			// Only card-and-campaign elements are stored, with the campaign type; other modes
			// exist only as the notification.
			if (element.getMode() == Card.MODE_CARD_AND_CAMPAIGN) {
				PersistedElementsDB.getInstance(context).insertOrUpdate(element, PersistedElementsDB.TYPE_CAMPAIGN);
			}
		}
	}

	/**
	 * Icon 0 means the button has no icon and shows only the action title.
	 */
	private NotificationCompat.Action createNotificationAction(ElementsNotificationData data, Action action) {
		PendingIntent pendingIntent = createActionPendingIntent(context, data, action);
		return new NotificationCompat.Action(0, action.getTitle(), pendingIntent);
	}

	/**
	 * Sends both the whole notification data and the chosen action to the redirect screen; each
	 * call takes a new request code, so two buttons never overwrite each other's pending intent.
	 */
	public static PendingIntent createActionPendingIntent(Context context, ElementsNotificationData data, Action action) {
		final Intent intent = new Intent();
		intent.setAction("mastermind.intent.action.REDIRECT");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.setPackage(context.getPackageName());

        intent.putExtra(CampaignResponder.DATA, data.toJSONObject().toString());
        intent.putExtra(CampaignResponder.ACTION, action.toJSONObject().toString());

		int uid = UniqueIdCreator.getInstance(context).getUniqueInt();
		// FLAG_IMMUTABLE stops whoever fires the intent from filling in or changing its extras.
		return PendingIntent.getActivity(context, uid, intent, PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Same redirect intent but carrying only the action, for callers that have no notification
	 * data.
	 */
	public static PendingIntent createActionPendingIntent(Context context, Action action) {
		final Intent intent = new Intent();
		intent.setAction("mastermind.intent.action.REDIRECT");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.setPackage(context.getPackageName());

		intent.putExtra(CampaignResponder.ACTION, action.toJSONObject().toString());

		int uid = UniqueIdCreator.getInstance(context).getUniqueInt();
		return PendingIntent.getActivity(context, uid, intent, PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Serves as the delete intent: clearing the notification sends the data with DISMISS set to
	 * true to the redirect activity.
	 */
	public static PendingIntent createDismissPendingIntent(Context context, ElementsNotificationData data) {
		final Intent intent = new Intent();
		intent.setAction("mastermind.intent.action.REDIRECT");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.setPackage(context.getPackageName());

		intent.putExtra(CampaignResponder.DATA, data.toJSONObject().toString());
		intent.putExtra(CampaignResponder.DISMISS, true);

		int uid = UniqueIdCreator.getInstance(context).getUniqueInt();
		return PendingIntent.getActivity(context, uid, intent, PendingIntent.FLAG_IMMUTABLE);
	}
}
