/*
 * Answers a cards command by asking the cards manager to fetch the cards from the server again; no
 * response is sent from here.
 */
package com.mivinix.mastermind.model.responder;

import android.content.Context;

import com.mivinix.mastermind.model.CardsManager;
import com.mivinix.mastermind.model.ResponderFilter;
import com.velvino.common.model.api.IncomingMessage;
import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageType;
import com.velvino.common.model.api.command.CommandHelper;

public class CardsUpdateResponder extends BaseResponder {
	/**
	 * Matches command messages in the cards category.
	 */
	public static ResponderFilter FILTER = ResponderFilter.createFilter(MessageType.COMMAND, MessageCategory.CARDS);

	public CardsUpdateResponder(Context context) {
		super(context);
	}

	@Override
	public void onIncomingMessage(IncomingMessage message) {
		CommandHelper.getMessageData(
				message, MessageCategory.CARDS);
		CardsManager.getInstance(context).retrieveCardsFromServer();
	}
}
