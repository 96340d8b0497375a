/*
 * Requests monthly and weekly account statements and payment references from the server, using the
 * session's stored email and encrypted password, and reports each outcome to a callback. The two
 * statement methods send the same request: empty start and end, and today's date. They differ only
 * in endpoint and in which callback pair they call. getReferencia reports through the callback
 * given to the constructor. On success it appends the returned reference to a JSON list kept in
 * the session, so references build up there across calls.
 */
package com.example.bentel.taxiapp.presenter.implementations;

import android.content.Context;

import com.example.bentel.taxiapp.background.library.ConnectionUtils;
import com.example.bentel.taxiapp.background.library.Globalsession;
import com.example.bentel.taxiapp.background.library.Utils;
import com.example.bentel.taxiapp.background.ws.WebServices;
import com.example.bentel.taxiapp.model.EstadoCuentaRequest;
import com.example.bentel.taxiapp.model.EstadoCuentaResponse;
import com.example.bentel.taxiapp.model.referenciaPagoModel;
import com.example.bentel.taxiapp.model.referenciaResponse;
import com.example.bentel.taxiapp.presenter.callback.onEstadoCuenta;
import com.example.bentel.taxiapp.presenter.callback.onReferenciaPago;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReferenciaPagoPresenter extends RealmPresenter {
    Context context;
    onReferenciaPago callbackReferencia;
    Globalsession globalsession;
    /**
     * Only getReferencia uses the callback stored here; each statement method takes its own
     * callback on every call.
     */
    public ReferenciaPagoPresenter(Context context, onReferenciaPago _getReferencia){
        super(context);
        this.callbackReferencia = _getReferencia;
        this.context = context;
        globalsession = new Globalsession(context);
    }

    /**
     * Queries the monthly statement endpoint. Being offline, an HTTP error and a network failure
     * all end in onErrorMensual with a fixed retry message. A reply whose status is not "ok"
     * passes the server's msgError instead.
     */
    public void getEstadoCuentaMensual(final onEstadoCuenta callbackEstado){
        if(ConnectionUtils.isConnected(context)){
            EstadoCuentaRequest request = new EstadoCuentaRequest();
            request.start = "";
            request.end = "";
            request.date = Utils.getCurretOnlyDate();
            // Each call builds a new service, authenticated with the stored email and with the
            // stored password passed through Utils.encriptData.
            WebServices.apiV4(globalsession.GetEmail(),Utils.encriptData(globalsession.GetPassword(),context),context)
                    .getEstadoCuentaM12(request).enqueue(new Callback<EstadoCuentaResponse>() {
                @Override
                public void onResponse(Call<EstadoCuentaResponse> call, Response<EstadoCuentaResponse> response) {
                    if(response.isSuccessful()){
                        EstadoCuentaResponse body = response.body();
                        if(body.status.equals("ok"))
                            callbackEstado.onSuccesMensual(body);
                        else callbackEstado.onErrorMensual(body.msgError);
                    } else callbackEstado.onErrorMensual("Error, intenta nuevamente");
                }

                @Override
                public void onFailure(Call<EstadoCuentaResponse> call, Throwable t) {
                    callbackEstado.onErrorMensual("Error, intenta nuevamente");
                }
            });
        }
        else callbackEstado.onErrorMensual("Error, intenta nuevamnete");
    }

    /**
     * Works like the monthly query but calls the weekly endpoint and reports through
     * onSuccesSemanal and onErrorSemanal.
     */
    public void getEstadoCuentaSemanal(final onEstadoCuenta callbackEstado){
        if(ConnectionUtils.isConnected(context)){
            EstadoCuentaRequest request = new EstadoCuentaRequest();
            request.start = "";
            request.end = "";
            request.date = Utils.getCurretOnlyDate();
            WebServices.apiV4(globalsession.GetEmail(),Utils.encriptData(globalsession.GetPassword(),context),context)
                    .getEstadoCuentaL7(request).enqueue(new Callback<EstadoCuentaResponse>() {
                @Override
                public void onResponse(Call<EstadoCuentaResponse> call, Response<EstadoCuentaResponse> response) {
                    if(response.isSuccessful()){
                        EstadoCuentaResponse body = response.body();
                        if(body.status.equals("ok"))
                            callbackEstado.onSuccesSemanal(body);
                        else callbackEstado.onErrorSemanal(body.msgError);
                    } else callbackEstado.onErrorSemanal("Error, intenta nuevamente");
                }

                @Override
                public void onFailure(Call<EstadoCuentaResponse> call, Throwable t) {
                    callbackEstado.onErrorSemanal("Error, intenta nuevamente");
                }
            });
        }
        else callbackEstado.onErrorSemanal("Error, intenta nuevamnete");
    }

    /**
     * cantidad is sent as the amount and is later written back onto the response. The stored and
     * reported reference therefore carries the amount the caller asked for, replacing whatever
     * value the server put in monto.
     */
    public void getReferencia(final String cantidad){
        if(ConnectionUtils.isConnected(context)) {
            referenciaPagoModel model = new referenciaPagoModel();
            model.date = Utils.getCurretOnlyDate();
            model.monto = cantidad;
            model.metodo = "Oxxo";
            // The encrypted password is sent twice: once in the request body and once in the
            // service's credentials.
            model.password = Utils.encriptData(globalsession.GetPassword(),context);
            WebServices.apiV4(globalsession.GetEmail(), Utils.encriptData(globalsession.GetPassword(), context), context).getReferencia(model).enqueue(new Callback<referenciaResponse>() {
                @Override
                public void onResponse(Call<referenciaResponse> call, Response<referenciaResponse> response) {
                    if (response.isSuccessful()) {
                        try {
                            referenciaResponse _response = response.body();
                            if (_response.status.equals("ok")) {
                                _response.monto = cantidad;
                                List<referenciaResponse> array = new ArrayList<>();
                                // Reads the saved list; an empty string means nothing is stored
                                // yet, so the list starts empty. Example: a saved array of two
                                // references parses into two items, the new one is appended, and
                                // three are written back.
                                String referencias = globalsession.GetReferencias();
                                if (!referencias.isEmpty()) {
                                    Type type = new TypeToken<ArrayList<referenciaResponse>>() {
                                    }.getType();
                                    array = new Gson().fromJson(referencias, type);
                                }
                                array.add(_response);
                                globalsession.setReferencias(new Gson().toJson(array));
                                callbackReferencia.onSucces(_response);
                            } else
                                callbackReferencia.onError(_response.msgError);
                        } catch (Exception e) {
                            // Any exception thrown from the status check onward, including in list
                            // parsing, saving or the success callback, is reported as onError with
                            // a fixed message.
                            callbackReferencia.onError("Error, intenta mas tarde");
                        }
                    } else callbackReferencia.onError("Error, intenta mas tarde");
                }

                @Override
                public void onFailure(Call<referenciaResponse> call, Throwable t) {
                    callbackReferencia.onError("Error, intenta mas tarde");
                }
            });
        }
        else callbackReferencia.onError("Error, intenta mas tarde");
    }
}
