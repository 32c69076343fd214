/*
 * Gives message responders shared plumbing for replying to requests. Each send helper builds an
 * OutgoingMessage from the request's MessageData with ResponseHelper and passes it to
 * sendOutgoingMessage, which hands it to the MessageQueue singleton. Delayed sends go through a
 * one-thread scheduled executor created on first use. The constructor fills in the context, the
 * DataManager and a TAG for subclasses.
 */
package com.mivinix.mastermind.model.responder;

import android.content.Context;

import com.mivinix.mastermind.model.DataManager;
import com.mivinix.mastermind.model.MessageQueue;
import com.mivinix.mastermind.model.MessageResponder;
import com.velvino.common.model.api.MessageData;
import com.velvino.common.model.api.OutgoingMessage;
import com.velvino.common.model.api.response.ResponseHelper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Base responder that other responders can inherit from to find common logic.
 */
public abstract class BaseResponder implements MessageResponder {
    /**
     * Set per instance from getClass(), so the tag names the concrete subclass rather than
     * BaseResponder.
     */
    protected String TAG;

    protected Context context;
    protected DataManager dataManager;

    public BaseResponder(Context context) {
        this.context = context;
        this.dataManager = DataManager.getInstance(context);
        this.TAG = getClass().getSimpleName();
    }

    /**
     * Created by the first delayed send and then reused, so all delayed messages from this
     * responder share one worker thread and run one at a time.
     */
    private ScheduledExecutorService executorThreadPool;
    /**
     * The message is sent from the executor thread once the delay passes, never on the caller's
     * thread, even when the delay is zero.
     */
    protected void sendOutgoingMessageDelayed(final OutgoingMessage out, long delay, TimeUnit units) {
        if (executorThreadPool == null) {
            executorThreadPool = Executors.newScheduledThreadPool(1);
        }
        executorThreadPool.schedule(new Runnable() {
            @Override
            public void run() {
                sendOutgoingMessage(out);
            }
        }, delay, units);
    }

    protected void sendOutgoingMessage(OutgoingMessage out) {
        MessageQueue.getInstance(context).onOutgoingMessage(out);
    }

    protected void sendNoDataSuccess(MessageData data) {
        OutgoingMessage out = ResponseHelper.createSuccessResponse(data);
        sendOutgoingMessage(out);
    }

    protected void sendFailure(MessageData data) {
        OutgoingMessage out = ResponseHelper.createInternalServerErrorResponse(data);
        sendOutgoingMessage(out);
    }

    protected void sendBadRequest(MessageData data) {
        OutgoingMessage out = ResponseHelper.createBadRequestResponse(data);
        sendOutgoingMessage(out);
    }

    protected void sendNotFound(MessageData data) {
        OutgoingMessage out = ResponseHelper.createNotFoundResponse(data);
        sendOutgoingMessage(out);
    }

    protected void sendPrecondition(MessageData data) {
        OutgoingMessage out = ResponseHelper.createPreconditionRequiredResponse(data);
        sendOutgoingMessage(out);
    }

    protected void sendNotSupported(MessageData data) {
        OutgoingMessage out = ResponseHelper.createMethodNotAllowedResponse(data);
        sendOutgoingMessage(out);
    }
}
