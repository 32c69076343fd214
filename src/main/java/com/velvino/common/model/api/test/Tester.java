/*
 * Exercises the message model by round-tripping sample payloads and printing each stage to
 * standard output. Most methods follow one path. A helper builds an OutgoingMessage with an id
 * from the shared trackingIdGenerator, and the payload is encrypted with a key string and marked
 * as test mode. The message is turned into a JSON string, then parsed back as an IncomingMessage,
 * decrypted with the same key and unpacked by the matching helper into typed data. Request tests
 * then send a response carrying the received request's tracking id and parse it back the same way,
 * while other methods cover capabilities, tracking ids, bundles and bare elements; nothing is
 * asserted, so results are judged from the printed output.
 */
package com.velvino.common.model.api.test;

import com.velvino.common.model.api.Action;
import com.velvino.common.model.api.ActionType;
import com.velvino.common.model.api.BatteryData;
import com.velvino.common.model.api.BatteryHealth;
import com.velvino.common.model.api.BatteryState;
import com.velvino.common.model.api.Capabilities;
import com.velvino.common.model.api.CapabilityStatus;
import com.velvino.common.model.api.Cast;
import com.velvino.common.model.api.CastSource;
import com.velvino.common.model.api.CastType;
import com.velvino.common.model.api.Destination;
import com.velvino.common.model.api.Element;
import com.velvino.common.model.api.ElementType;
import com.velvino.common.model.api.IncomingMessage;
import com.velvino.common.model.api.Location;
import com.velvino.common.model.api.LocationOptions;
import com.velvino.common.model.api.MastermindCapability;
import com.velvino.common.model.api.Media;
import com.velvino.common.model.api.MediaType;
import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageData;
import com.velvino.common.model.api.MessageService;
import com.velvino.common.model.api.Mode;
import com.velvino.common.model.api.NetworkUsage;
import com.velvino.common.model.api.Options;
import com.velvino.common.model.api.OutgoingMessage;
import com.velvino.common.model.api.ReferencedContact;
import com.velvino.common.model.api.ReferencedContent;
import com.velvino.common.model.api.ReferencedContentType;
import com.velvino.common.model.api.ReferencedThing;
import com.velvino.common.model.api.Usage;
import com.velvino.common.model.api.UsageStat;
import com.velvino.common.model.api.UserData;
import com.velvino.common.model.api.client.Client;
import com.velvino.common.model.api.client.ClientCriteria;
import com.velvino.common.model.api.client.ClientType;
import com.velvino.common.model.api.client.Platform;
import com.velvino.common.model.api.command.CommandHelper;
import com.velvino.common.model.api.command.ReferencedThingCommandData;
import com.velvino.common.model.api.event.EventHelper;
import com.velvino.common.model.api.event.ReferencedContactsEventData;
import com.velvino.common.model.api.event.ReferencedContentEventData;
import com.velvino.common.model.api.event.ReferencedThingsEventData;
import com.velvino.common.model.api.event.UserDataEventData;
import com.velvino.common.model.api.notification.ElementsNotificationData;
import com.velvino.common.model.api.notification.NotificationHelper;
import com.velvino.common.model.api.postback.PostbackData;
import com.velvino.common.model.api.postback.PostbackHelper;
import com.velvino.common.model.api.request.CalendarRequestData;
import com.velvino.common.model.api.request.LocationRequestData;
import com.velvino.common.model.api.request.RequestHelper;
import com.velvino.common.model.api.request.UsageRequestData;
import com.velvino.common.model.api.response.BatteryDataResponseData;
import com.velvino.common.model.api.response.LocationResponseData;
import com.velvino.common.model.api.response.NetworkUsageResponseData;
import com.velvino.common.model.api.response.ResponseHelper;
import com.velvino.common.model.api.response.UsageResponseData;
import com.velvino.common.model.auth.Provider;
import com.velvino.common.utils.TrackingIdGenerator;
import com.velvino.common.utils.TrackingIdUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Tester
{	
	/**
	 * Prefix for every printed line, taken from the class's simple name rather than a literal.
	 */
	private static final String TAG = Tester.class.getSimpleName();
	/**
	 * One static generator serves every test method, so each getNext call in a run draws from the
	 * same sequence; "TEST" is the only argument it is built with.
	 */
	private static final TrackingIdGenerator trackingIdGenerator = new TrackingIdGenerator("TEST");
	
	/**
	 * Runs only the user-data round trip; to exercise another scenario, its method has to be
	 * called from here.
	 */
	public static void main(String[] args)
	{
		testUserDataRequest();
	}
	
	/**
	 * Full request and response round trip for a location query, printing each message as an
	 * object and as JSON at all four stages: send request, receive request, send response, receive
	 * response.
	 */
	public static void testLocationRequest()
	{
		System.out.println("\n\n**************** testLocationRequest ****************");
		System.out.println("\n---- Send Request ----");
		// The tracking id drawn here is the one the response must echo later, since the reply
		// reads it back from the received request data.
		OutgoingMessage<LocationRequestData> outgoingRequest = RequestHelper.createGetLocationRequest(trackingIdGenerator.getNext(), new LocationOptions());
		// The same key string is given to decryptData on the receiving side below; both sides of
		// every round trip in this class use this one literal.
		outgoingRequest.encryptData("ABC");
		// Test mode is set on the payload after encryptData, the same order every round trip here
		// uses.
		outgoingRequest.getData().setMode(Mode.TEST);
		
		System.out.println(TAG + ":: outgoingRequest=" + outgoingRequest);
		// Only this string crosses to the receiving side, so anything that does not survive
		// toJSONObject is not seen by the parsed message.
		String outgoingRequestJsonStr = outgoingRequest.toJSONObject().toString();
		System.out.println(TAG + ":: outgoingRequestJsonStr=" + outgoingRequestJsonStr);

		System.out.println("\n---- Receive Request ----");
		// Parses the wire string into an untyped message; its payload type is only fixed when a
		// helper unpacks it after decryption.
		IncomingMessage incomingRequest = new IncomingMessage(outgoingRequestJsonStr);
		incomingRequest.decryptData("ABC");
		System.out.println(TAG + ":: incomingRequest=" + incomingRequest); 
		// Typed extraction runs after decryptData, mirroring the encrypt-then-serialize order on
		// the sending side.
		LocationRequestData incomingRequestData = RequestHelper.getLocationRequestData(incomingRequest);
		System.out.println(TAG + ":: incomingRequestData=" + incomingRequestData);
		
		System.out.println("\n---- Send Response ----");
		// The response takes its tracking id from the received request data instead of drawing a
		// new one, which is what ties the reply to the request.
		OutgoingMessage<LocationResponseData> outgoingResponse = ResponseHelper.createGetLocationResponse(incomingRequestData.getTrackingId(), new Location(0.0, 0.0, 0L, 0.0, 0.0, 0.0));
		outgoingResponse.encryptData("ABC");
		
		System.out.println(TAG + ":: outgoingResponse=" + outgoingResponse);
		String outgoingResponseJsonStr = outgoingResponse.toJSONObject().toString();
		System.out.println(TAG + ":: outgoingResponseJsonStr=" + outgoingResponseJsonStr);

		System.out.println("\n---- Receive Response ----");
		// The response is parsed and decrypted with the same key and steps as the request, so both
		// directions go through one code path.
		IncomingMessage incomingResponse = new IncomingMessage(outgoingResponseJsonStr);
		incomingResponse.decryptData("ABC");
		System.out.println(TAG + ":: incomingResponse=" + incomingResponse); 
		// Uses the response-side getter, which pairs with ResponseHelper.createGetLocationResponse
		// above.
		LocationResponseData incomingResponseData = ResponseHelper.getLocationResponseData(incomingResponse);
		System.out.println(TAG + ":: incomingResponseData=" + incomingResponseData);
	}

	/**
	 * Request-only round trip for a calendar query; unlike the other request tests it prints
	 * neither the outgoing message nor its JSON, and no response is sent.
	 */
	public static void testCalendarRequest()
	{
		System.out.println("\n\n**************** testCalendarRequest ****************\n");
		OutgoingMessage<CalendarRequestData> om = RequestHelper.createGetCalendarRequest(trackingIdGenerator.getNext(), new Options(2));
		om.encryptData("ABC");
		String jsonStr = om.toJSONObject().toString();
		
		IncomingMessage im = new IncomingMessage(jsonStr);
		im.decryptData("ABC");
		System.out.println(TAG + ":: im=" + im);
		
		// Builds the typed data by calling the CalendarRequestData constructor on the raw
		// decrypted data instead of going through a RequestHelper getter.
		CalendarRequestData crd = new CalendarRequestData(im.getData());
		System.out.println(TAG + ":: crd=" + crd);
	}
	
	/**
	 * Builds one message of each of thirteen request and command kinds and prints their encrypted
	 * JSON; no receiving side runs, so this only shows what a consumer of these messages would be
	 * handed.
	 */
	public static void testEventHandler()
	{
		System.out.println("\n\n**************** testEventHandler ****************");
		// The cast, contact and destination below are shared inputs; the same contact feeds both
		// the messaging command and the start-call command.
		Cast cast = new Cast(CastType.VIDEO, CastSource.URL, new String[]{"http://vendor.example/12345678"});
		ReferencedContact contact = new ReferencedContact("5550000002", "5550000002", "hi@vendor.example", null);
		Destination destination = new Destination("Burger King");
		
		// The raw OutgoingMessage type lets one list hold messages whose data types differ.
		List<OutgoingMessage> outgoingMessages = new ArrayList<OutgoingMessage>();
		// Three requests come first, followed by ten commands, each with its own tracking id drawn
		// in list order.
		outgoingMessages.add(RequestHelper.createGetCalendarRequest(trackingIdGenerator.getNext(), new Options(2)));
		outgoingMessages.add(RequestHelper.createGetLocationRequest(trackingIdGenerator.getNext(), new LocationOptions()));
		outgoingMessages.add(RequestHelper.createGetMessagesRequest(trackingIdGenerator.getNext(), new Options(10)));
		outgoingMessages.add(CommandHelper.createEnableDoNotDisturbCommand(trackingIdGenerator.getNext()));
		outgoingMessages.add(CommandHelper.createDisableDoNotDisturbCommand(trackingIdGenerator.getNext()));
		outgoingMessages.add(CommandHelper.createRingDeviceCommand(trackingIdGenerator.getNext()));
		outgoingMessages.add(CommandHelper.createStartCastingCommand(trackingIdGenerator.getNext(), cast));
		outgoingMessages.add(CommandHelper.createStopCastingCommand(trackingIdGenerator.getNext()));
		outgoingMessages.add(CommandHelper.createSendMessageMessagingCommand(trackingIdGenerator.getNext(), contact, "See you soon!"));
		outgoingMessages.add(CommandHelper.createStartNavigationCommand(trackingIdGenerator.getNext(), destination));
		outgoingMessages.add(CommandHelper.createStartCallTelephonyCommand(trackingIdGenerator.getNext(), contact));
		outgoingMessages.add(CommandHelper.createAcceptCallTelephonyCommand(trackingIdGenerator.getNext()));
		outgoingMessages.add(CommandHelper.createEndCallTelephonyCommand(trackingIdGenerator.getNext()));
		System.out.println("\n---- Sending Outgoing Messages to Event Handler " + "----");
		// Each message is encrypted and then marked test mode, the same order used in the
		// single-message tests.
		for(OutgoingMessage om : outgoingMessages)
		{
			om.encryptData("ABC");
			om.getData().setMode(Mode.TEST);
			
			String jsonStr = om.toJSONObject().toString();
			System.out.println(TAG + ":: jsonStr=" + jsonStr);
		}		
	}
	
	/**
	 * Prints the capability table in its default state, after two statuses are set, and then
	 * status by status for every declared capability.
	 */
	public static void testPhoneCapabilities()
	{
		System.out.println("\n\n**************** testPhoneCapabilities ****************");
		
		System.out.println("\n" + TAG + ":: ** Default:");
		// This constructor is given MastermindCapability.getMaxPosition(), whereas
		// testCapabilitiesMatching uses the no-argument constructor.
		Capabilities capabilities1 = new Capabilities(MastermindCapability.getMaxPosition());
		System.out.println(TAG + ":: phoneCapabilities1=" + capabilities1);
		
		System.out.println("\n" + TAG + ":: ** Set Status:");
		// Only these two entries change; the loop below shows them next to the defaults of all the
		// others.
		capabilities1.setCapabilityStatus(MastermindCapability.MAKE_CALL, CapabilityStatus.PERMISSION);
		capabilities1.setCapabilityStatus(MastermindCapability.GET_CALENDAR, CapabilityStatus.CAPABLE);
		System.out.println(TAG + ":: phoneCapabilities2=" + capabilities1);
		
		System.out.println("\n" + TAG + ":: ** Get Status:");
		// Iterates values(), so every enum constant is queried, including any the set calls above
		// never touched.
		for(MastermindCapability mmCapability : MastermindCapability.values())
			System.out.println(TAG + ":: PhoneCapability." + mmCapability + " = " + capabilities1.getCapabilityStatus(mmCapability));
		
	}
	
	/**
	 * Writes to and reads from a message bundle on both sides of a round trip, printing each value
	 * read back.
	 */
	public static void testBundle()
	{
		System.out.println("\n\n**************** testBundle ****************");
		System.out.println("\n---- OutgoingMessage Bundle ----");
		OutgoingMessage<LocationRequestData> outgoingMessage = RequestHelper.createGetLocationRequest(trackingIdGenerator.getNext(), new LocationOptions());
		outgoingMessage.encryptData("ABC");
		outgoingMessage.getData().setMode(Mode.TEST);
		
		// Logging is enabled on this outgoing bundle here and, separately, on the received data's
		// bundle further down.
		outgoingMessage.getData().getBundle().setLoggingEnabled(true);
		outgoingMessage.getData().getBundle().put("test1a", "howdy!");
		outgoingMessage.getData().getBundle().put("test1b", 10);
		
		System.out.println(TAG + ":: test1a=" + outgoingMessage.getData().getBundle().getAsString("test1a"));
		// The -1 passed to getAsInt is the fallback; a printed 10 shows the stored int was read
		// back under its key.
		System.out.println(TAG + ":: test1b=" + outgoingMessage.getData().getBundle().getAsInt("test1b", -1));
		
		// The JSON string is built only after the test1 entries are put; it is not printed.
		String outgoingMessageJsonStr = outgoingMessage.toJSONObject().toString();
	
		System.out.println("\n---- IncomingMessage Bundle ----");
		IncomingMessage incomingMessage = new IncomingMessage(outgoingMessageJsonStr);
		incomingMessage.decryptData("ABC");
		// The received request data is unpacked the same way as in testLocationRequest before its
		// bundle is used.
		LocationRequestData data = RequestHelper.getLocationRequestData(incomingMessage);
		
		data.getBundle().setLoggingEnabled(true);
		// The test2 entries go into the received data's bundle and are read back locally; nothing
		// is sent after this point.
		data.getBundle().put("test2a", "bye-bye!");
		data.getBundle().put("test2b", 20);
		
		System.out.println(TAG + ":: test2a=" + data.getBundle().getAsString("test2a"));
		System.out.println(TAG + ":: test2b=" + data.getBundle().getAsInt("test2b", -1));
	}
	
	/**
	 * Round-trips a standalone Element through its own JSON form, with no message wrapper and no
	 * encryption.
	 */
	public static void testElement()
	{
		// Any throwable from building, serializing or parsing is rethrown unchanged through
		// sneakyThrow, so the method declares no throws clause.
		try
		{
			System.out.println("\n\n**************** testElement ****************");
		
			Element outgoingElement = new Element(trackingIdGenerator.getNext(), "TEST_1", ElementType.GENERIC);
			outgoingElement.setTitle("New Feature");
			outgoingElement.setSubtitle("There is an amazing new feature");
			outgoingElement.setBody("Now Mastermind allows you to...");
			outgoingElement.setSummary("Cast your stuff to the TV.");
			outgoingElement.setMedia(new Media(MediaType.IMAGE, "http://vendor.example/mastermind/images/new_feature.png"));
			 
			// The action is built field by field and attached to the element; its type is WEB_URL
			// and its value holds the address to open.
			Action action = new Action();
			action.setCategory("details");
			action.setTitle("Details");
			action.setType(ActionType.WEB_URL);
			action.setValue("https://vendor.example/mastermind/feature?feature=100");
			outgoingElement.addAction(action);
			 
			System.out.println(TAG + ":: outgoingElement=" + outgoingElement);
			String outgoingElementJsonStr = outgoingElement.toJSONObject().toString();
			System.out.println(TAG + ":: outgoingElementJsonStr=" + outgoingElementJsonStr);
			// Rebuilds the element from the parsed JSON object; comparing this printout with the
			// outgoing one shows whether every field survived the trip.
			Element incomingElement = new Element(new JSONObject(outgoingElementJsonStr));
			System.out.println(TAG + ":: incomingElement=" + incomingElement);
		}
		catch(Throwable thrown)
		{
			// Writing throw in front of the call tells the compiler the catch block ends here;
			// sneakyThrow itself never returns normally.
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * Sends an element as a campaign notification, answers it with a postback, and parses that
	 * postback back, printing each stage.
	 */
	public static void testCampaignNotification()
	{
		System.out.println("\n\n**************** testCampaignNotification ****************");
		
		// The element is set up like the one in testElement, but with "TEST_2" as its second
		// argument.
		Element campaignElement = new Element(trackingIdGenerator.getNext(), "TEST_2", ElementType.GENERIC);
		campaignElement.setTitle("New Feature");
		campaignElement.setSubtitle("There is an amazing new feature");
		campaignElement.setBody("Now Mastermind allows you to...");
		campaignElement.setSummary("Cast your stuff to the TV.");
		campaignElement.setMedia(new Media(MediaType.IMAGE, "http://vendor.example/mastermind/images/new_feature.png"));
		 
		Action action = new Action();
		action.setCategory("details");
		action.setTitle("Details");
		action.setType(ActionType.WEB_URL);
		action.setValue("https://vendor.example/mastermind/feature?feature=100");
		campaignElement.addAction(action);
		
		System.out.println("\n---- Send Request ----");
		// The notification wraps this single element and gets its own tracking id, separate from
		// the element's.
		OutgoingMessage<ElementsNotificationData> outgoingRequest = NotificationHelper.createCampaignNotification(trackingIdGenerator.getNext(), campaignElement);
		outgoingRequest.encryptData("ABC");
		outgoingRequest.getData().setMode(Mode.TEST);
		
		System.out.println(TAG + ":: outgoingRequest=" + outgoingRequest);
		String outgoingRequestJsonStr = outgoingRequest.toJSONObject().toString();
		System.out.println(TAG + ":: outgoingRequestJsonStr=" + outgoingRequestJsonStr);
		
		System.out.println("\n---- Receive Request ----");
		IncomingMessage incomingRequest = new IncomingMessage(outgoingRequestJsonStr);
		incomingRequest.decryptData("ABC");
		System.out.println(TAG + ":: incomingRequest=" + incomingRequest); 
		// Unpacks the decrypted notification into ElementsNotificationData, which the postback
		// below is built from.
		ElementsNotificationData incomingRequestData = NotificationHelper.getElementsNotificationData(incomingRequest);
		System.out.println(TAG + ":: incomingRequestData=" + incomingRequestData);
		
		System.out.println("\n---- Send Postback ----");
		// No new tracking id is drawn here; the postback is built from the received notification
		// data plus the literal second argument.
		OutgoingMessage<PostbackData> outgoingPostback = PostbackHelper.createPostback(incomingRequestData, "1234");
		outgoingPostback.encryptData("ABC");

		System.out.println(TAG + ":: outgoingPostback=" + outgoingPostback);
		String outgoingPostbackJsonStr = outgoingPostback.toJSONObject().toString();
		System.out.println(TAG + ":: outgoingPostbackJsonStr=" + outgoingPostbackJsonStr);
		
		System.out.println("\n---- Receive Postback ----");
		IncomingMessage incomingPostback = new IncomingMessage(outgoingPostbackJsonStr);
		incomingPostback.decryptData("ABC");
		System.out.println(TAG + ":: incomingPostback=" + incomingPostback); 
		// The expected category is passed explicitly as CAMPAIGN, matching the kind of
		// notification created above.
		PostbackData incomingPostbackData = PostbackHelper.getPostbackData(incomingPostback, MessageCategory.CAMPAIGN);
		System.out.println(TAG + ":: incomingPostbackData=" + incomingPostbackData);
	}
	
	/**
	 * Checks ClientCriteria.isMatch for three capability sets against criteria built from two of
	 * them, printing six results.
	 */
	public static void testCapabilitiesMatching()
	{
		System.out.println("\n\n**************** testCapabilitiesMatching ****************");
		
		// A, B and C all mark GET_CALENDAR and RING_DEVICE as CAPABLE. A differs from B only in
		// ACCEPT_CALL being PERMISSION instead of CAPABLE, and C has REJECT_CALL in place of
		// ACCEPT_CALL.
		Capabilities capabilitiesA = new Capabilities();
		capabilitiesA.setCapabilityStatus(MastermindCapability.GET_CALENDAR, CapabilityStatus.CAPABLE);
		capabilitiesA.setCapabilityStatus(MastermindCapability.RING_DEVICE, CapabilityStatus.CAPABLE);
		capabilitiesA.setCapabilityStatus(MastermindCapability.ACCEPT_CALL, CapabilityStatus.PERMISSION);
		System.out.println("capabilitiesA=" + capabilitiesA.getStatusString());
		
		Capabilities capabilitiesB = new Capabilities();
		capabilitiesB.setCapabilityStatus(MastermindCapability.GET_CALENDAR, CapabilityStatus.CAPABLE);
		capabilitiesB.setCapabilityStatus(MastermindCapability.RING_DEVICE, CapabilityStatus.CAPABLE);
		capabilitiesB.setCapabilityStatus(MastermindCapability.ACCEPT_CALL, CapabilityStatus.CAPABLE);
		System.out.println("capabilitiesB=" + capabilitiesB.getStatusString());	
		
		Capabilities capabilitiesC = new Capabilities();
		capabilitiesC.setCapabilityStatus(MastermindCapability.GET_CALENDAR, CapabilityStatus.CAPABLE);
		capabilitiesC.setCapabilityStatus(MastermindCapability.RING_DEVICE, CapabilityStatus.CAPABLE);
		capabilitiesC.setCapabilityStatus(MastermindCapability.REJECT_CALL, CapabilityStatus.CAPABLE);
		System.out.println("capabilitiesC=" + capabilitiesC.getStatusString());			
		
		// One Client is reused: its capabilities are replaced before each isMatch call, so every
		// printed result reflects only the set assigned just before it.
		Client client = new Client();
		
		ClientCriteria criteriaA = new ClientCriteria();
		criteriaA.setCapabilities(capabilitiesA);
		System.out.println("\ncriteriaA=" + criteriaA);
		client.setCapabilities(capabilitiesA);
		// Matching a set against criteria built from that same set gives the baseline the other
		// two lines can be compared with.
		System.out.println("capabilitiesA match patternA=" +  criteriaA.isMatch(client));
		client.setCapabilities(capabilitiesB);
		System.out.println("capabilitiesB match patternA=" + criteriaA.isMatch(client));
		client.setCapabilities(capabilitiesC);
		System.out.println("capabilitiesC match patternA=" + criteriaA.isMatch(client));
		
		// Criteria built from B swap the roles, so the ACCEPT_CALL entry with PERMISSION now sits
		// on the client side in the first check.
		ClientCriteria criteriaB = new ClientCriteria();
		criteriaB.setCapabilities(capabilitiesB);
		System.out.println("\ncriteriaB=" + criteriaB);
		client.setCapabilities(capabilitiesA);
		System.out.println("capabilitiesA match patternB=" + criteriaB.isMatch(client));
		client.setCapabilities(capabilitiesB);
		System.out.println("capabilitiesB match patternB=" + criteriaB.isMatch(client));
		client.setCapabilities(capabilitiesC);
		System.out.println("capabilitiesC match patternB=" + criteriaB.isMatch(client));
	}
	
	/**
	 * Prints three ids from TrackingIdUtils: two client ids and one user id.
	 */
	public static void testTrackingIdUtils()
	{
		System.out.println("\n\n**************** testTrackingIdUtils ****************");
		
		// Both client ids use the same device string, so any difference between them comes from
		// the client type and platform arguments.
		String clientTrackingId1 = TrackingIdUtils.createClientTrackingId(ClientType.PHONE, Platform.ANDROID, "837487058743053");
		System.out.println(TAG + ":: clientTrackingId1=" + clientTrackingId1);
		
		String clientTrackingId2 = TrackingIdUtils.createClientTrackingId(ClientType.ASSISTANT, Platform.ALEXA, "837487058743053");
		System.out.println(TAG + ":: clientTrackingId2=" + clientTrackingId2);
		
		// The user id is built from a provider constant and a long numeric string.
		String userTrackingId = TrackingIdUtils.createUserTrackingId(Provider.GOOGLE, "5383748765876543074305383748705874305383");
		System.out.println(TAG + ":: userTrackingId=" + userTrackingId);
	}
	
	/**
	 * Battery round trip; unlike the location test, the received request is read as generic
	 * MessageData, and only the response has a typed data class.
	 */
	public static void testBatteryDataRequest()
	{
		System.out.println("\n\n**************** testBatteryDataRequest ****************");
		System.out.println("\n---- Send Request ----");
		// The raw OutgoingMessage type means getData() below is called on an untyped payload.
		OutgoingMessage outgoingRequest = RequestHelper.createGetBatteryDataRequest(trackingIdGenerator.getNext());
		outgoingRequest.encryptData("ABC");
		outgoingRequest.getData().setMode(Mode.TEST);
		
		System.out.println(TAG + ":: outgoingRequest=" + outgoingRequest);
		String outgoingRequestJsonStr = outgoingRequest.toJSONObject().toString();
		System.out.println(TAG + ":: outgoingRequestJsonStr=" + outgoingRequestJsonStr);

		System.out.println("\n---- Receive Request ----");
		IncomingMessage incomingRequest = new IncomingMessage(outgoingRequestJsonStr);
		incomingRequest.decryptData("ABC");
		System.out.println(TAG + ":: incomingRequest=" + incomingRequest); 
		// The category argument tells the helper which kind of request is expected; the app and
		// network usage tests pass their own categories the same way.
		MessageData incomingRequestData = RequestHelper.getMessageData(incomingRequest, MessageCategory.BATTERY);
		System.out.println(TAG + ":: incomingRequestData=" + incomingRequestData);
		
		System.out.println("\n---- Send Response ----");
		// Every BatteryData field is set through its own setter before the response is built.
		BatteryData batteryData = new BatteryData();
		batteryData.setChargePercentage(78);
		batteryData.setState(BatteryState.CHARGING_USB);
		batteryData.setTechnology("Li-ion");
		batteryData.setTempC(28.5f);
		batteryData.setVoltage(4.125f);
		batteryData.setHealth(BatteryHealth.GOOD);
		// As in the other responses, the tracking id comes from the received request data.
		OutgoingMessage<BatteryDataResponseData> outgoingResponse = ResponseHelper.createGetBatteryDataResponse(incomingRequestData.getTrackingId(), batteryData);
		outgoingResponse.encryptData("ABC");
		
		System.out.println(TAG + ":: outgoingResponse=" + outgoingResponse);
		String outgoingResponseJsonStr = outgoingResponse.toJSONObject().toString();
		System.out.println(TAG + ":: outgoingResponseJsonStr=" + outgoingResponseJsonStr);

		System.out.println("\n---- Receive Response ----");
		IncomingMessage incomingResponse = new IncomingMessage(outgoingResponseJsonStr);
		incomingResponse.decryptData("ABC");
		System.out.println(TAG + ":: incomingResponse=" + incomingResponse); 
		BatteryDataResponseData incomingResponseData = ResponseHelper.getBatteryDataResponseData(incomingResponse);
		System.out.println(TAG + ":: incomingResponseData=" + incomingResponseData);
	}
	
	/**
	 * App usage round trip: a request with Options(2), then a response carrying a single usage
	 * stat.
	 */
	public static void testAppUsageRequest()
	{
		System.out.println("\n\n**************** testAppUsageRequest ****************");
		System.out.println("\n---- Send Request ----");
		OutgoingMessage<UsageRequestData> outgoingRequest = RequestHelper.createGetAppUsageRequest(trackingIdGenerator.getNext(), new Options(2));
		outgoingRequest.encryptData("ABC");
		outgoingRequest.getData().setMode(Mode.TEST);
		
		System.out.println(TAG + ":: outgoingRequest=" + outgoingRequest);
		String outgoingRequestJsonStr = outgoingRequest.toJSONObject().toString();
		System.out.println(TAG + ":: outgoingRequestJsonStr=" + outgoingRequestJsonStr);

		System.out.println("\n---- Receive Request ----");
		IncomingMessage incomingRequest = new IncomingMessage(outgoingRequestJsonStr);
		incomingRequest.decryptData("ABC");
		System.out.println(TAG + ":: incomingRequest=" + incomingRequest); 
		// Read as generic MessageData with the APP_USAGE category, as in the battery test.
		MessageData incomingRequestData = RequestHelper.getMessageData(incomingRequest, MessageCategory.APP_USAGE);
		System.out.println(TAG + ":: incomingRequestData=" + incomingRequestData);
		
		System.out.println("\n---- Send Response ----");
		Usage appUsage = new Usage();
		ReferencedThing referencedThing = new ReferencedThing("com.ifttt.Ifttt", "IFTTT");
		// The stat's timestamp comes from the system clock, so the printed JSON differs from run
		// to run.
		appUsage.addStat(new UsageStat(referencedThing, 7, System.currentTimeMillis()));
		OutgoingMessage<UsageResponseData> outgoingResponse = ResponseHelper.createGetAppUsageResponse(incomingRequestData.getTrackingId(), appUsage);
		outgoingResponse.encryptData("ABC");
		
		System.out.println(TAG + ":: outgoingResponse=" + outgoingResponse);
		String outgoingResponseJsonStr = outgoingResponse.toJSONObject().toString();
		System.out.println(TAG + ":: outgoingResponseJsonStr=" + outgoingResponseJsonStr);

		System.out.println("\n---- Receive Response ----");
		IncomingMessage incomingResponse = new IncomingMessage(outgoingResponseJsonStr);
		incomingResponse.decryptData("ABC");
		System.out.println(TAG + ":: incomingResponse=" + incomingResponse); 
		UsageResponseData incomingResponseData = ResponseHelper.getAppUsageResponseData(incomingResponse);
		System.out.println(TAG + ":: incomingResponseData=" + incomingResponseData);
	}
	
	/**
	 * Network usage round trip; the response carries one NetworkUsage built from a name and two
	 * long values.
	 */
	public static void testNetworkUsageRequest()
	{
		System.out.println("\n\n**************** testNetworkUsageRequest ****************");
		System.out.println("\n---- Send Request ----");
		OutgoingMessage<UsageRequestData> outgoingRequest = RequestHelper.createGetNetworkUsageRequest(trackingIdGenerator.getNext(), new Options(2));
		outgoingRequest.encryptData("ABC");
		outgoingRequest.getData().setMode(Mode.TEST);
		
		System.out.println(TAG + ":: outgoingRequest=" + outgoingRequest);
		String outgoingRequestJsonStr = outgoingRequest.toJSONObject().toString();
		System.out.println(TAG + ":: outgoingRequestJsonStr=" + outgoingRequestJsonStr);

		System.out.println("\n---- Receive Request ----");
		IncomingMessage incomingRequest = new IncomingMessage(outgoingRequestJsonStr);
		incomingRequest.decryptData("ABC");
		System.out.println(TAG + ":: incomingRequest=" + incomingRequest); 
		// Read as generic MessageData with the NETWORK_USAGE category.
		MessageData incomingRequestData = RequestHelper.getMessageData(incomingRequest, MessageCategory.NETWORK_USAGE);
		System.out.println(TAG + ":: incomingRequestData=" + incomingRequestData);
		
		System.out.println("\n---- Send Response ----");
		NetworkUsage networkUsage = new NetworkUsage("Happy Network", 10000L, 20000L);
		// The response echoes the request's tracking id and wraps the single NetworkUsage object.
		OutgoingMessage<NetworkUsageResponseData> outgoingResponse = ResponseHelper.createGetNetworkUsageResponse(incomingRequestData.getTrackingId(), networkUsage);
		outgoingResponse.encryptData("ABC");
		
		System.out.println(TAG + ":: outgoingResponse=" + outgoingResponse);
		String outgoingResponseJsonStr = outgoingResponse.toJSONObject().toString();
		System.out.println(TAG + ":: outgoingResponseJsonStr=" + outgoingResponseJsonStr);

		System.out.println("\n---- Receive Response ----");
		IncomingMessage incomingResponse = new IncomingMessage(outgoingResponseJsonStr);
		incomingResponse.decryptData("ABC");
		System.out.println(TAG + ":: incomingResponse=" + incomingResponse); 
		NetworkUsageResponseData incomingResponseData = ResponseHelper.getNetworkUsageResponseData(incomingResponse);
		System.out.println(TAG + ":: incomingResponseData=" + incomingResponseData);
	}
	
	/**
	 * Sends a list-replace event carrying four contacts and parses it back; events here have no
	 * response stage.
	 */
	public static void testReferencedContactsRequest()
	{
		System.out.println("\n\n**************** testReferencedContactsRequest ****************");
		System.out.println("\n---- Send Request ----");
		
		List<ReferencedContact> contacts = new ArrayList<ReferencedContact>();
		// Each contact is built from four arguments, the last one null.
		contacts.add(new ReferencedContact("MM1001", "Alex", "5550000001", null));
		contacts.add(new ReferencedContact("MM1002", "Blake", "5550000002", null));
		contacts.add(new ReferencedContact("MM1003", "Casey", "5550000003", null));
		contacts.add(new ReferencedContact("MM1004", "Drew", "5550000004", null));
		
		// The whole list goes into one replace event under a single tracking id.
		OutgoingMessage<ReferencedContactsEventData> outgoingRequest = EventHelper.createReferencedContactsListReplaceEvent(trackingIdGenerator.getNext(), contacts);
		outgoingRequest.encryptData("ABC");
		outgoingRequest.getData().setMode(Mode.TEST);
		
		System.out.println(TAG + ":: outgoingRequest=" + outgoingRequest);
		String outgoingRequestJsonStr = outgoingRequest.toJSONObject().toString();
		System.out.println(TAG + ":: outgoingRequestJsonStr=" + outgoingRequestJsonStr);

		System.out.println("\n---- Receive Request ----");
		IncomingMessage incomingRequest = new IncomingMessage(outgoingRequestJsonStr);
		incomingRequest.decryptData("ABC");
		System.out.println(TAG + ":: incomingRequest=" + incomingRequest); 
		ReferencedContactsEventData incomingRequestData = EventHelper.getReferencedContactsEventData(incomingRequest);
		System.out.println(TAG + ":: incomingRequestData=" + incomingRequestData);
	}
	
	/**
	 * Same flow as the contacts test, but the list holds referenced things and the event is scoped
	 * by a MessageService value.
	 */
	public static void testReferencedThingsRequest()
	{
		System.out.println("\n\n**************** testReferencedThingsRequest ****************");
		System.out.println("\n---- Send Request ----");
		
		List<ReferencedThing> things = new ArrayList<ReferencedThing>();
		things.add(new ReferencedThing("com.google.gmail", "Gmail"));
		things.add(new ReferencedThing("com.ifttt.Ifttt", "IFTTT"));
		things.add(new ReferencedThing("com.hitwicketapps.cricket", "Hit Wicket Cricket"));
		things.add(new ReferencedThing("com.facebook", "Facebook"));
		
		// MessageService.APPS is passed with the list; the start command below passes the same
		// value.
		OutgoingMessage<ReferencedThingsEventData> outgoingRequest = EventHelper.createReferencedThingsListReplaceEvent(trackingIdGenerator.getNext(), MessageService.APPS, things);
		outgoingRequest.encryptData("ABC");
		outgoingRequest.getData().setMode(Mode.TEST);
		
		System.out.println(TAG + ":: outgoingRequest=" + outgoingRequest);
		String outgoingRequestJsonStr = outgoingRequest.toJSONObject().toString();
		System.out.println(TAG + ":: outgoingRequestJsonStr=" + outgoingRequestJsonStr);

		System.out.println("\n---- Receive Request ----");
		IncomingMessage incomingRequest = new IncomingMessage(outgoingRequestJsonStr);
		incomingRequest.decryptData("ABC");
		System.out.println(TAG + ":: incomingRequest=" + incomingRequest); 
		ReferencedThingsEventData incomingRequestData = EventHelper.getReferencedThingsEventData(incomingRequest);
		System.out.println(TAG + ":: incomingRequestData=" + incomingRequestData);
	}
	
	/**
	 * Sends a start command for one referenced thing under MessageService.APPS and parses it back;
	 * no response stage follows.
	 */
	public static void testStartReferencedThingCommand()
	{
		System.out.println("\n\n**************** testStartReferencedThingCommand ****************");
		
		ReferencedThing referencedThing = new ReferencedThing("com.google.gmail", "Gmail");
		
		System.out.println("\n---- Send Request ----");
		OutgoingMessage<ReferencedThingCommandData> outgoingRequest = CommandHelper.createStartReferencedThingCommand(trackingIdGenerator.getNext(), MessageService.APPS, referencedThing);
		outgoingRequest.encryptData("ABC");
		outgoingRequest.getData().setMode(Mode.TEST);
		
		System.out.println(TAG + ":: outgoingRequest=" + outgoingRequest);
		String outgoingRequestJsonStr = outgoingRequest.toJSONObject().toString();
		System.out.println(TAG + ":: outgoingRequestJsonStr=" + outgoingRequestJsonStr);

		System.out.println("\n---- Receive Request ----");
		IncomingMessage incomingRequest = new IncomingMessage(outgoingRequestJsonStr);
		incomingRequest.decryptData("ABC");
		System.out.println(TAG + ":: incomingRequest=" + incomingRequest); 
		ReferencedThingCommandData incomingRequestData = CommandHelper.getReferencedThingCommandData(incomingRequest);
		System.out.println(TAG + ":: incomingRequestData=" + incomingRequestData);
	}
	
	/**
	 * Sends an add event for one text content item, stamped with the current time, and parses it
	 * back.
	 */
	public static void testReferencedContentRequest()
	{
		System.out.println("\n\n**************** testReferencedContentRequest ****************");
		System.out.println("\n---- Send Request ----");
		// The content is built from seven arguments, the fourth one null; its timestamp comes from
		// the system clock.
		ReferencedContent content = new ReferencedContent("TEST0001", ReferencedContentType.TEXT, "reading", null, "Harry Potter film fanatics will soon be able to binge watch the entire franchise in theaters...", "cnn.com", System.currentTimeMillis());
		
		OutgoingMessage<ReferencedContentEventData> outgoingRequest = EventHelper.createReferencedContentAddEvent(trackingIdGenerator.getNext(), content);
		outgoingRequest.encryptData("ABC");
		outgoingRequest.getData().setMode(Mode.TEST);
		
		System.out.println(TAG + ":: outgoingRequest=" + outgoingRequest);
		String outgoingRequestJsonStr = outgoingRequest.toJSONObject().toString();
		System.out.println(TAG + ":: outgoingRequestJsonStr=" + outgoingRequestJsonStr);

		System.out.println("\n---- Receive Request ----");
		IncomingMessage incomingRequest = new IncomingMessage(outgoingRequestJsonStr);
		incomingRequest.decryptData("ABC");
		System.out.println(TAG + ":: incomingRequest=" + incomingRequest); 
		ReferencedContentEventData incomingRequestData = EventHelper.getReferencedContentEventData(incomingRequest);
		System.out.println(TAG + ":: incomingRequestData=" + incomingRequestData);
	}
	
	/**
	 * User-data update event whose map holds a list flattened into string keys, sent and parsed
	 * back once.
	 */
	public static void testUserDataRequest()
	{
		System.out.println("\n\n**************** testUserDataRequest ****************");
		System.out.println("\n---- Send Request ----");
		
		// The UserData is stamped with the current time, so this value changes on every run.
		UserData userData = new UserData(System.currentTimeMillis());
		// The map encodes a list: "size" holds the count as the string "3", and each entry i from
		// 0 to 2 is split into "i.key" and "i.value". Entries 0 and 1 both carry the key "email",
		// which a plain key-to-value map could not hold twice, so the index prefix keeps them
		// apart.
		userData.getMap().put("size", "3");
		userData.getMap().put("0.key", "email");
		userData.getMap().put("0.value", "user@vendor.example");
		userData.getMap().put("1.key", "email");
		userData.getMap().put("1.value", "user@studio.example");
		userData.getMap().put("2.key", "twitter");
		userData.getMap().put("2.value", "testuser");
		
		// The string "accounts" is passed with the map, and the event gets its own tracking id
		// like every other message here.
		OutgoingMessage<UserDataEventData> outgoingRequest = EventHelper.createUserDataUpdateEvent(trackingIdGenerator.getNext(), "accounts", userData);
		outgoingRequest.encryptData("ABC");
		outgoingRequest.getData().setMode(Mode.TEST);
		
		System.out.println(TAG + ":: outgoingRequest=" + outgoingRequest);
		String outgoingRequestJsonStr = outgoingRequest.toJSONObject().toString();
		System.out.println(TAG + ":: outgoingRequestJsonStr=" + outgoingRequestJsonStr);

		System.out.println("\n---- Receive Request ----");
		IncomingMessage incomingRequest = new IncomingMessage(outgoingRequestJsonStr);
		incomingRequest.decryptData("ABC");
		System.out.println(TAG + ":: incomingRequest=" + incomingRequest); 
		UserDataEventData incomingRequestData = EventHelper.getUserDataEventData(incomingRequest);
		System.out.println(TAG + ":: incomingRequestData=" + incomingRequestData);
	}
	
	// Rethrows any throwable unchanged without declaring it as checked
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is unchecked and erased at run time, so the throwable leaves as its real
		// type. At a call site T is inferred as RuntimeException, which is why callers need no
		// throws clause, and the declared return type lets them write throw in front of the call.
		throw (T) thrown;
	}
}
