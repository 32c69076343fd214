/*
 * Developer screen that builds protocol messages on the device and feeds them straight into the
 * app's own MessageQueue, as though they had arrived from outside. Most button handlers follow one
 * pipeline: build an OutgoingMessage with the request, command or notification helpers, set its
 * data to Mode.TEST, call encryptData with the device id from ClientManager, serialize it to JSON
 * text, wrap that text in an IncomingMessage and pass it to messageQueue.onIncomingMessage.
 * onCreate must run before any handler, because it binds the queue, the id creator and the views
 * the handlers read. A separate lookup field, whose enabled state follows the contacts permission
 * result, turns a typed number into a contact name through ContactsManager.
 */
package com.mivinix.mastermind.ui;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mivinix.mastermind.R;
import com.mivinix.mastermind.model.AppManager;
import com.mivinix.mastermind.model.AuthenticationManager;
import com.mivinix.mastermind.model.ClientManager;
import com.mivinix.mastermind.model.ContactsManager;
import com.mivinix.mastermind.model.MessageQueue;
import com.mivinix.mastermind.model.UniqueIdCreator;
import com.mivinix.mastermind.ui.custom.CustomToast;
import com.velvino.common.model.api.Action;
import com.velvino.common.model.api.ActionType;
import com.velvino.common.model.api.AndroidIntent;
import com.velvino.common.model.api.AndroidIntentOperation;
import com.velvino.common.model.api.Card;
import com.velvino.common.model.api.Cast;
import com.velvino.common.model.api.CastSource;
import com.velvino.common.model.api.CastType;
import com.velvino.common.model.api.Destination;
import com.velvino.common.model.api.Direction;
import com.velvino.common.model.api.Element;
import com.velvino.common.model.api.ElementType;
import com.velvino.common.model.api.IncomingMessage;
import com.velvino.common.model.api.KeyValue;
import com.velvino.common.model.api.LocationOptions;
import com.velvino.common.model.api.Media;
import com.velvino.common.model.api.MediaType;
import com.velvino.common.model.api.MessageService;
import com.velvino.common.model.api.Mode;
import com.velvino.common.model.api.Options;
import com.velvino.common.model.api.OutgoingMessage;
import com.velvino.common.model.api.ReferencedContact;
import com.velvino.common.model.api.command.CommandHelper;
import com.velvino.common.model.api.command.ReferencedThingCommandData;
import com.velvino.common.model.api.notification.ElementsNotificationData;
import com.velvino.common.model.api.notification.NotificationHelper;
import com.velvino.common.model.api.request.RequestHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Handlers build fresh messages on every tap and keep nothing between taps, so tapping the same
 * button twice injects two separate messages into the queue. The public methods that take a View
 * match the signature Android needs for click handlers named in a layout; none of them reads the
 * View except createRichCampaignNotification, which uses it only to reach resources.
 */
public class ModelTesterActivity extends AppCompatActivity {

    /**
     * Holds the number to look up. lookupPhone overwrites it with the result, and
     * onRequestPermissionsResult enables or disables it together with mLookupButton.
     */
    private EditText mLookupInput;
    /**
     * Toggled in step with mLookupInput by the contacts permission result and never changed
     * anywhere else in this class.
     */
    private Button mLookupButton;
    /**
     * Offers the choices "1" to "4". createRichCampaignNotification reads the selected string to
     * decide which raw HTML resource becomes the notification body.
     */
    private Spinner mSpinner;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult. The two uses
     * must agree, because results that carry any other code are ignored.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1001;

    private static int ID;

