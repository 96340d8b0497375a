/*
 * Lists the driver's past trips: onCreate asks a HistoryController for the data, and the
 * controller answers through onListHistory with the rows or through OnError.
 */
package com.example.bentel.taxiapp.view.activities;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.background.library.Alerts;
import com.example.bentel.taxiapp.model.HistoryItem;
import com.example.bentel.taxiapp.presenter.callback.OnHistory;
import com.example.bentel.taxiapp.presenter.implementations.HistoryController;
import com.example.bentel.taxiapp.view.adapters.HistoryAdapter;

import java.util.List;

/**
 * The driver's past trips; HistoryAdapter opens detail_history for a tapped row.
 */
public class HistorialActivity extends AppCompatActivity implements OnHistory {

    private ListView historyListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historial);
        historyListView = findViewById(R.id.act_history_list);
        // The controller is not kept in a field; its answer arrives later through this activity's
        // OnHistory methods.
        new HistoryController(this, this).GetDataHistory();
    }

    @Override
    public void onListHistory(List<HistoryItem> history) {
        // A new adapter is set for each list received, replacing any earlier rows.
        historyListView.setAdapter(new HistoryAdapter(this, history));
    }

    @Override
    public void OnError() {
        // Shows a fixed message from resources, since the failure callback carries no detail to
        // display.
        Alerts.showToastMessage(this, getString(R.string.dialog_error_history));
    }
}
