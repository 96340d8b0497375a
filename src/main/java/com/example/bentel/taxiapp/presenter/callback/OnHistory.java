/*
 * Receives the driver's trip list, or a bare error signal with no message.
 */
package com.example.bentel.taxiapp.presenter.callback;

import com.example.bentel.taxiapp.model.HistoryItem;

import java.util.List;

/**
 * Trip history.
 */
public interface OnHistory {
    void onListHistory(List<HistoryItem> history);

    void OnError();
}
