/*
 * Shows a list of messages and lets the user send an SOS request. onCreate binds the views, builds
 * a MessagesPresenter and asks it for messages with the email and password kept in Globalsession.
 * The presenter answers through onSuccesMessages or onErrorMessages, which switch between the list
 * and a no-content panel. The SOS button goes through SosPresenter, whose outcome is shown as a
 * toast by onSuccesSos or onErrorSos.
 */
package com.example.bentel.taxiapp.view.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.background.library.Alerts;
import com.example.bentel.taxiapp.background.library.Globalsession;
import com.example.bentel.taxiapp.model.MessagesModel;
import com.example.bentel.taxiapp.presenter.callback.MessagesCallback;
import com.example.bentel.taxiapp.presenter.callback.SosCallback;
import com.example.bentel.taxiapp.presenter.implementations.MessagesPresenter;
import com.example.bentel.taxiapp.presenter.implementations.SosPresenter;
import com.example.bentel.taxiapp.view.adapters.MessageAdapter;

/**
 * Serves as the callback target for both presenters, so each presenter receives this activity
 * twice: once as context and once as listener.
 */
public class MessagesActivity extends AppCompatActivity implements MessagesCallback, SosCallback {
    MessagesPresenter messagesPresenter;
    Globalsession globalsession;
    /**
     * Created in onCreate after the message request; the SOS click handler relies on it being set
     * by then.
     */
    private SosPresenter SosPresenter;


    /**
     * These fields are filled by ButterKnife.bind and must not be touched before it runs.
     */
    @BindView(R.id.act_select_vehicle)
    RecyclerView mSelectVehicleRecyclerView;
    @BindView(R.id.act_select_vehicle_no_content)
    FrameLayout mNoContentFrameLayout;
    @BindView(R.id.act_select_vehicle_title)
    TextView mTitleTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);

        // Must follow setContentView, because binding looks the ids up in the inflated layout.
        ButterKnife.bind(this);

        // Any exception here, such as a missing action bar, is swallowed so the screen still
        // opens; each kind of action bar is tried separately.
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
        }
        try {
            getActionBar().hide();
        } catch (Exception e) {
        }
        mSelectVehicleRecyclerView.setHasFixedSize(true);

        mSelectVehicleRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        messagesPresenter = new MessagesPresenter(this,this);

        globalsession = new Globalsession(this);

        // The result arrives later through onSuccesMessages or onErrorMessages, not as a return
        // value.
        messagesPresenter.getMessages(globalsession.GetEmail(),globalsession.GetPassword());

        SosPresenter = new SosPresenter(this, this);

    }


    @OnClick(R.id.act_select_vehicle_back)
    public void selectVehicleBack() {
        finish();
    }

    @Override
    public void onSuccesMessages(MessagesModel messagesModel) {
        // A non-empty list shows the RecyclerView with a new adapter; an empty one hides it and
        // shows the no-content panel with a fixed text.
        if(messagesModel.comunicados.size() > 0){
            mNoContentFrameLayout.setVisibility(View.GONE);
            mSelectVehicleRecyclerView.setVisibility(View.VISIBLE);
            mSelectVehicleRecyclerView.setAdapter(new MessageAdapter(MessagesActivity.this, messagesModel.comunicados, 2));
        }else{
            mSelectVehicleRecyclerView.setVisibility(View.GONE);
            mNoContentFrameLayout.setVisibility(View.VISIBLE);
            mTitleTextView.setText("No hay mensajes");
        }
    }

    @Override
    public void onErrorMessages(String error) {
        // Errors reuse the no-content panel, putting the presenter's error text where the title
        // goes.
        mSelectVehicleRecyclerView.setVisibility(View.GONE);
        mNoContentFrameLayout.setVisibility(View.VISIBLE);
        mTitleTextView.setText(error);

    }

    @OnClick(R.id.act_sos_travel)
    public void onSosTravelClick() {
        // Credentials are read from the presenter's own Globalsession, not from the activity's
        // globalsession field.
        SosPresenter.getSOS(SosPresenter.getGlobalsession().GetEmail(), SosPresenter.getGlobalsession().GetPassword());
    }

    @Override
    public void onSuccesSos() {
        Alerts.showToastMessage(this, "Se mando correctamente tu posición");
    }

    @Override
    public void onErrorSos(String error) {
        Alerts.showToastMessage(this, error);
    }
}
