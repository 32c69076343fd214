/*
 * Builds an IncomingMessage from a push-message Bundle whose values all arrive as strings, reading
 * tracking id, type, category, time and encrypted payload. It marks the message valid only when
 * tracking id, type, category and payload are all present.
 */
package com.mivinix.mastermind.model;

import android.os.Bundle;

import com.velvino.common.model.api.IncomingMessage;
import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageType;
import com.velvino.common.utils.GetAsUtils;

public class FirebaseIncomingMessage extends IncomingMessage {

    public FirebaseIncomingMessage(Bundle data) {
        super(null);

        if (data != null) {

            try {

                this.trackingId = data.getString("tracking_id", null);
                this.type = MessageType.getByName(data.getString("type", null));
                this.category = MessageCategory.getByName(data.getString("category", null));
                // The time string is parsed to a long with 0L given as the fallback.
                this.time = GetAsUtils.getAsLong(data.getString("time", null), 0L);

                if (data.containsKey("data")) {
                    this.encryptedData = data.getString("data", null);
                }

                this.isValid = hasTrackingId() && hasType() && hasCategory() && hasEncryptedData();

            } catch (Exception e) {

                e.printStackTrace();
                // Any exception while reading leaves the message invalid, as does a null bundle
                // below.
                this.isValid = false;
            }
        } else {
            this.isValid = false;
        }
    }
}
