/*
 * Sends panic-button alerts and position updates carrying the latitude and longitude last stored
 * in the session, and registers an idmati value for the session's email. getSOS and setPositionSos
 * build the same dated model, call endpoints that reply with a Vehiculos status object, and report
 * through the callback's onSuccesSos and onErrorSos pair. setIdMatti works outside that callback
 * and shows the result as a toast.
 */
package com.example.bentel.taxiapp.presenter.implementations;

import android.content.Context;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.background.library.Alerts;
import com.example.bentel.taxiapp.background.library.ConnectionUtils;
import com.example.bentel.taxiapp.background.library.Globalsession;
import com.example.bentel.taxiapp.background.library.Utils;
import com.example.bentel.taxiapp.background.ws.WebServices;
import com.example.bentel.taxiapp.model.UserEstadisticasModel;
import com.example.bentel.taxiapp.model.Vehiculos;
import com.example.bentel.taxiapp.model.idMattiRequest;
import com.example.bentel.taxiapp.model.idMattiResponse;
import com.example.bentel.taxiapp.presenter.callback.SosCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SosPresenter extends RealmPresenter {

    private SosCallback sosCallback;
    private Globalsession globalsession;

    public SosPresenter(Context context, SosCallback sosCallback) {
        super(context);
        this.sosCallback = sosCallback;
        globalsession = new Globalsession(context);
    }

    public Globalsession getGlobalsession() {
        return globalsession;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * The fixed panic-button error text covers being offline, an HTTP error, an empty body and a
     * network failure. A non-ok status shows the server's msgError instead.
     */
    public void getSOS(String email, String password){
        if(ConnectionUtils.isConnected(context)){
            UserEstadisticasModel model = new UserEstadisticasModel();
            model.date = Utils.getCurretOnlyDate();
            // The coordinates are stored as strings. If the latitude does not parse, the longitude
            // is not attempted, and the alert still goes out with whatever coordinate values the
            // model already held.
            try {
                model.lat = Double.parseDouble(globalsession.GetVarSetLat());
                model.lon = Double.parseDouble(globalsession.GetVarSetLong());
            }catch (Exception ex){}
            WebServices.apiV4(email,Utils.encriptData(password, context),context).getBotonPanico(model).enqueue(new Callback<Vehiculos>() {
                @Override
                public void onResponse(Call<Vehiculos> call, Response<Vehiculos> response) {
                    if(response.isSuccessful() && response.body() != null){
                        if(response.body().status.equals(context.getString(R.string.status_ok)))
                            sosCallback.onSuccesSos();
                        else sosCallback.onErrorSos(response.body().msgError);
                    }
                    else sosCallback.onErrorSos("Error en boton de pánico, intenta nuevamente");
                }

                @Override
                public void onFailure(Call<Vehiculos> call, Throwable t) {
                    sosCallback.onErrorSos("Error en boton de pánico, intenta nuevamente");
                }
            });
        }
        else sosCallback.onErrorSos("Error en boton de pánico, intenta nuevamente");
    }

    /**
     * Sends the same model to the position endpoint and reports through the same two callbacks as
     * getSOS, so the callback receives the same calls whichever request finished.
     */
    private void setPositionSos(String email, String password){
        UserEstadisticasModel model = new UserEstadisticasModel();
        model.date = Utils.getCurretOnlyDate();
        try {
            model.lat = Double.parseDouble(globalsession.GetVarSetLat());
            model.lon = Double.parseDouble(globalsession.GetVarSetLong());
        }catch (Exception ex){}
        if(ConnectionUtils.isConnected(context)){
            WebServices.apiV4(email,Utils.encriptData(password,context), context).setPosition(model).enqueue(new Callback<Vehiculos>() {
                @Override
                public void onResponse(Call<Vehiculos> call, Response<Vehiculos> response) {
                    if(response.isSuccessful() && response.body() != null){
                        if(response.body().status.equals(context.getString(R.string.status_ok)))
                            sosCallback.onSuccesSos();
                        else sosCallback.onErrorSos(response.body().msgError);
                    }
                    else sosCallback.onErrorSos("Error en boton de pánico, intenta nuevamente");
                }

                @Override
                public void onFailure(Call<Vehiculos> call, Throwable t) {
                    sosCallback.onErrorSos("Error en boton de pánico, intenta nuevamente");
                }
            });
        }
        else sosCallback.onErrorSos("Error en boton de pánico, intenta nuevamente");
    }
    /**
     * Posts idmati with the session's email through apiV1, which receives no credentials here, and
     * without a connectivity check. Only the HTTP outcome decides which toast appears, because the
     * reply body is not read.
     */
    public void setIdMatti(String idmati){
        idMattiRequest request = new idMattiRequest();
        request.email = getGlobalsession().GetEmail();
        request.idmati = idmati;
        WebServices.apiV1(context).setIdMatti(request).enqueue(new Callback<idMattiResponse>() {
            @Override
            public void onResponse(Call<idMattiResponse> call, Response<idMattiResponse> response) {
                if(response.isSuccessful()){
                    Alerts.showToastMessage(context,"Se registro correctamente");
                }else Alerts.showToastMessage(context,"Error al registrar, intenta nuevamente");
            }

            @Override
            public void onFailure(Call<idMattiResponse> call, Throwable t) {
                Alerts.showToastMessage(context,"Error al registrar, intenta nuevamente");
            }
        });
    }
}
