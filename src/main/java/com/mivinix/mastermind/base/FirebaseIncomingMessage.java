package com.mivinix.mastermind.base;

import android.os.Bundle;

import com.velvino.common.model.api.IncomingMessage;
import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageType;
import com.velvino.common.utils.GetAsUtils;

/**
 * Builds an IncomingMessage from the extras of a Firebase message Bundle.
 */
public class FirebaseIncomingMessage extends IncomingMessage {

	public FirebaseIncomingMessage(Bundle bundle) {
		super(null);

		// A message is valid only with tracking id, type, category and data all present. time is
		// not checked; 0L is passed as its fallback. Any exception marks the message invalid.
		if (bundle != null) {
			try {
				this.trackingId = bundle.getString("tracking_id", null);
				this.type = MessageType.getByName(bundle
						.getString("type", null));
				this.category = MessageCategory.getByName(bundle.getString(
						"category", null));
				this.time = GetAsUtils.getAsLong(bundle.getString("time", null),
						0L);
				if (bundle.containsKey("data")) {
					this.encryptedData = bundle.getString("data", null);
				}
				this.isValid = hasTrackingId() && hasType() && hasCategory()
						&& hasEncryptedData();

			} catch (Exception e) {
				e.printStackTrace();
				this.isValid = false;
			}
		} else {
			this.isValid = false;
		}
	}
}
