/*
 * Fetches the trip history of the driver whose id Globalsession.GetIdChofer returns, via the v1
 * API, and passes the results list to the OnHistory callback. Offline, HTTP-error and
 * network-failure paths all call OnError with no argument, so the screen cannot tell them apart.
 */
package com.example.bentel.taxiapp.presenter.implementations;

import android.content.Context;

import com.example.bentel.taxiapp.background.library.ConnectionUtils;
import com.example.bentel.taxiapp.background.library.Globalsession;
import com.example.bentel.taxiapp.background.ws.WebServices;
import com.example.bentel.taxiapp.model.History;
import com.example.bentel.taxiapp.presenter.callback.OnHistory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HistoryController extends RealmPresenter {

    public Globalsession globalsession;
    Context context;
    OnHistory CalbbackOnHistory;

    public HistoryController(Context context, OnHistory CalbbackOnHistory) {
        super(context);
        this.context =context;
        globalsession = new Globalsession(context);
        this.CalbbackOnHistory =CalbbackOnHistory;
    }

    public void GetDataHistory (){
        if (ConnectionUtils.isConnected(context)){
            // apiV1 needs only the context; the driver id is the single parameter of the request.
            Call<History> getHistory =WebServices.apiV1(context).GetHistory(globalsession.GetIdChofer());

            getHistory.enqueue(new Callback<History>() {
                @Override
                public void onResponse(Call<History> call, Response<History> response) {
                  if (response.isSuccessful()){
                      // Only the results field is handed on, not the whole History object.
                      CalbbackOnHistory.onListHistory(response.body().results);

                  }else{
                      CalbbackOnHistory.OnError();
                  }
                }

                @Override
                public void onFailure(Call<History> call, Throwable t) {
                 CalbbackOnHistory.OnError();
                }
            });
        }else{
            CalbbackOnHistory.OnError();
        }
    }
}
