/*
 * Receives the office messages on success, or an error text when fetching them fails.
 */
package com.example.bentel.taxiapp.presenter.callback;

import com.example.bentel.taxiapp.model.MessagesModel;

/**
 * Messages (comunicados) from the office.
 */
public interface MessagesCallback {
    void onSuccesMessages(MessagesModel messagesModel);

    void onErrorMessages(String message);
}
