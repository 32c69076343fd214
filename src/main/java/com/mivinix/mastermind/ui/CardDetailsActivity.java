package com.mivinix.mastermind.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.TextView;

import com.mivinix.mastermind.R;
import com.mivinix.mastermind.model.DataManager;
import com.mivinix.mastermind.model.responder.CampaignResponder;
import com.velvino.common.model.api.Element;
import com.velvino.common.model.api.notification.ElementsNotificationData;

/**
 * Opened from a campaign notification: shows the campaign's first element, with its body in the
 * web view template and, for a collection, the titles of its children. Without a readable
 * campaign the screen closes.
 */
public class CardDetailsActivity extends AppCompatActivity {

    /** Where the element's HTML body goes in the web view template. */
    private static final String BODY_PLACEHOLDER = "{{body}}";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String data = getIntent().getStringExtra(CampaignResponder.DATA);
        ElementsNotificationData campaign = (data == null) ? null : new ElementsNotificationData(data);
        if (campaign == null || !campaign.hasElements()) {
            finish();
            return;
        }
        Element element = campaign.getElements().get(0);

        setContentView(R.layout.activity_card_details);
        ((TextView) findViewById(R.id.card_title)).setText(element.getTitle());
        ((TextView) findViewById(R.id.card_subtitle)).setText(element.getSubtitle());

        StringBuilder children = new StringBuilder();
        for (Element child : element.getElements()) {
            children.append(child.getTitle()).append('\n');
        }
        ((TextView) findViewById(R.id.card_elements)).setText(children.toString());

        String body = (element.getBody() == null) ? "" : element.getBody();
        String html = DataManager.getInstance(this).getWebViewTemplate().replace(BODY_PLACEHOLDER, body);
        ((WebView) findViewById(R.id.card_body)).loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }
}
