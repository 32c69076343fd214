package com.mivinix.mastermind.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.mivinix.mastermind.model.responder.CampaignResponder;
import com.velvino.common.model.api.Action;
import com.velvino.common.model.api.ActionType;
import com.velvino.common.model.api.AndroidIntent;
import com.velvino.common.model.api.AndroidIntentOperation;
import com.velvino.common.model.api.KeyValue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carries out a campaign notification's button (the ACTION extra) and finishes; a dismissed
 * notification (DISMISS) just finishes. It has no layout.
 */
public class RedirectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String actionJson = getIntent().getStringExtra(CampaignResponder.ACTION);
        if (!getIntent().getBooleanExtra(CampaignResponder.DISMISS, false) && actionJson != null) {
            try {
                carryOut(new Action(new JSONObject(actionJson)));
            } catch (JSONException e) {
                // An unreadable action does nothing.
            }
        }
        finish();
    }

    private void carryOut(Action action) {
        if (action.getType() == ActionType.WEB_URL && !TextUtils.isEmpty(action.getValue())) {
            start(new Intent(Intent.ACTION_VIEW, Uri.parse(action.getValue())));
        } else if (action.getType() == ActionType.ANDROID_INTENT && action.getAndroidIntent() != null
                && action.getAndroidIntent().getOperation() == AndroidIntentOperation.START_ACTIVITY) {
            start(toIntent(action.getAndroidIntent()));
        }
    }

    /** Empty fields of the described intent are left unset. */
    private static Intent toIntent(AndroidIntent androidIntent) {
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(androidIntent.getAction())) {
            intent.setAction(androidIntent.getAction());
        }
        if (!TextUtils.isEmpty(androidIntent.getCategory())) {
            intent.addCategory(androidIntent.getCategory());
        }
        Uri uri = TextUtils.isEmpty(androidIntent.getUri()) ? null : Uri.parse(androidIntent.getUri());
        String type = TextUtils.isEmpty(androidIntent.getType()) ? null : androidIntent.getType();
        intent.setDataAndType(uri, type);
        for (KeyValue extra : androidIntent.getExtras()) {
            intent.putExtra(extra.getKey(), extra.getValue());
        }
        return intent;
    }

    private void start(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(this, "No app on this phone can open this", Toast.LENGTH_LONG).show();
        }
    }
}
