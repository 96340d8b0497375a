/*
 * Fetches the vehicles free for today and assigns one to the driver, calling back with the outcome
 * of each request. Both methods take the email and password from the caller, encrypt the password
 * and build a new authenticated service per request. The reply status is compared against the
 * status_ok string resource. Error texts come from string resources, except that the vehicle list
 * shows the server's own message when it returns one.
 */
package com.example.bentel.taxiapp.presenter.implementations;

import android.content.Context;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.background.library.ConnectionUtils;
import com.example.bentel.taxiapp.background.library.Globalsession;
import com.example.bentel.taxiapp.background.library.Utils;
import com.example.bentel.taxiapp.background.ws.WebServices;
import com.example.bentel.taxiapp.model.AsignarVehiculo;
import com.example.bentel.taxiapp.model.ResponseAsignacion;
import com.example.bentel.taxiapp.model.UserEstadisticasModel;
import com.example.bentel.taxiapp.model.Vehiculos;
import com.example.bentel.taxiapp.presenter.callback.SelectVehicleCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectVehiclePresenter extends RealmPresenter {

    private SelectVehicleCallback selectVehicleCallback;
    private Globalsession globalsession;

    public SelectVehiclePresenter(Context context, SelectVehicleCallback selectVehicleCallback) {
        super(context);
        this.selectVehicleCallback = selectVehicleCallback;
        globalsession = new Globalsession(context);
    }

    /**
     * Returns the session helper created in the constructor, so callers share this instance
     * instead of building another.
     */
    public Globalsession getGlobalsession() {
        return globalsession;
    }

    /**
     * Only delegates to the base presenter's onCreate.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Being offline, an HTTP error, an empty body and a network failure all produce the same
     * dialog_error_get_vehicle message. Only a non-ok status passes the server's msgError through.
     */
    public void getFreeVehicle(String email, String password){
        if(ConnectionUtils.isConnected(context)){
                UserEstadisticasModel _data = new UserEstadisticasModel();
                _data.date = Utils.getCurretOnlyDate();
            WebServices.apiV4(email,Utils.encriptData(password, context), context).GetVehiculosDisponibles(_data).enqueue(new Callback<Vehiculos>() {
                @Override
                public void onResponse(Call<Vehiculos> call, Response<Vehiculos> response) {
                    if(response.isSuccessful()){
                        // The body is checked before its status is read, so an HTTP success with
                        // no body is reported as an error instead of being dereferenced.
                        if(response.body() == null){
                            selectVehicleCallback.onErrorGetFreeVehicle(context.getString(R.string.dialog_error_get_vehicle));
                            return;
                        }
                        if(response.body().status.equals(context.getString(R.string.status_ok))){
                            selectVehicleCallback.onSuccesGetFreeVehicle(response.body());
                        }
                        else
                            selectVehicleCallback.onErrorGetFreeVehicle(response.body().msgError);
                    }
                    else selectVehicleCallback.onErrorGetFreeVehicle(context.getString(R.string.dialog_error_get_vehicle));
                }

                @Override
                public void onFailure(Call<Vehiculos> call, Throwable t) {
                    selectVehicleCallback.onErrorGetFreeVehicle(context.getString(R.string.dialog_error_get_vehicle));
                }
            });
        }
        else selectVehicleCallback.onErrorGetFreeVehicle(context.getString(R.string.dialog_error_get_vehicle));
    }

    /**
     * Assigns vehicle noVehicle for today's date. Unlike getFreeVehicle, every failure here,
     * including a non-ok status, yields the fixed dialog_error_select_vehicle_select text, so the
     * server's msgError is not shown.
     */
    public void setSelectVehicle(String email, String password, String noVehicle){
        AsignarVehiculo aV = new AsignarVehiculo();
        aV.date = Utils.getCurretOnlyDate();
        aV.vehiculo = noVehicle;
        // The request object is filled before the connectivity check, but nothing is sent while
        // offline.
        if(ConnectionUtils.isConnected(context)) {
            WebServices.apiV4(email, Utils.encriptData(password, context), context).setAsignarVehiculo(aV).enqueue(new Callback<ResponseAsignacion>() {
                @Override
                public void onResponse(Call<ResponseAsignacion> call, Response<ResponseAsignacion> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().status.equals(context.getString(R.string.status_ok)))
                            selectVehicleCallback.onSuccesSelectVehicle();
                        else
                            selectVehicleCallback.onErrorSelectVehicle(context.getString(R.string.dialog_error_select_vehicle_select));
                    } else
                        selectVehicleCallback.onErrorSelectVehicle(context.getString(R.string.dialog_error_select_vehicle_select));

                }

                @Override
                public void onFailure(Call<ResponseAsignacion> call, Throwable t) {
                    selectVehicleCallback.onErrorSelectVehicle(context.getString(R.string.dialog_error_select_vehicle_select));
                }
            });
        }
        else selectVehicleCallback.onErrorSelectVehicle(context.getString(R.string.dialog_error_select_vehicle_select));
    }
}