    private static final String TAG = "ModelTesterActivity";
    /**
     * Destination for every fabricated message. It stays null until onCreate assigns it, so
     * handlers must not run before the activity is created.
     */
    private MessageQueue messageQueue;
    /**
     * Supplies the request ids for testModel and the element and message ids for most other
     * handlers. One string is drawn per call.
     */
    private UniqueIdCreator mUniqueIdCreator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView has to come before the findViewById calls below, or they return null and
        // the later listener and adapter calls fail.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_tester);
        // Fixes the screen in portrait orientation for as long as this activity is shown.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Both singletons are fetched with this activity as their context. The queue handle is
        // kept in a field so that every handler pushes into the same instance.
        messageQueue = MessageQueue.getInstance(this);
        mUniqueIdCreator = UniqueIdCreator.getInstance(this);
        mLookupInput = findViewById(R.id.edit_lookup_phone);
        mLookupButton = findViewById(R.id.button_lookup_phone);
        mSpinner = findViewById(R.id.spinner);
        // This is a raw ArrayAdapter over plain strings. The selected item is therefore a String,
        // which is what the cast in createRichCampaignNotification depends on.
        ArrayAdapter adapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_dropdown_item,
                new String[]{"1", "2", "3", "4"});
        mSpinner.setAdapter(adapter);
        // Treats the keyboard's search action like a tap on the lookup button. The TextView is
        // passed as the View argument, but lookupPhone ignores that argument and reads
        // mLookupInput directly.
        mLookupInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions, such as done or next, reach the return below without any
                // lookup.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    lookupPhone(v);
                }
                // Returning false leaves the action unconsumed, so the framework still runs its
                // default handling for it, including on the search path.
                return false;
            }
        });
        // Check for permissions
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {

            // No request is made on this branch, and none is made when the permission is already
            // granted. In both cases onRequestPermissionsResult is not called from here, so the
            // lookup controls keep whatever enabled state the layout gives them.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_CONTACTS)) {
                // A rationale would be due; the permission is not requested here.

            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        MY_PERMISSIONS_REQUEST_READ_CONTACTS);
            }
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to the foreground, not only on first launch, so the accounts
        // request below goes out each time the screen resumes.
        super.onResume();
        // finish() does not return from this method. sendAccounts below still runs while the
        // activity is closing.
        if (!AuthenticationManager.getInstance(this).isAuthenticated()) {
            this.finish();
        }
        // fire off accounts request
        ClientManager.getInstance(this).sendAccounts();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only one request code is ever issued by this activity. A result with any other code
        // falls out of the switch and changes nothing.
        switch (requestCode) {
            // Only READ_CONTACTS was requested with this code, so grantResults[0] is its result.
            // The length check covers an empty array, which is what a cancelled request produces.
            case MY_PERMISSIONS_REQUEST_READ_CONTACTS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission granted: enable the lookup controls.
                    mLookupInput.setEnabled(true);
                    // Enabling the field and the button together lets the user both type a number
                    // and trigger a lookup.
                    mLookupButton.setEnabled(true);

                } else {

                    // Permission denied: disable the lookup controls.
                    mLookupInput.setEnabled(false);
                    // Denial and cancellation both end up here, so a cancelled dialog also
                    // disables the lookup controls.
                    mLookupButton.setEnabled(false);
                }
                // Exits the method so that the case block does not fall through to any later code.
                return;
            }
        }
    }

    /**
     * A thin wrapper around the id creator. testModel calls it once per message, so each request
     * or command in the batch gets its own id.
     */
    public String createRequestId() {
        return mUniqueIdCreator.getUniqueString();
    }

    /**
     * Click entry point for the model test. The View argument is not used; the call simply
     * forwards to testModel.
     */
    public void runModelTest(View view) {
        testModel();
    }

    /**
     * Builds a fixed batch of 22 requests and commands and then injects them in list order. Paired
     * toggles therefore arrive in opposite directions one after the other: do-not-disturb goes on
     * then off, while Wi-Fi and Bluetooth go off then on. Casting starts then stops, and the call
     * commands go start, accept, end.
     */
    private void testModel() {
        // A video cast taken from a URL source, given as a one-element array, and used only by the
        // start-casting command below.
        Cast cast = new Cast(CastType.VIDEO, CastSource.URL, new String[]{"http://sample-vendor.example/12345678"});
        // The same contact object is reused as the target of both the send-message command and the
        // start-call command.
        ReferencedContact referencedContact = new ReferencedContact("5125555555","5125555555", null);
        // Navigation target built from a single place-name string. It is used only by the
        // start-navigation command.
        Destination destination = new Destination("Burger King");

        // generate list of outgoing messages
        List<OutgoingMessage> testMessages = new ArrayList<OutgoingMessage>();

        // REQUEST
        testMessages.add(RequestHelper.createGetCalendarRequest(createRequestId(), new Options(10)));

        // The first message request limits the time range: its start time is now minus 30 days.
        // TimeUnit converts 30 days into 30 × 86,400,000 = 2,592,000,000 ms.
        Options options = new Options(20);
        options.setReadFlag(false);
        options.setStartTime(System.currentTimeMillis() - TimeUnit.MILLISECONDS.convert(30L, TimeUnit.DAYS));
        testMessages.add(RequestHelper.createGetMessagesRequest(createRequestId(), options));

        // The second message request is tied to one contact instead of a time range, and passes 5
        // to the Options constructor.
        Options options2 = new Options(5);
        options2.setContact(new ReferencedContact("MM001497", "15125550199", "15125550199", null));
        testMessages.add(RequestHelper.createGetMessagesRequest(createRequestId(), options2));

        // The third message request uses the same contact but builds its options with
        // Direction.BOTH, so the batch covers three different shapes of the messages request.
        Options options3 = new Options(Direction.BOTH, 10);
        options3.setContact(new ReferencedContact("MM001497", "15125550199", "15125550199", null));
        testMessages.add(RequestHelper.createGetMessagesRequest(createRequestId(), options3));

        // COMMAND
        testMessages.add(CommandHelper.createSendMessageMessagingCommand(createRequestId(), referencedContact, "See you soon!"));

        testMessages.add(CommandHelper.createEnableDoNotDisturbCommand(createRequestId()));

        testMessages.add(CommandHelper.createDisableDoNotDisturbCommand(createRequestId()));

        testMessages.add(CommandHelper.createDisableWifiCommand(createRequestId()));

        testMessages.add(CommandHelper.createEnableWifiCommand(createRequestId()));

        testMessages.add(CommandHelper.createDisableBluetoothCommand(createRequestId()));

        testMessages.add(CommandHelper.createEnableBluetoothCommand(createRequestId()));

        testMessages.add(RequestHelper.createGetBatteryDataRequest(createRequestId()));

        // The network usage request is sent with default options, so none of the setters used
        // elsewhere in this method are applied.
        testMessages.add(RequestHelper.createGetNetworkUsageRequest(createRequestId(), new Options()));

        // App usage covers the last 30 days. toMillis(30) gives the same 2,592,000,000 ms as the
        // convert call above.
        Options appUsageOptions = new Options();
        appUsageOptions.setStartTime(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30));
        // End time comes from a separate clock read taken after the start time, so the window is
        // 30 days plus the few milliseconds between the two reads.
        appUsageOptions.setEndTime(System.currentTimeMillis());
        testMessages.add(RequestHelper.createGetAppUsageRequest(createRequestId(), appUsageOptions));

        testMessages.add(CommandHelper.createRingDeviceCommand(createRequestId()));

        testMessages.add(CommandHelper.createStartCastingCommand(createRequestId(), cast));

        testMessages.add(CommandHelper.createStopCastingCommand(createRequestId()));

        testMessages.add(CommandHelper.createStartNavigationCommand(createRequestId(), destination));

        testMessages.add(CommandHelper.createStartCallTelephonyCommand(createRequestId(), referencedContact));

        testMessages.add(CommandHelper.createAcceptCallTelephonyCommand(createRequestId()));

        testMessages.add(CommandHelper.createEndCallTelephonyCommand(createRequestId()));

        // The location request is sent with default location options.
        LocationOptions locationOptions = new LocationOptions();
        testMessages.add(RequestHelper.createGetLocationRequest(createRequestId(), locationOptions));


        // now send all the incoming messages
        for (OutgoingMessage outgoingMessage : testMessages) {
            outgoingMessage.getData().setMode(Mode.TEST);
            // ClientManager is looked up again on each pass through the loop. The device id it
            // returns is the key given to encryptData.
            outgoingMessage.encryptData(ClientManager.getInstance(this).getUniqueDeviceID());
            String jsonString = outgoingMessage.toJSONObject().toString();
            IncomingMessage incomingMessage = new IncomingMessage(jsonString);
            messageQueue.onIncomingMessage(incomingMessage);
        }
    }

    /**
     * Turns JSON text into an Element. Any exception thrown while parsing or constructing is
     * caught and the method returns null, so callers that pass malformed text get null rather than
     * an exception.
     */
    public Element createElement(String jsonElement) {
        Element element = null;

        try {
            JSONObject jsonObject = new JSONObject(jsonElement);
            element = new Element(jsonObject);
        }
        catch (Exception ex) {

        }

        return element;
    }

    /**
     * Builds a single generic element whose body is the full text of a raw HTML resource chosen by
     * the spinner. It adds a media item and two buttons, then injects the result as a campaign
     * notification. An IOException anywhere in the try block skips the rest of it, so nothing is
     * sent to the queue.
     */
    public void createRichCampaignNotification(View v) {
        try {
            // CAMPAIGN NOTIFICATION TEST
            Element element = new Element(mUniqueIdCreator.getUniqueString(), "c_456_campaign_test", ElementType.GENERIC);
            element.setTitle("Mastermind by Example Labs");
            element.setSubtitle("6 ways to become more productive");
            element.setSummary("Ways to install Mastermind");
            // The cast depends on the adapter holding Strings. This read assumes an item is
            // selected.
            String spinnerSelection = (String) mSpinner.getSelectedItem();
            InputStream raw = null;
            // Choices "2" and "3" both load rich_sample2. Choice "1" and every other value, which
            // here means "4", load html5_test_page through the final else branch.
            if (spinnerSelection.equals("1")) {
                raw = v.getContext().getResources().openRawResource(R.raw.html5_test_page);
            } else if (spinnerSelection.equals("2")) {
                raw = v.getContext().getResources().openRawResource(R.raw.rich_sample2);
            } else if (spinnerSelection.equals("3")) {
                raw = v.getContext().getResources().openRawResource(R.raw.rich_sample2);
            } else {
                raw = v.getContext().getResources().openRawResource(R.raw.html5_test_page);
            }
            // No charset is passed, so the reader uses the platform default charset, which is
            // UTF-8 on Android.
            BufferedReader br = new BufferedReader(new InputStreamReader(raw));
            StringBuilder stringBuilder = new StringBuilder();
            String line = "";
            // readLine strips the line terminators, and the appended '\n' puts exactly one back.
            // For example, the text "a\r\nb" becomes "a\nb\n", so a non-empty body always ends
            // with a newline.
            while ((line = br.readLine()) != null) {
                stringBuilder.append(line).append('\n');
            }
            // Closing the BufferedReader also closes the wrapped InputStreamReader and the raw
            // resource stream beneath it.
            br.close();
            String body = stringBuilder.toString();
            element.setBody(body);
            element.setMedia(new Media(MediaType.IMAGE, "http://i.giphy.com/l3vR2N71VsLI2Pk3K.gif"));
            // add details button
            Action detailsAction = new Action();
            detailsAction.setCategory("campaign_button");
            detailsAction.setTitle("Details");
            detailsAction.setType(ActionType.WEB_URL);
            detailsAction.setValue("http://sample-vendor.example/");
            element.addAction(detailsAction);
            // add permissions button
            Action permissionsAction = new Action();
            permissionsAction.setCategory("campaign_button");
            permissionsAction.setTitle("Permissions");
            permissionsAction.setType(ActionType.ANDROID_INTENT);
            AndroidIntent androidIntent = new AndroidIntent(AndroidIntentOperation.START_ACTIVITY);
            androidIntent.setAction("mastermind.intent.action.PERMISSIONS");
            permissionsAction.setAndroidIntent(androidIntent);
            element.addAction(permissionsAction);

            // The campaign id given here is the same string passed as the second Element argument
            // above.
            OutgoingMessage<ElementsNotificationData> outgoingMessage = NotificationHelper.createCampaignNotification("c_456_campaign_test", element);
            outgoingMessage.getData().setMode(Mode.TEST);
            outgoingMessage.encryptData(ClientManager.getInstance(this).getUniqueDeviceID());
            String jsonString = outgoingMessage.toJSONObject().toString();
            IncomingMessage incomingMessage = new IncomingMessage(jsonString);
            messageQueue.onIncomingMessage(incomingMessage);
        }
        catch (IOException ioe) {

        }
    }

    /**
     * Builds one collection element with seven generic children, one for each subtitle, and sends
     * it as a single campaign notification. Each child's position decides what it gets: position 0
     * gets details and permissions buttons, 2 gets media plus both buttons, 4 gets media plus
     * permissions, 6 gets permissions, and 1, 3 and 5 get nothing extra.
     */
    public void createMultiElementCampaign(View v) {
        // The parent and every child draw a fresh unique id but share the campaign string, which
        // is reused again when the notification is created.
        Element collection = new Element(mUniqueIdCreator.getUniqueString(), "c_123_multipage_test", ElementType.COLLECTION);
        collection.setTitle("New Features");
        collection.setSubtitle("Check them out!");

        String[] subtitles = new String[]{"Get my status update",
                                            "What was that",
                                            "Get my notifications",
                                            "Send message",
                                            "Who's calling",
                                            "Send call to voicemail",
                                            "Call Alex Sample"};
        // A manual position counter, because the for-each loop gives no index. It must be
        // incremented at the end of each pass for the position checks to line up.
        int i = 0;
        for (String subtitle : subtitles) {
            Element child = new Element(mUniqueIdCreator.getUniqueString(), "c_123_multipage_test", ElementType.GENERIC);
            child.setTitle(subtitle);
            child.setSubtitle("Ask Mastermind");
            child.setSummary("Summary lorem ipsum dolores sam.");
            child.setBody("Body lorem Ipsum is simply dummy text of the printing and typesetting industry. Lorem Ipsum has been the industry's standard dummy text ever since the 1500s, when an unknown printer took a galley of type and scrambled it to make a type specimen book.\n\nLorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat. Duis aute irure dolor in reprehenderit in serunt mollit anim id est laborum.");
            // Only positions 2 and 4 receive media. Both are images, set from two different URLs.
            if (i == 2) {
                child.setMedia(new Media(MediaType.IMAGE, "http://i.giphy.com/lg2IoKddOQ0N2.gif"));
            }
            else if (i == 4) {
                child.setMedia(new Media(MediaType.IMAGE, "http://ministerioexcluidos.com/images/backgroundflower.jpg"));
            }

            // The details button goes only on children 0 and 2 of the seven.
            if (i == 0 || i == 2) {
                Action detailsAction = new Action();
                detailsAction.setCategory("campaign_button");
                detailsAction.setTitle("Details");
                detailsAction.setType(ActionType.WEB_URL);
                detailsAction.setValue("http://sample-vendor.example/");
                child.addAction(detailsAction);
            }
            // The even-position test selects positions 0, 2, 4 and 6, so four of the seven
            // children carry a permissions button.
            if (i % 2 == 0) {
                Action permissionsAction = new Action();
                permissionsAction.setCategory("campaign_button");
                permissionsAction.setTitle("Permissions");
                permissionsAction.setType(ActionType.ANDROID_INTENT);
                AndroidIntent androidIntent = new AndroidIntent(AndroidIntentOperation.START_ACTIVITY);
                androidIntent.setAction("mastermind.intent.action.PERMISSIONS");
                permissionsAction.setAndroidIntent(androidIntent);
                child.addAction(permissionsAction);
            }
            // The children are added in subtitle order, so the collection keeps the order of the
            // array.
            collection.addElement(child);
            i++;
        }

        // The whole collection, with its seven children, travels as one notification and not as
        // seven separate ones.
        OutgoingMessage<ElementsNotificationData> outgoingMessage = NotificationHelper.createCampaignNotification("c_123_multipage_test", collection);
        outgoingMessage.getData().setMode(Mode.TEST);
        outgoingMessage.encryptData(ClientManager.getInstance(this).getUniqueDeviceID());
        String jsonString = outgoingMessage.toJSONObject().toString();
        IncomingMessage incomingMessage = new IncomingMessage(jsonString);
        messageQueue.onIncomingMessage(incomingMessage);
    }

    /**
     * Picks one launchable app uniformly at random and injects a command to start it. nextInt(n)
     * returns a value from 0 to n − 1, so with five apps the index is between 0 and 4. The method
     * requires at least one app, because nextInt(0) throws IllegalArgumentException on an empty
     * list.
     */
    public void launchRandomApp(View view) {
        List<AppManager.ReferencedApp> apps = AppManager.getInstance(this).getLaunchableApps();
        // pick one randomly
        Random rand = new Random();
        int index = rand.nextInt(apps.size());
        AppManager.ReferencedApp app = apps.get(index);
        // The app object itself is the referenced thing, sent under MessageService.APPS with a
        // fresh unique id.
        OutgoingMessage<ReferencedThingCommandData> message = CommandHelper.createStartReferencedThingCommand(mUniqueIdCreator.getUniqueString(), MessageService.APPS, app);
        message.getData().setMode(Mode.TEST);
        message.encryptData(ClientManager.getInstance(this).getUniqueDeviceID());
        // The same pipeline as the other handlers, written as a single expression: test mode,
        // encryptData, JSON, then IncomingMessage to the queue.
        messageQueue.onIncomingMessage(new IncomingMessage(message.toJSONObject().toString()));
    }

    public void createCardsUpdate(View view) {
        // Declared with the raw OutgoingMessage type, unlike the other handlers. The cards-update
        // command carries only its id, and the rest of the pipeline is the same.
        OutgoingMessage message = CommandHelper.createUpdateCardsCommand(mUniqueIdCreator.getUniqueString());
        message.getData().setMode(Mode.TEST);
        message.encryptData(ClientManager.getInstance(this).getUniqueDeviceID());
        String jsonString = message.toJSONObject().toString();
        IncomingMessage incomingMessage = new IncomingMessage(jsonString);
        messageQueue.onIncomingMessage(incomingMessage);
    }

    /**
     * The element comes entirely from an inline JSON literal parsed by createElement. That literal
     * carries two actions: a web link, and an android_intent action that starts an activity with a
     * custom action string.
     */
    public void createClosedBetaPaymentCampaign(View view) {
        // BETA PAYMENT
        OutgoingMessage<ElementsNotificationData> message = NotificationHelper.createCampaignNotification("beta_payment_test",
                createElement("{\"tracking_id\":\"COLL-000000A\",\"id\":\"UNUSED0A\",\"type\":\"generic\",\"title\":\"Mastermind Beta\",\"subtitle\":\"You've been added to the waitlist. As soon as we can include you, we will contact you with instructions on how you can get started with the service.\",\"mode\":\"1\",\"priority\":\"2\",\"body\":\"<p><br/></p>\",\"summary\":\"You've been added to the waitlist. As soon as we can include you, we will contact you with instructions on how you can get started with the service.\",\"media\":{\"type\":\"image\",\"url\":\"https://www.sample-bot.example/assets/core/mm_icon_circle_96.png\"},\"actions\":[{\"category\":\"link\",\"title\":\"Learn More\",\"type\":\"web_url\",\"value\":\"http://www.sample-bot.example/2016/12/18/mastermindclosedbetanowavailable/\"},{\"category\":\"pay\",\"title\":\"Instant Access\",\"type\":\"android_intent\",\"android_intent\":{\"operation\":\"start_activity\",\"category\":\"\",\"type\":\"\",\"action\":\"mastermind.intent.action.CLOSED_BETA_PAYMENT\",\"uri\":\"\",\"extras\":[]}}]}"));
        // Test mode is set on the notification data after creation, as in every other handler, and
        // before encryptData is called.
        message.getData().setMode(Mode.TEST);
        message.encryptData(ClientManager.getInstance(this).getUniqueDeviceID());
        String json = message.toJSONObject().toString();
        IncomingMessage incomingMessage = new IncomingMessage(json);
        messageQueue.onIncomingMessage(incomingMessage);
    }

    // CAMPAIGN NOTIFICATION TEST
    public void createCampaignNotification(View view) {

        // Builds twelve collections holding 32 children in total, all with MODE_CARD_AND_CAMPAIGN,
        // and gathers them into a list. The message that is sent carries only the getNotifications
        // collection, under the fixed campaign id CAMP-TEST-001.
        List<Element> elements = new ArrayList<Element>();

        // The collections use fixed ids rather than the unique id creator, so repeated taps inject
        // elements with the same ids each time. The children take their id and tracking_id from
        // the JSON text unchanged.
        Element getNotifications = new Element("COLL-0000001", "UNUSED01", ElementType.COLLECTION);
        getNotifications.setTitle("Get Notifications");
        // The mode set on the collection is separate from the mode field inside each child's JSON,
        // which createElement reads on its own.
        getNotifications.setMode(Card.MODE_CARD_AND_CAMPAIGN);
        // A child whose text fails to parse comes back from createElement as null and is still
        // passed to addElement.
        getNotifications.addElement(createElement("{\"tracking_id\":\"[TRACKING_ID]\",\"id\":\"[ELEMENT_ID]\",\"type\":\"generic\",\"title\":\"Ask Mastermind to Get My Notifications\",\"subtitle\":\"Mastermind makes your notifications available instantly on both Alexa and on your PC. \",\"mode\":\"1\",\"priority\":\"2\",\"body\":\"<p><br /></p>\",\"summary\":\"Mastermind makes your notifications available instantly on both Alexa and on your PC. \",\"media\":{\"type\":\"image\",\"url\":\"http://www.sample-bot.example/assets/core/notificationlist.png\"},\"actions\":[{\"category\":\"permissions\",\"title\":\"Permissions\",\"type\":\"android_intent\",\"android_intent\":{\"operation\":\"start_activity\",\"category\":\"\",\"type\":\"\",\"action\":\"mastermind.intent.action.PERMISSIONS\",\"uri\":\"\",\"extras\":[{\"key\":\"request_permissions\",\"value\":\"notifications\"}]}}]}"));
        getNotifications.addElement(createElement("{\"tracking_id\":\"[TRACKING_ID]\",\"id\":\"[ELEMENT_ID]\",\"type\":\"generic\",\"title\":\"Ask Mastermind What Was That?\",\"subtitle\":\"When you want to get the last event, just ask \\\"Ask Mastermind What was that?\\\" \",\"mode\":\"1\",\"priority\":\"2\",\"body\":\"<p><br /></p>\",\"summary\":\"When you want to get the last event, just ask \\\"Ask Mastermind What was that?\\\" \",\"media\":{\"type\":\"image\",\"url\":\"http://www.sample-bot.example/assets/core/whatwasthat.png\"},\"actions\":[]}"));
        getNotifications.addElement(createElement("{\"tracking_id\":\"[TRACKING_ID]\",\"id\":\"[ELEMENT_ID]\",\"type\":\"generic\",\"title\":\"Ask Mastermind to Clear My Notifications\",\"subtitle\":\"Mastermind makes it easy to clear your notifications, just say \\\"Ask Mastermind to Clear My Notifications\\\"\",\"mode\":\"1\",\"priority\":\"2\",\"body\":\"<p><br /></p>\",\"summary\":\"Mastermind makes it easy to clear your notifications, just say \\\"Ask Mastermind to Clear My Notifications\\\"\",\"media\":{\"type\":\"image\",\"url\":\"http://www.sample-bot.example/assets/core/clearlist.png\"},\"actions\":[]}"));
        getNotifications.addElement(createElement("{\"tracking_id\":\"[TRACKING_ID]\",\"id\":\"[ELEMENT_ID]\",\"type\":\"generic\",\"title\":\"Ask Mastermind to Start Casting\",\"subtitle\":\"Mastermind works on Google Chromecast and can mirror your notifications to your TV. Select a default Chromecast in your home. Then say \\\"Ask Mastermind to Start Casting\\\"\",\"mode\":\"1\",\"priority\":\"2\",\"body\":\"<p><br /></p>\",\"summary\":\"Mastermind works on Google Chromecast and can mirror your notifications to your TV. Select a default Chromecast in your home. Then say \\\"Ask Mastermind to Start Casting\\\"\",\"media\":{\"type\":\"image\",\"url\":\"http://www.sample-bot.example/assets/core/casttotv.png\"},\"actions\":[{\"category\":\"cast\",\"title\":\"Select TV\",\"type\":\"android_intent\",\"android_intent\":{\"operation\":\"start_activity\",\"category\":\"\",\"type\":\"\",\"action\":\"mastermind.intent.action.CAST\",\"uri\":\"\",\"extras\":[]}}]}"));
        elements.add(getNotifications);

        // A single-child collection. Its child's permissions action carries a request_permissions
        // extra.
        Element getStatusUpdates = new Element("COLL-0000002", "UNUSED02", ElementType.COLLECTION);
        getStatusUpdates.setTitle("Get Status Updates");
        getStatusUpdates.setMode(Card.MODE_CARD_AND_CAMPAIGN);
        getStatusUpdates.addElement(createElement("{\"tracking_id\":\"[TRACKING_ID]\",\"id\":\"[ELEMENT_ID]\",\"type\":\"generic\",\"title\":\"Ask Mastermind to Get My Status Update\",\"subtitle\":\"Mastermind combines your notifications, messages and calendar events into a convenient status update.  \",\"mode\":\"1\",\"priority\":\"2\",\"body\":\"<p><br /></p>\",\"summary\":\"Mastermind combines your notifications, messages and calendar events into a convenient status update. \",\"media\":{\"type\":\"image\",\"url\":\"http://www.sample-bot.example/assets/core/statusupdate.png\"},\"actions\":[{\"category\":\"permissions\",\"title\":\"Permissions\",\"type\":\"android_intent\",\"android_intent\":{\"operation\":\"start_activity\",\"category\":\"\",\"type\":\"\",\"action\":\"mastermind.intent.action.PERMISSIONS\",\"uri\":\"\",\"extras\":[{\"key\":\"request_permissions\",\"value\":\"calendar\"}]}}]}"));
        elements.add(getStatusUpdates);

        // The largest collection, with five children. Only the first child carries an action; the
        // other four have empty action arrays.
        Element textMessages = new Element("COLL-0000003", "UNUSED03", ElementType.COLLECTION);
        textMessages.setTitle("Get and Send Text Messages");
        textMessages.setMode(Card.MODE_CARD_AND_CAMPAIGN);
        textMessages.addElement(createElement("{\"tracking_id\":\"[TRACKING_ID]\",\"id\":\"[ELEMENT_ID]\",\"type\":\"generic\",\"title\":\"Ask Mastermind to Get My Messages\",\"subtitle\":\"Mastermind makes it easy to get your SMS text messages on Alexa. \",\"mode\":\"1\",\"priority\":\"2\",\"body\":\"<p><br /></p>\",\"summary\":\"Mastermind makes it easy to get your SMS text messages on Alexa. \",\"media\":{\"type\":\"image\",\"url\":\"http://www.sample-bot.example/assets/core/messages.png\"},\"actions\":[{\"category\":\"permissions\",\"title\":\"Permissions\",\"type\":\"android_intent\",\"android_intent\":{\"operation\":\"start_activity\",\"category\":\"\",\"type\":\"\",\"action\":\"mastermind.intent.action.PERMISSIONS\",\"uri\":\"\",\"extras\":[{\"key\":\"request_permissions\",\"value\":\"sms\"}]}}]}"));
        textMessages.addElement(createElement("{\"tracking_id\":\"[TRACKING_ID]\",\"id\":\"[ELEMENT_ID]\",\"type\":\"generic\",\"title\":\"Ask Mastermind to Send Message\",\"subtitle\":\"When you want to send a text message, just say \\\"Ask Mastermind to Send Message\\\" \",\"mode\":\"1\",\"priority\":\"2\",\"body\":\"<p><br /></p>\",\"summary\":\"When you want to send a text message, just say \\\"Ask Mastermind to Send Message\\\" \",\"media\":{\"type\":\"image\",\"url\":\"http://www.sample-bot.example/assets/core/sendmessage.png\"},\"actions\":[]}"));
        textMessages.addElement(createElement("{\"tracking_id\":\"[TRACKING_ID]\",\"id\":\"[ELEMENT_ID]\",\"type\":\"generic\",\"title\":\"Ask Mastermind to Get My Messages from John Doe\",\"subtitle\":\"Want to get your text messages from someone? Just say \\\"Ask Mastermind for My Messages from Whoever\\\" \",\"mode\":\"1\",\"priority\":\"2\",\"body\":\"<p><br /></p>\",\"summary\":\"Want to get your text messages from someone? Just say \\\"Ask Mastermind for My Messages from Whoever\\\" \",\"media\":{\"type\":\"image\",\"url\":\"http://www.sample-bot.example/assets/core/messages.png\"},\"actions\":[]}"));
        textMessages.addElement(createElement("{\"tracking_id\":\"[TRACKING_ID]\",\"id\":\"[ELEMENT_ID]\",\"type\":\"generic\",\"title\":\"Ask Mastermind to Get My Conversation with John Doe\",\"subtitle\":\"Want to get your conversation with someone? Just say \\\"Ask Mastermind for My Conversation with Whoever\\\" \",\"mode\":\"1\",\"priority\":\"2\",\"body\":\"<p><br /></p>\",\"summary\":\"Want to get your conversation with someone? Just say \\\"Ask Mastermind for My Conversation with Whoever\\\" \",\"media\":{\"type\":\"image\",\"url\":\"http://www.sample-bot.example/assets/core/messages.png\"},\"actions\":[]}"));
        textMessages.addElement(createElement("{\"tracking_id\":\"[TRACKING_ID]\",\"id\":\"[ELEMENT_ID]\",\"type\":\"generic\",\"title\":\"Ask Mastermind to Lookup Contact\",\"subtitle\":\"Want to lookup a contact of yours? Just say \\\"Ask Mastermind to Lookup Whoever\\\" \",\"mode\":\"1\",\"priority\":\"2\",\"body\":\"<p><br /></p>\",\"summary\":\"Want to lookup a contact of yours? Just say \\\"Ask Mastermind to Lookup Whoever\\\" \",\"media\":{\"type\":\"image\",\"url\":\"http://www.sample-bot.example/assets/core/callerid.png\"},\"actions\":[]}"));
        elements.add(textMessages);

        // Four children, with only the first one carrying a permissions action.
        Element callsAndContacts = new Element("COLL-0000004", "UNUSED04", ElementType.COLLECTION);
        callsAndContacts.setTitle("Get Caller ID and Make Phone Calls");
        callsAndContacts.setMode(Card.MODE_CARD_AND_CAMPAIGN);
        callsAndContacts.addElement(createElement("{\"tracking_id\":\"[TRACKING_ID]\",\"id\":\"[ELEMENT_ID]\",\"type\":\"generic\",\"title\":\"Ask Mastermind Who's Calling?\",\"subtitle\":\"Mastermind gives you caller id. Just ask \\\"Ask Mastermind Who's Calling?\\\" \",\"mode\":\"1\",\"priority\":\"2\",\"body\":\"<p><br /></p>\",\"summary\":\"Mastermind gives you caller id. Just ask \\\"Ask Mastermind Who's Calling?\\\" \",\"media\":{\"type\":\"image\",\"url\":\"http://www.sample-bot.example/assets/core/callerid.png\"},\"actions\":[{\"category\":\"permissions\",\"title\":\"Permissions\",\"type\":\"android_intent\",\"android_intent\":{\"operation\":\"start_activity\",\"category\":\"\",\"type\":\"\",\"action\":\"mastermind.intent.action.PERMISSIONS\",\"uri\":\"\",\"extras\":[{\"key\":\"request_permissions\",\"value\":\"phone\"}]}}]}"));
        callsAndContacts.addElement(createElement("{\"tracking_id\":\"[TRACKING_ID]\",\"id\":\"[ELEMENT_ID]\",\"type\":\"generic\",\"title\":\"Ask Mastermind to Make Phonecall\",\"subtitle\":\"Just say \\\"Ask Mastermind to Make Phonecall\\\"\",\"mode\":\"1\",\"priority\":\"2\",\"body\":\"<p><br /></p>\",\"summary\":\"Just say \\\"Ask Mastermind to Make Phonecall\\\"\",\"media\":{\"type\":\"image\",\"url\":\"http://www.sample-bot.example/assets/core/call.png\"},\"actions\":[]}"));
        callsAndContacts.addElement(createElement("{\"tracking_id\":\"[TRACKING_ID]\",\"id\":\"[ELEMENT_ID]\",\"type\":\"generic\",\"title\":\"Ask Mastermind to Send Call To Voicemail\",\"subtitle\":\"Send calls to voicemail. Just say \\\"Ask Mastermind to Send Call to Voicemail\\\"\",\"mode\":\"1\",\"priority\":\"2\",\"body\":\"<p><br /></p>\",\"summary\":\"Send calls to voicemail. Just say \\\"Ask Mastermind to Send Call to Voicemail\\\"\",\"media\":{\"type\":\"image\",\"url\":\"http://www.sample-bot.example/assets/core/hangup.png\"},\"actions\":[]}"));
        callsAndContacts.addElement(createElement("{\"tracking_id\":\"[TRACKING_ID]\",\"id\":\"[ELEMENT_ID]\",\"type\":\"generic\",\"title\":\"Ask Mastermind to Accept Call\",\"subtitle\":\"Easily pickup phonecalls. Just say \\\"Ask Mastermind to Accept Call\\\"\",\"mode\":\"1\",\"priority\":\"2\",\"body\":\"<p><br /></p>\",\"summary\":\"Easily pickup phonecalls. Just say \\\"Ask Mastermind to Accept Call\\\"\",\"media\":{\"type\":\"image\",\"url\":\"http://www.sample-bot.example/assets/core/call.png\"},\"actions\":[]}"));
        elements.add(callsAndContacts);

        Element calendarEvents = new Element("COLL-0000005", "UNUSED05", ElementType.COLLECTION);
        calendarEvents.setTitle("Get Calendar Events");
        calendarEvents.setMode(Card.MODE_CARD_AND_CAMPAIGN);
        calendarEvents.addElement(createElement("{\"tracking_id\":\"[TRACKING_ID]\",\"id\":\"[ELEMENT_ID]\",\"type\":\"generic\",\"title\":\"Ask Mastermind to Get My Calendar\",\"subtitle\":\"Mastermind makes it easy to keep on top of your schedule. Just say \\\"Ask Mastermind to Get My Calendar\\\" \",\"mode\":\"1\",\"priority\":\"2\",\"body\":\"<p><br /></p>\",\"summary\":\"Mastermind makes it easy to keep on top of your schedule. Just ask \\\"Ask Mastermind to Get My Calendar\\\" \",\"media\":{\"type\":\"image\",\"url\":\"http://www.sample-bot.example/assets/core/calendar.png\"},\"actions\":[{\"category\":\"permissions\",\"title\":\"Permissions\",\"type\":\"android_intent\",\"android_intent\":{\"operation\":\"start_activity\",\"category\":\"\",\"type\":\"\",\"action\":\"mastermind.intent.action.PERMISSIONS\",\"uri\":\"\",\"extras\":[{\"key\":\"request_permissions\",\"value\":\"calendar\"}]}}]}"));
        elements.add(calendarEvents);

        // From this collection on, most child JSON sets mode to 3, whereas the earlier children
        // set it to 1.
        Element queryPhoneThings = new Element("COLL-0000006", "UNUSED06", ElementType.COLLECTION);
        queryPhoneThings.setTitle("Query Things");
        queryPhoneThings.setMode(Card.MODE_CARD_AND_CAMPAIGN);
        queryPhoneThings.addElement(createElement("{\"tracking_id\":\"[TRACKING_ID]\",\"id\":\"[ELEMENT_ID]\",\"type\":\"generic\",\"title\":\"Ask Mastermind What's My Battery Status?\",\"subtitle\":\"Find out exactly how much battery you have left. Simply say \\\"Ask Mastermind What's My Battery Status?\\\"\",\"mode\":\"3\",\"priority\":\"2\",\"body\":\"<p><br /></p>\",\"summary\":\"Find out exactly how much battery you have left. Simply say \\\"Ask Mastermind What's My Battery Status?\\\"\",\"media\":{\"type\":\"image\",\"url\":\"http://www.sample-bot.example/assets/core/battery.png\"},\"actions\":[{\"category\":\"permission\",\"title\":\"Permission\",\"type\":\"android_intent\",\"android_intent\":{\"operation\":\"start_activity\",\"category\":\"\",\"type\":\"\",\"action\":\"mastermind.intent.action.PERMISSIONS\",\"uri\":\"\",\"extras\":[{\"key\":\"request_permissions\",\"value\":\"usage\"}]}}]}"));
        queryPhoneThings.addElement(createElement("{\"tracking_id\":\"[TRACKING_ID]\",\"id\":\"[ELEMENT_ID]\",\"type\":\"generic\",\"title\":\"Ask Mastermind What's My Data Usage?\",\"subtitle\":\"Know exactly how much data you have used. Simply say \\\"Ask Mastermind What's My Data Usage?\\\"\",\"mode\":\"3\",\"priority\":\"2\",\"body\":\"<p><br /></p>\",\"summary\":\"Know exactly how much data you have used. Simply say \\\"Ask Mastermind What's My Data Usage?\\\"\",\"media\":{\"type\":\"image\",\"url\":\"http://www.sample-bot.example/assets/core/datausage.png\"},\"actions\":[]}"));
        queryPhoneThings.addElement(createElement("{\"tracking_id\":\"[TRACKING_ID]\",\"id\":\"[ELEMENT_ID]\",\"type\":\"generic\",\"title\":\"Ask Mastermind What's My App Usage?\",\"subtitle\":\"Stay on top of which apps you are using the most. Simply say \\\"Ask Mastermind What's My App Usage?\\\"\",\"mode\":\"3\",\"priority\":\"2\",\"body\":\"<p><br /></p>\",\"summary\":\"Stay on top of which apps you are using the most. Simply say \\\"Ask Mastermind What's My App Usage?\\\"\",\"media\":{\"type\":\"image\",\"url\":\"http://www.sample-bot.example/assets/core/appusage.png\"},\"actions\":[]}"));
        elements.add(queryPhoneThings);

        Element findPhone = new Element("COLL-0000007", "UNUSED07", ElementType.COLLECTION);
        findPhone.setTitle("Find Places and Things");
        findPhone.setMode(Card.MODE_CARD_AND_CAMPAIGN);
        findPhone.addElement(createElement("{\"tracking_id\":\"[TRACKING_ID]\",\"id\":\"[ELEMENT_ID]\",\"type\":\"generic\",\"title\":\"Ask Mastermind to Start Navigation\",\"subtitle\":\"Need Directions? Just say \\\"Ask Mastermind Start Navigation\\\"\",\"mode\":\"3\",\"priority\":\"2\",\"body\":\"<p><br /></p>\",\"summary\":\"Need diretions? Just say \\\"Ask Mastermind to Start Navigation\\\"\",\"media\":{\"type\":\"image\",\"url\":\"http://www.sample-bot.example/assets/core/navigate.png\"},\"actions\":[]}"));
        findPhone.addElement(createElement("{\"tracking_id\":\"[TRACKING_ID]\",\"id\":\"[ELEMENT_ID]\",\"type\":\"generic\",\"title\":\"Ask Mastermind to Ring My Phone\",\"subtitle\":\"Mastermind makes it simple to find your phone and tablet. Simply say \\\"Ask Mastermind to Ring My Phone\\\"\",\"mode\":\"3\",\"priority\":\"2\",\"body\":\"<p><br /></p>\",\"summary\":\"Mastermind makes it simple to find your phone and tablet. Simply say \\\"Ask Mastermind to Ring My Phone\\\"\",\"media\":{\"type\":\"image\",\"url\":\"http://www.sample-bot.example/assets/core/ringphone.png\"},\"actions\":[]}"));
        elements.add(findPhone);

        Element onOffThings = new Element("COLL-0000008", "UNUSED08", ElementType.COLLECTION);
        onOffThings.setTitle("Turn Things On and Off");
        onOffThings.setMode(Card.MODE_CARD_AND_CAMPAIGN);
        onOffThings.addElement(createElement("{\"tracking_id\":\"[TRACKING_ID]\",\"id\":\"[ELEMENT_ID]\",\"type\":\"generic\",\"title\":\"Ask Mastermind Turn on Do Not Disturb\",\"subtitle\":\"Mastermind makes it easy to turn things on and off. Just say \\\"Ask Mastermind Turn on/off Do Not Disturb\\\"\",\"mode\":\"3\",\"priority\":\"2\",\"body\":\"<p><br /></p>\",\"summary\":\"Mastermind makes it easy to turn things on and off. Just say \\\"Ask Mastermind Turn on/off Do Not Disturb\\\"\",\"media\":{\"type\":\"image\",\"url\":\"http://www.sample-bot.example/assets/core/donotdisturb.png\"},\"actions\":[]}"));
        onOffThings.addElement(createElement("{\"tracking_id\":\"[TRACKING_ID]\",\"id\":\"[ELEMENT_ID]\",\"type\":\"generic\",\"title\":\"Ask Mastermind Turn on Wi-Fi\",\"subtitle\":\"Want wifi? Just say, \\\"Ask Mastermind Turn on/off Do Not Disturb\\\"\",\"mode\":\"3\",\"priority\":\"2\",\"body\":\"<p><br /></p>\",\"summary\":\"Want wifi? Just say, \\\"Ask Mastermind Turn on/off Do Not Disturb\\\"\",\"media\":{\"type\":\"image\",\"url\":\"http://www.sample-bot.example/assets/core/wifi.png\"},\"actions\":[]}"));
        onOffThings.addElement(createElement("{\"tracking_id\":\"[TRACKING_ID]\",\"id\":\"[ELEMENT_ID]\",\"type\":\"generic\",\"title\":\"Ask Mastermind Turn on Bluetooth\",\"subtitle\":\"Controlling Bluetooth on your phone is as easy as saying \\\"Ask Mastermind Turn on/off Bluetooth\\\"\",\"mode\":\"3\",\"priority\":\"2\",\"body\":\"<p><br /></p>\",\"summary\":\"Controlling Bluetooth on your phone is as easy as saying \\\"Ask Mastermind Turn on/off Bluetooth\\\"\",\"media\":{\"type\":\"image\",\"url\":\"http://www.sample-bot.example/assets/core/bluetooth.png\"},\"actions\":[]}"));
        elements.add(onOffThings);

        Element launchApps = new Element("COLL-0000009", "UNUSED09", ElementType.COLLECTION);
        launchApps.setTitle("Launch Apps");
        launchApps.setMode(Card.MODE_CARD_AND_CAMPAIGN);
        launchApps.addElement(createElement("{\"tracking_id\":\"[TRACKING_ID]\",\"id\":\"[ELEMENT_ID]\",\"type\":\"generic\",\"title\":\"Ask Mastermind to Start Navigation\",\"subtitle\":\"Getting into your car? Just say \\\"Ask Mastermind to Start Navigation\\\"\",\"mode\":\"3\",\"priority\":\"2\",\"body\":\"<p><br /></p>\",\"summary\":\"Getting into your car? Just say \\\"Ask Mastermind to Start Navigation\\\"\",\"media\":{\"type\":\"image\",\"url\":\"http://www.sample-bot.example/assets/core/carnavigation.png\"},\"actions\":[]}"));
        launchApps.addElement(createElement("{\"tracking_id\":\"[TRACKING_ID]\",\"id\":\"[ELEMENT_ID]\",\"type\":\"generic\",\"title\":\"Ask Mastermind to Launch \\\"SomeApp\\\"\",\"subtitle\":\"Opening an app is easy.  Just say, \\\"Ask Mastermind to Launch Appname\\\"\",\"mode\":\"3\",\"priority\":\"2\",\"body\":\"<p><br /></p>\",\"summary\":\"Opening an app is easy.  Just say, \\\"Ask Mastermind to Launch Appname\\\"\",\"media\":{\"type\":\"image\",\"url\":\"http://www.sample-bot.example/assets/core/launchapp.png\"},\"actions\":[]}"));
        elements.add(launchApps);

        // Four children. The last one carries a web link action rather than an intent action.
        Element readingList = new Element("COLL-0000010", "UNUSED10", ElementType.COLLECTION);
        readingList.setTitle("Create Reading Lists to Listen Later");
        readingList.setMode(Card.MODE_CARD_AND_CAMPAIGN);
        readingList.addElement(createElement("{\"tracking_id\":\"[TRACKING_ID]\",\"id\":\"[ELEMENT_ID]\",\"type\":\"generic\",\"title\":\"Ask Mastermind to Get My Reading List\",\"subtitle\":\"Share content from your phone and your PC to Mastermind. Then have it read aloud. Just share and then say \\\"Ask Mastermind to Get My Reading List\\\"\",\"mode\":\"3\",\"priority\":\"2\",\"body\":\"<p><br /></p>\",\"summary\":\"Share content from your phone and your PC to Mastermind. Then have it read aloud. Just share and then say \\\"Ask Mastermind to Get My Reading List\\\"\",\"media\":{\"type\":\"image\",\"url\":\"http://www.sample-bot.example/assets/core/readinglist.png\"},\"actions\":[]}"));
        readingList.addElement(createElement("{\"tracking_id\":\"[TRACKING_ID]\",\"id\":\"[ELEMENT_ID]\",\"type\":\"generic\",\"title\":\"Ask Mastermind to Clear My Reading List\",\"subtitle\":\"Mastermind makes it easy to clear your reading list, just say \\\"Ask Mastermind to Clear My Reading List\\\"\",\"mode\":\"3\",\"priority\":\"2\",\"body\":\"<p><br /></p>\",\"summary\":\"Mastermind makes it easy to clear your reading list, just say \\\"Ask Mastermind to Clear My Reading List\\\"\",\"media\":{\"type\":\"image\",\"url\":\"http://www.sample-bot.example/assets/core/clearlist.png\"},\"actions\":[]}"));
        readingList.addElement(createElement("{\"tracking_id\":\"[TRACKING_ID]\",\"id\":\"[ELEMENT_ID]\",\"type\":\"generic\",\"title\":\"Share from your Smartphone\",\"subtitle\":\"Highlight text on your phone and select Share. Choose Mastermind. The shared text will immediately be available in your reading list on Mastermind. \",\"mode\":\"3\",\"priority\":\"2\",\"body\":\"<p><br /></p>\",\"summary\":\"Highlight text on your phone and select Share. Choose Mastermind. The shared text will immediately be available in your reading list on Mastermind. \",\"media\":{\"type\":\"image\",\"url\":\"http://www.sample-bot.example/assets/core/sharephone.png\"},\"actions\":[]}"));
        readingList.addElement(createElement("{\"tracking_id\":\"[TRACKING_ID]\",\"id\":\"[ELEMENT_ID]\",\"type\":\"generic\",\"title\":\"Share from your PC\",\"subtitle\":\"Highlight text on your Chrome browser and select Share. Choose Mastermind. The shared text will immediately be available in your reading list on Mastermind. \",\"mode\":\"3\",\"priority\":\"2\",\"body\":\"<p><br /></p>\",\"summary\":\"Highlight text on your Chrome browser and select Share. Choose Mastermind. The shared text will immediately be available in your reading list on Mastermind. \",\"media\":{\"type\":\"image\",\"url\":\"http://www.sample-bot.example/assets/core/sharebrowser.png\"},\"actions\":[{\"category\":\"link\",\"title\":\"Chrome Extension\",\"type\":\"web_url\",\"value\":\"http://www.sample-vendor.example/chromeextension\"}]}"));
        elements.add(readingList);

        // Two children with different modes: the first sets 1 and has an intent action, and the
        // second sets 3 and has no actions.
        Element sendToTv = new Element("COLL-0000011", "UNUSED11", ElementType.COLLECTION);
        sendToTv.setTitle("Send Notifications, Text Messages, Calls and Photos to TV");
        sendToTv.setMode(Card.MODE_CARD_AND_CAMPAIGN);
        sendToTv.addElement(createElement("{\"tracking_id\":\"[TRACKING_ID]\",\"id\":\"[ELEMENT_ID]\",\"type\":\"generic\",\"title\":\"Ask Mastermind to Start Casting\",\"subtitle\":\"Mastermind works on Google Chromecast and can mirror your notifications to your TV. Select a default Chromecast in your home. Then say \\\"Ask Mastermind to Start Casting\\\"\",\"mode\":\"1\",\"priority\":\"2\",\"body\":\"<p><br /></p>\",\"summary\":\"Mastermind works on Google Chromecast and can mirror your notifications to your TV. Select a default Chromecast in your home. Then say \\\"Ask Mastermind to Start Casting\\\"\",\"media\":{\"type\":\"image\",\"url\":\"http://www.sample-bot.example/assets/core/casttotv.png\"},\"actions\":[{\"category\":\"cast\",\"title\":\"Select TV\",\"type\":\"android_intent\",\"android_intent\":{\"operation\":\"start_activity\",\"category\":\"\",\"type\":\"\",\"action\":\"mastermind.intent.action.CAST\",\"uri\":\"\",\"extras\":[]}}]}"));
        sendToTv.addElement(createElement("{\"tracking_id\":\"[TRACKING_ID]\",\"id\":\"[ELEMENT_ID]\",\"type\":\"generic\",\"title\":\"Mastermind is available while watching Amazon Fire TVs\",\"subtitle\":\"Mastermind works on Amazon Fire TVs.\",\"mode\":\"3\",\"priority\":\"2\",\"body\":\"<p><br /></p>\",\"summary\":\"Mastermind works on Amazon Fire TVs.\",\"media\":{\"type\":\"image\",\"url\":\"http://www.sample-bot.example/assets/core/casttotv.png\"},\"actions\":[]}"));
        elements.add(sendToTv);

        // The last collection built. It has a single child carrying a web link action.
        Element mirrorToPc = new Element("COLL-0000012", "UNUSED12", ElementType.COLLECTION);
        mirrorToPc.setTitle("Mirror Notifications to PC");
        mirrorToPc.setMode(Card.MODE_CARD_AND_CAMPAIGN);
        mirrorToPc.addElement(createElement("{\"tracking_id\":\"[TRACKING_ID]\",\"id\":\"[ELEMENT_ID]\",\"type\":\"generic\",\"title\":\"Mastermind can stream your notifications to your PC\",\"subtitle\":\"Install the Mastermind Chrome extension, and get all your notifications mirrored on your PC. \",\"mode\":\"3\",\"priority\":\"2\",\"body\":\"<p><br /></p>\",\"summary\":\"Install the Mastermind Chrome extension, and get all your notifications mirrored on your PC. \",\"media\":{\"type\":\"image\",\"url\":\"http://www.sample-bot.example/assets/core/notificationspc.png\"},\"actions\":[{\"category\":\"link\",\"title\":\"Chrome Extension\",\"type\":\"web_url\",\"value\":\"http://www.sample-vendor.example/chromeextension\"}]}"));
        elements.add(mirrorToPc);

        // shuffle reorders the list in place into a random order each time it runs.
        Collections.shuffle(elements);

        // The campaign id here is a fixed string and is not drawn from the id creator.
        OutgoingMessage<ElementsNotificationData> outgoingMessage = NotificationHelper.createCampaignNotification("CAMP-TEST-001", getNotifications);
        outgoingMessage.getData().setMode(Mode.TEST);
        outgoingMessage.encryptData(ClientManager.getInstance(this).getUniqueDeviceID());
        String jsonString = outgoingMessage.toJSONObject().toString();
        IncomingMessage incomingMessage = new IncomingMessage(jsonString);
        messageQueue.onIncomingMessage(incomingMessage);
    }

    // GRANT PERMISSION TEST
    public void createGrantPermissionNotification(View view) {
        // Picks a random set of distinct permission names, joins them with commas, and builds a
        // permission-request element from them. nextInt(7) gives 0 to 6, and 0 is raised to 1, so
        // the count is 1 to 6 and never all seven. Because both 0 and 1 become 1, a single name is
        // twice as likely as any other count: 2/7.
        String[] permissions = new String[] {
                "calendar",
                "contacts",
                "location",
                "microphone",
                "sms",
                "storage",
                "notifications"
        };
        List<String> permissionsList = new ArrayList<String>();
        // The names are copied into an ArrayList because the list from Arrays.asList has a fixed
        // size, and the remove call below would throw UnsupportedOperationException on it.
        permissionsList.addAll(Arrays.asList(permissions));
        Random random = new Random();
        int length = random.nextInt(permissions.length);
        if (length == 0) {
            length = 1;
        }
        StringBuilder permissionString = new StringBuilder();
        // Each pick draws from the names still left and then removes the chosen one, so no name
        // repeats. For example, with a count of 3 the picks might give "sms,calendar,storage".
        for (int i = 0; i < length; i++) {
            int index = random.nextInt(permissionsList.size());
            String permission = permissionsList.get(index);
            // A comma goes before every name except the first, so the string never starts or ends
            // with a separator.
            if (i != 0) {
                permissionString.append(",");
            }
            permissionString.append(permission);
            permissionsList.remove(index);
        }
        // A single name contains no comma, so the text reads "Permission"; two or more names read
        // "Permissions".
        String type = permissionString.toString().contains(",") ? "Permissions" : "Permission";
        Element element = new Element(mUniqueIdCreator.getUniqueString(), "c_789_permission_test", ElementType.GENERIC);
        element.setTitle(type + " needed");
        element.setSubtitle("To perform the task we need your permission");
        element.setSummary("Summary lorem ipsum dolores sam.");
        // The body is HTML: two line breaks, then the comma-separated names in bold.
        element.setBody("Please grant " + type + "<br/><br/><b>" + permissionString.toString() + "</b>");
        Action permissionButton = new Action();
        permissionButton.setCategory("campaign_button");
        permissionButton.setTitle("Permissions");
        permissionButton.setType(ActionType.ANDROID_INTENT);
        AndroidIntent androidIntent = new AndroidIntent(AndroidIntentOperation.START_ACTIVITY);
        androidIntent.setAction("mastermind.intent.action.PERMISSIONS");
        // The intent carries the same comma-separated string in the request_permissions extra, so
        // it matches the names shown in the body.
        androidIntent.addExtra(new KeyValue("request_permissions", permissionString.toString()));
        permissionButton.setAndroidIntent(androidIntent);
        element.addAction(permissionButton);

        try {
            JSONObject permissionElementJson = new JSONObject("{\"tracking_id\":\"[TRACKING_ID]\",\"id\":\"[ELEMENT_ID]\",\"type\":\"generic\",\"title\":\"Mastermind needs Permission\",\"subtitle\":\"Please click the permission button to allow Mastermind to perform actions on your behalf.\",\"mode\":\"1\",\"priority\":\"2\",\"body\":\"<p><br /></p>\",\"summary\":\"Please click the permission button to allow Mastermind to perform actions on your behalf. \",\"media\":{\"type\":\"image\",\"url\":\"http://www.sample-bot.example/assets/core/permission.png\"},\"actions\":[{\"category\":\"permissions\",\"title\":\"Permissions\",\"type\":\"android_intent\",\"android_intent\":{\"operation\":\"start_activity\",\"category\":\"\",\"type\":\"\",\"action\":\"mastermind.intent.action.PERMISSIONS\",\"uri\":\"\",\"extras\":[{\"key\":\"request_permissions\",\"value\":\"all\"}]}}]}");
            // When the literal parses, its element replaces the one built above; that element's
            // extra value is "all". If anything throws, the catch leaves the randomly built
            // element in place.
            element = new Element(permissionElementJson);
        }
        catch (Exception ex) {
        }

        // The campaign id matches the string passed when the random element was built.
        OutgoingMessage<ElementsNotificationData> outgoingMessage = NotificationHelper.createCampaignNotification("c_789_permission_test", element);
        outgoingMessage.getData().setMode(Mode.TEST);
        outgoingMessage.encryptData(ClientManager.getInstance(this).getUniqueDeviceID());
        String jsonString = outgoingMessage.toJSONObject().toString();
        IncomingMessage incomingMessage = new IncomingMessage(jsonString);
        messageQueue.onIncomingMessage(incomingMessage);
    }

    /**
     * Looks up the typed number and writes the result back into the same field as the name
     * followed by the number in parentheses. The next search therefore starts from that formatted
     * text. TextUtils.isEmpty rejects only empty text, so input made of spaces alone still goes to
     * the lookup.
     */
    public void lookupPhone(View view) {
        String phone = mLookupInput.getText().toString();
        if (!TextUtils.isEmpty(phone)) {
            // The result is used without a null check. The code expects ContactsManager to return
            // a contact object for any non-empty input.
            ReferencedContact referencedContact = ContactsManager.getInstance(this).getReferencedContactByNumber(phone);
            mLookupInput.setText(referencedContact.getName() + " (" + referencedContact.getPhoneNumber() + ")");
        }
        else {
            // Empty input shows a short toast and then clears the field.
            CustomToast.makeText(this, "Invalid input", Toast.LENGTH_SHORT).show();
            mLookupInput.setText("");
        }
    }

}
