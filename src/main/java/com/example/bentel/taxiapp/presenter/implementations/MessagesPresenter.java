/*
 * Drives the driver's message inbox and on-duty status calls. getMessages uses the v4 API with
 * caller-supplied credentials; getStatusBase, setBase, setFree and setOffline use the v1 API with
 * ids from Globalsession. The status calls take View.OnClickListener objects instead of a callback
 * interface and signal completion by calling onClick(null). setBase ends by calling getStatusBase,
 * so which of its listeners fires is decided by a fresh read of the base state rather than by the
 * write's own reply.
 */
package com.example.bentel.taxiapp.presenter.implementations;

import android.content.Context;
import android.view.View;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.background.library.Alerts;
import com.example.bentel.taxiapp.background.library.ConnectionUtils;
import com.example.bentel.taxiapp.background.library.Globalsession;
import com.example.bentel.taxiapp.background.library.Utils;
import com.example.bentel.taxiapp.background.ws.WebServices;
import com.example.bentel.taxiapp.model.MessagesModel;
import com.example.bentel.taxiapp.model.StatusBaseModel;
import com.example.bentel.taxiapp.model.StatusModel;
import com.example.bentel.taxiapp.model.StatusModelResponse;
import com.example.bentel.taxiapp.model.UserEstadisticasModel;
import com.example.bentel.taxiapp.presenter.callback.MessagesCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessagesPresenter extends RealmPresenter {
    public MessagesPresenter(Context context, MessagesCallback messagesCallback) {
        super(context);
        this.messagesCallback = messagesCallback;
        globalsession = new Globalsession(context);
    }

    /**
     * Receives inbox results; set once in the constructor.
     */
    private MessagesCallback messagesCallback;
    private Globalsession globalsession;

    public Globalsession getGlobalsession() {
        return globalsession;
    }

    /**
     * Realm setup happens in RealmPresenter.onCreate, which this simply defers to.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // INITIALIZE REALM
    }

    /**
     * Email and password come from the arguments, not from Globalsession, so the caller chooses
     * the account; the request body carries only today's date.
     */
    public void getMessages(String email,String password) {
        if (ConnectionUtils.isConnected(context)) {
            UserEstadisticasModel model = new UserEstadisticasModel();
            model.date = Utils.getCurretOnlyDate();
            Call<MessagesModel> requestMessages = WebServices.apiV4(email, Utils.encriptData(password,context),
                    context).GetMessages
                    (model);
            requestMessages.enqueue(new Callback<MessagesModel>() {
                @Override
                public void onResponse(Call<MessagesModel> call, Response<MessagesModel> response) {
                    if (response.isSuccessful()){
                      // Status is compared with the R.string.status_ok resource rather than a
                      // literal, and a mismatch forwards the server's msgError.
                      if (response.body().status.equals(context.getString(R.string.status_ok))){
                          messagesCallback.onSuccesMessages(response.body());
                      }else{
                          messagesCallback.onErrorMessages(response.body().msgError);
                      }
                    }else{
                        messagesCallback.onErrorMessages("Error al obtener los mensajes");
                    }
                }

                @Override
                public void onFailure(Call<MessagesModel> call, Throwable t) {
                    messagesCallback.onErrorMessages("Error al obtener los mensajes");
                }
            });
        } else {
            messagesCallback.onErrorMessages("Error al obtener los mensajes");
        }
    }

    /**
     * Asks whether the driver's base is active and calls exactly one of the two listeners. HTTP
     * errors, network failures and any exception while reading result (for example a null body or
     * null result) all go to onError.
     */
    public void getStatusBase(final View.OnClickListener finish, final View.OnClickListener onError){
        StatusBaseModel statusBaseModel = new StatusBaseModel();
        statusBaseModel.driverId = globalsession.GetId();
        Call<StatusBaseModel> model = WebServices.apiV1(context).getStatusBase(statusBaseModel);
        model.enqueue(new Callback<StatusBaseModel>() {
            @Override
            public void onResponse(Call<StatusBaseModel> call, Response<StatusBaseModel> response) {
                if (response.isSuccessful()){
                    StatusBaseModel model =response.body();
                    try {
                        // The comparison ignores case: "False" lowercases to "false" and goes to
                        // onError, while "true" or any other text goes to finish.
                        if (model.result.toLowerCase().equals("false")){
                            onError.onClick(null);
                        }else{
                            finish.onClick(null);
                        }
                    }catch (Exception e){
                        onError.onClick(null);
                    }
                }else{
                    onError.onClick(null);
                }
            }
            @Override
            public void onFailure(Call<StatusBaseModel> call, Throwable t) {
                onError.onClick(null);
            }
        });
    }

    /**
     * Sends activar for the driver id. A "false" result or an HTTP error shows a retry toast, then
     * getStatusBase re-reads the state and decides whether finish or onError fires.
     */
    public void setBase(boolean activar, final View.OnClickListener finish, final View.OnClickListener onError){
        StatusBaseModel statusBaseModel = new StatusBaseModel();
        statusBaseModel.driverId = globalsession.GetId();
        statusBaseModel.activar =activar;
        Call<StatusBaseModel> model = WebServices.apiV1(context).setBase(statusBaseModel);
        model.enqueue(new Callback<StatusBaseModel>() {
            @Override
            public void onResponse(Call<StatusBaseModel> call, Response<StatusBaseModel> response) {
                try{
                    if (response.isSuccessful()){
                        StatusBaseModel model =response.body();
                        if (model.result.toLowerCase().equals("false")){
                            Alerts.showToastMessage(context,"Error, intenta nuevamente");
                        }
                    }else{
                        Alerts.showToastMessage(context,"Error, intenta nuevamente");
                    }
                }catch (NullPointerException n){ }
                // Runs after every response branch, so the caller's listeners are driven by the
                // re-read state and not by this reply.
                getStatusBase(finish,onError);
            }
            @Override
            public void onFailure(Call<StatusBaseModel> call, Throwable t) {
                Alerts.showToastMessage(context,"Error, intenta nuevamente");
                getStatusBase(finish,onError);
            }
        });
    }

    /**
     * Calls setConectar with the driver and operator ids. state only gates the toasts: a false
     * result shows the server's msg, an HTTP error or failure shows a generic retry text.
     * onClickSetFree fires in all three branches, so it marks completion, not success.
     */
    public void setFree(final View.OnClickListener onClickSetFree, final boolean state){
        StatusModel statusModel = new StatusModel();
        statusModel.driverId = globalsession.GetId();
        statusModel.operadorId = globalsession.GetIdChofer();
        Call<StatusModelResponse> statusModelCall = WebServices.apiV1(context).setConectar(statusModel);
        statusModelCall.enqueue(new Callback<StatusModelResponse>() {
            @Override
            public void onResponse(Call<StatusModelResponse> call, Response<StatusModelResponse> response) {
                if (response.isSuccessful()){
                    if (!response.body().result){
                        if (state)
                            Alerts.showToastMessage(context,response.body().msg);
                    }
                    onClickSetFree.onClick(null);
                }else{
                    if (state)
                        Alerts.showToastMessage(context,"Error, intenta nuevamente");
                    onClickSetFree.onClick(null);
                }
            }
            @Override
            public void onFailure(Call<StatusModelResponse> call, Throwable t) {
                if (state)
                    Alerts.showToastMessage(context,"Error, intenta nuevamente");
                onClickSetFree.onClick(null);
            }
        });
    }

    /**
     * Same flow as setFree but against setDesconectar, with the same toast gating by state and the
     * same listener call on every outcome.
     */
    public void setOffline(final View.OnClickListener onClickOffLine,final boolean state){
        StatusModel statusModel = new StatusModel();
        statusModel.driverId = globalsession.GetId();
        statusModel.operadorId = globalsession.GetIdChofer();

        Call<StatusModelResponse> statusModelCall =WebServices.apiV1(context).setDesconectar(statusModel);
        statusModelCall.enqueue(new Callback<StatusModelResponse>() {
            @Override
            public void onResponse(Call<StatusModelResponse> call, Response<StatusModelResponse> response) {
                if (response.isSuccessful()){
                    if (!response.body().result){
                        if (state)
                            Alerts.showToastMessage(context,response.body().msg);
                    }
                    onClickOffLine.onClick(null);
                }else{
                    if (state)
                        Alerts.showToastMessage(context,"Error, intenta nuevamente");
                    onClickOffLine.onClick(null);
                }
            }

            @Override
            public void onFailure(Call<StatusModelResponse> call, Throwable t) {
                if (state)
                    Alerts.showToastMessage(context,"Error, intenta nuevamente");
                onClickOffLine.onClick(null);
            }
        });
    }
}
