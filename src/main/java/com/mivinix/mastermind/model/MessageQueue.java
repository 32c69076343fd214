/*
 * Routes the app's server traffic. Outgoing messages are encrypted with the device id and sent
 * either as Volley POST requests or as Firebase upstream messages; incoming messages are decrypted
 * and handed to a responder. onOutgoingMessage checks authentication, then onOutgoingRequest picks
 * the transport from network state and message priority. Volley replies become ResponseData
 * carrying the HTTP status mapped to a ResponseCode, and handleResponse passes them to the
 * caller's listener, forcing a logout on FORBIDDEN. Incoming messages run on a fixed thread pool
 * sized to the processor count, and the calling thread waits for each one to finish.
 */
package com.mivinix.mastermind.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.format.DateUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.mivinix.mastermind.R;
import com.mivinix.mastermind.model.datatype.RequestData;
import com.mivinix.mastermind.model.datatype.ResponseData;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.velvino.common.model.api.IncomingMessage;
import com.velvino.common.model.api.MessageData;
import com.velvino.common.model.api.MessagePriority;
import com.velvino.common.model.api.OutgoingMessage;
import com.velvino.common.model.api.ResponseCode;
import com.velvino.common.model.api.response.ResponseHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class MessageQueue {

    private static final Object lock = new Object();

    private static final String TAG = MessageQueue.class.getSimpleName();

    private static volatile MessageQueue INSTANCE = null;

    private ExecutorService executorThreadPool;

    private Context context;
    private ResponderRegistry responderRegistry;

    private RequestQueue requestQueue;
    private final  DefaultRetryPolicy volleyRetryPolicy;

    /**
     * Double-checked locking on a volatile field builds one queue; the context passed on later
     * calls is ignored.
     */
    public static MessageQueue getInstance(Context context) {

        if(INSTANCE == null) {

            // Critical Section
            synchronized(lock) {
                if (INSTANCE == null) {
                    INSTANCE = new MessageQueue(context);
                }
            }
        }

        return INSTANCE;
    }

    private MessageQueue(Context applicationContext) {

        context = applicationContext.getApplicationContext();

        // Starts at one so the pool still gets a worker if the processor count lookup throws.
        int cpuCount = 1;
        try {
            cpuCount = Runtime.getRuntime().availableProcessors();
        }catch(Exception e) {
            // Ignore errors determining CPU count and default to 1
        }

        executorThreadPool = Executors.newFixedThreadPool(cpuCount);

        //
        // Volley Queue Setup
        //
        requestQueue = Volley.newRequestQueue(applicationContext.getApplicationContext());
        // Timeout is 2.5 s. Retries and backoff use Volley's defaults.
        volleyRetryPolicy = new DefaultRetryPolicy(
                (int) DateUtils.SECOND_IN_MILLIS * 5 / 2,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        requestQueue.start();
    }

    /**
     * Without a listener, an offline device or a Volley connection error sends the message
     * upstream through Firebase instead; other failures are dropped, apart from FORBIDDEN, which
     * still forces a logout.
     */
    public void onOutgoingMessage(OutgoingMessage outgoingMessage) {
        onOutgoingMessage(outgoingMessage, null);
    }

    public void onOutgoingMessage(OutgoingMessage outgoingMessage, ResponseListener responseListener) {

        if(outgoingMessage != null) {
            // Data is encrypted before serialising, so the JSON carries the encrypted form; this
            // happens even when the message is then not sent.
            outgoingMessage.encryptData(ClientManager.getInstance(context).getUniqueDeviceID());
            String json = outgoingMessage.toJSONObject().toString();
            // When the user is signed out, the listener is answered at once on the calling thread
            // with UNAUTHORIZED, and nothing is sent.
            if(!AuthenticationManager.getInstance(context).isAuthenticated()) {
                if(responseListener != null) {
                    responseListener.onResponse(new ResponseData(ResponseCode.UNAUTHORIZED));
                }
            }else {
                String tokenForAPIService = AuthenticationManager.getInstance(context).getMastermindAuthToken();
                onOutgoingRequest(new RequestData(tokenForAPIService, json), responseListener, outgoingMessage.getPriority());
            }

            // Runs regardless of the send above: a message whose own data carries UNAUTHORIZED
            // triggers an analytics event and a fresh client info upload.
            if(outgoingMessage.getData().getResponseCode() == ResponseCode.UNAUTHORIZED) {
                AnalyticsManager.getInstance(context).trackEvent("upload_to_server", "client_update", "onServerReturnedUnauthorizedResponseCode");
                ClientManager.getInstance(context).sendClientInfo();
            }
        }
    }

    /**
     * Behaves like onOutgoingMessage but skips the authentication check and the UNAUTHORIZED
     * follow-up, while still attaching whatever token is stored.
     */
    public void onOutgoingMessageNoAuth(OutgoingMessage outgoingMessage, ResponseListener responseListener) {
        if(outgoingMessage != null) {
            outgoingMessage.encryptData(ClientManager.getInstance(context).getUniqueDeviceID());
            String json = outgoingMessage.toJSONObject().toString();
            String tokenForAPIService = AuthenticationManager.getInstance(context).getMastermindAuthToken();
            onOutgoingRequest(new RequestData(tokenForAPIService, json), responseListener, outgoingMessage.getPriority());

        }
    }

    public void onIncomingMessage(final IncomingMessage incomingMessage) {

        // The registry is fetched on the first incoming message rather than in the constructor.
        if(responderRegistry == null) {
            synchronized(lock) {
                responderRegistry = ResponderRegistry.getInstance(context);
            }
        }

        // A message that fails decryption is dropped without any reply.
        if(!incomingMessage.decryptData(ClientManager.getInstance(context).getUniqueDeviceID())) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // If no responder matches the message, a bad-request reply built from the
                // message's data is sent instead.
                MessageResponder service = responderRegistry.getService(incomingMessage);
                if(service != null) {
                    service.onIncomingMessage(incomingMessage);
                }else {
                    MessageQueue.getInstance(context).onOutgoingMessage(ResponseHelper.createBadRequestResponse(new MessageData(incomingMessage.getData())));
                }
            }
        };

        // get blocks the caller until the task finishes, so each calling thread handles one
        // message at a time; an exception thrown by the responder surfaces here and is answered
        // with the same bad-request reply.
        Future<?> workItemResult = executorThreadPool.submit(task);
        try {

            // Wait for result.
            workItemResult.get();

        } catch (Exception e) {
            MessageQueue.getInstance(context).onOutgoingMessage(ResponseHelper.createBadRequestResponse(new MessageData(incomingMessage.getData())));
        }
    }

    public void onOutgoingRequest(RequestData requestData, ResponseListener responseListener, MessagePriority messagePriority) {
        // Offline with a listener, the listener receives PRECONDITION_REQUIRED and nothing is
        // sent. Offline without a listener, the message goes upstream through Firebase and network
        // monitoring starts.
        if(!NetworkStateManager.getInstance(context).isNetworkAvailable()) {
            if(responseListener != null) {
                responseListener.onResponse(new ResponseData(ResponseCode.PRECONDITION_REQUIRED));
                return;
            }
            sendUpstreamFCMMessage(requestData);
            NetworkStateManager.getInstance(context).startMonitoringNetworkState();
            return;
        }else {
            // A LOW priority message off Wi-Fi goes upstream through Firebase even when a network
            // is up, and its listener is never called; all other messages use Volley.
            if(MessagePriority.LOW == messagePriority && !isConnectedToWifi()) {
                sendUpstreamFCMMessage(requestData);
            }else {
                sendVolleyMessage(requestData, responseListener);
            }
        }
    }

    /**
     * True only for an active, connected network of Wi-Fi type; a null active network gives false.
     */
    private boolean isConnectedToWifi() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
            activeNetwork.isConnected() &&
            activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private void sendVolleyMessage(final RequestData requestData, final ResponseListener responseListener) {

        String url = DataManager.getInstance(context).getServerUrl();
        // The one-element array lets the anonymous callbacks share the mapped status code, because
        // a captured local must be effectively final while its contents may still change.
        final ResponseCode[] responseCode = new ResponseCode[1];

        // Create a Volley StringRequest to send a POST to the server.
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String responseBody) {
                        // responseCode[0] was set in parseNetworkResponse, which Volley runs
                        // before delivering the result, so the data carries the code mapped from
                        // the HTTP status.
                        ResponseData responseData = new ResponseData(responseCode[0], responseBody);
                        handleResponse(responseData, responseListener);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        // Check to see if the error contains a ResponseCode that matches one of the defined
                        // ResponseCode enums. If so, create a response data object and handle it.
                        NetworkResponse networkResponse = volleyError.networkResponse;
                        if (networkResponse != null) {
                            // A reply from the server keeps its own status; without one, an auth
                            // failure maps to UNAUTHORIZED and any other failure, such as a
                            // timeout, maps to INTERNAL_SERVER_ERROR.
                            responseCode[0] = ResponseCode.getByCode(networkResponse.statusCode);
                        } else {
                            if (volleyError instanceof AuthFailureError) {
                                responseCode[0] = ResponseCode.UNAUTHORIZED;
                            } else {
                                responseCode[0] = ResponseCode.INTERNAL_SERVER_ERROR;
                            }
                        }

                        // A connection failure falls back to the Firebase upstream path only when
                        // no listener is waiting; callers with a listener get the mapped error
                        // code instead.
                        if (volleyError.getClass().getName().contains("NoConnectionError") && responseListener == null) {
                            sendUpstreamFCMMessage(requestData);
                        }
                        else {
                            ResponseData responseData = new ResponseData(responseCode[0]);
                            handleResponse(responseData, responseListener);
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                // The token travels in an AccessToken header, the same key the upstream path uses
                // for its data field.
                params.put("AccessToken", requestData.getAccessToken());
                return params;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                return requestData.getBody().getBytes();
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Response<String> r = super.parseNetworkResponse(response);
                responseCode[0] = ResponseCode.getByCode(response.statusCode);
                return r;
            }
        };

        // Every POST shares the single retry policy built in the constructor.
        postRequest.setRetryPolicy(volleyRetryPolicy);
        requestQueue.add(postRequest);
    }

    private void sendUpstreamFCMMessage(final RequestData requestData) {
        // AsyncTask moves the Firebase send off the calling thread.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                try {
                    // The upstream address is built from the sender id string resource.
                    String upstreamAddress = context.getString(R.string.gcm_defaultSenderId) + "@gcm.googleapis.com";

                    RemoteMessage.Builder messageBuilder = new RemoteMessage.Builder(upstreamAddress);
                    // Each upstream message gets a random UUID as its id and a time-to-live of 20
                    // seconds, and carries the token and the serialised request as data fields.
                    RemoteMessage message = messageBuilder.setMessageId(UUID.randomUUID().toString())
                            .setTtl(20)
                            .addData("AccessToken", requestData.getAccessToken())
                            .addData("message", requestData.getBody())
                            .build();

                    FirebaseMessaging.getInstance().send(message);

                    AnalyticsManager.getInstance(context).trackEvent("upload_to_server", "app_action", "gcm_upstream_message");

                } catch (Exception e) {
                    // Do nothing if an error occurs here
                }
                return null;
            }
        }.execute();
    }


    /**
     * FORBIDDEN forces a logout and is never passed to the listener; a null response reaches the
     * listener as INTERNAL_SERVER_ERROR.
     */
    private void handleResponse(ResponseData responseData, ResponseListener responseListener) {
        if(responseData != null) {
            if(responseData.getResponseCode() == ResponseCode.FORBIDDEN) {
                AuthenticationManager.getInstance(context).forceLogout();
            }else if(responseListener != null) {
                responseListener.onResponse(responseData);
            }
        }else {
            if(responseListener != null) {
                responseListener.onResponse(new ResponseData(ResponseCode.INTERNAL_SERVER_ERROR));
            }
        }
    }
}
