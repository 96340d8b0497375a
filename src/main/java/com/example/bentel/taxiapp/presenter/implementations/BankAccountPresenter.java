/*
 * Wraps the bank-account endpoints of the v4 API for the signed-in session. Each call builds a
 * request stamped with today's date and the session password run through Utils.encriptData,
 * authenticates apiV4 with the session email and that same value, and enqueues it with Retrofit,
 * so results arrive later through a callback. Listing and adding report to the
 * OnBankAccountCallback given at construction; selecting and deleting report to an
 * OnEventCuentasBancarias passed with each call. A reply whose status is not "ok" forwards the
 * server's msgError, while HTTP errors and network failures send a fixed Spanish message per
 * operation.
 */
package com.example.bentel.taxiapp.presenter.implementations;

import android.content.Context;

import com.example.bentel.taxiapp.background.library.ConnectionUtils;
import com.example.bentel.taxiapp.background.library.Globalsession;
import com.example.bentel.taxiapp.background.library.Utils;
import com.example.bentel.taxiapp.background.ws.WebServices;
import com.example.bentel.taxiapp.model.CuentasItem;
import com.example.bentel.taxiapp.model.DeleteCuentasItem;
import com.example.bentel.taxiapp.model.DetailTravelRequest;
import com.example.bentel.taxiapp.model.NewCuentaBancaria;
import com.example.bentel.taxiapp.model.SelectCuentasItem;
import com.example.bentel.taxiapp.presenter.callback.OnBankAccountCallback;
import com.example.bentel.taxiapp.presenter.callback.OnEventCuentasBancarias;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BankAccountPresenter extends RealmPresenter{

    /**
     * Receiver for list and add outcomes; fixed at construction, so every list or add call from
     * this instance reports to the same listener.
     */
    OnBankAccountCallback OnCuentas;
    private Globalsession globalsession;
    Context context;

    public BankAccountPresenter(Context context, OnBankAccountCallback onBankAccountCallback) {
        super(context);
        this.context = context;
        // Source of the email and password; its getters are called each time a request is built,
        // so this class keeps no copy of the credentials.
        globalsession = new Globalsession(context);
        OnCuentas =onBankAccountCallback;
    }

    /**
     * Lets the screen read the same session object this presenter uses for its requests.
     */
    public Globalsession getGlobalsession() {
        return globalsession;
    }


    //CUENTAS

    public void GetDataCuentasBancarias() {
        // When offline no request is built and the error is reported at once, so the listener
        // still hears back on this path.
        if (ConnectionUtils.isConnected(context)) {
            DetailTravelRequest request = new DetailTravelRequest();
            request.date = Utils.getCurretOnlyDate();
            request.password=Utils.encriptData(globalsession.GetPassword(),context);

            // The processed password goes both into the request body (set just above) and into the
            // apiV4 credentials alongside the email.
            Call<CuentasItem> cuentasCall = WebServices.apiV4(globalsession.GetEmail(), Utils.encriptData(globalsession.GetPassword(),context), context).getCuentasBancarias(request);

            cuentasCall.enqueue(new Callback<CuentasItem>() {
                @Override
                public void onResponse(Call<CuentasItem> call, Response<CuentasItem> response) {
                    if (response.isSuccessful()) {
                        // Success is checked at two levels: first the HTTP code, then the body's
                        // status; a 200 reply with any status other than "ok" passes the server's
                        // own msgError to OnError.
                        if (response.body().status.equals("ok")){
                            OnCuentas.onListCuentas(response.body());
                        }else {
                            OnCuentas.OnError(response.body().msgError);
                        }
                    } else {
                        OnCuentas.OnError("Error al obtener cuentas bancarias, intenta nuevamente.");
                    }
                }

                @Override
                public void onFailure(Call<CuentasItem> call, Throwable t) {
                    OnCuentas.OnError("Error al obtener cuentas bancarias, intenta nuevamente.");
                }
            });
        } else {
           OnCuentas.OnError("Error al obtener cuentas bancarias, intenta nuevamente.");
        }
    }

    /**
     * Marks account idCuenta as the chosen one. Unlike GetDataCuentasBancarias there is no
     * connectivity check here, so an offline attempt ends in onFailure with the same select error.
     */
    public void setSelectCuentaBancaria(String idCuenta, final OnEventCuentasBancarias onEvent){

            SelectCuentasItem requestModel =new SelectCuentasItem();
        requestModel.date = Utils.getCurretOnlyDate();
        requestModel.password = Utils.encriptData(globalsession.GetPassword(),context);
        requestModel.cuenta =idCuenta;

        Call<CuentasItem> cuentasCall = WebServices.apiV4(globalsession.GetEmail(), Utils.encriptData(globalsession.GetPassword(),
                context), context).setSelectCuenta(requestModel);

        cuentasCall.enqueue(new Callback<CuentasItem>() {
            @Override
            public void onResponse(Call<CuentasItem> call, Response<CuentasItem> response) {
                if (response.isSuccessful()){
                    if (response.body().status.equals("ok")){
                        // Only the status field of the body is read; the success text given to the
                        // listener is fixed.
                        onEvent.onSucces("La tarjeta se selecciono correctamente");
                    }else{
                        onEvent.OnErrorSelect(response.body().msgError);
                    }
                }else{
                    onEvent.OnErrorSelect("Error al seleccionar cuenta bancaria");
                }
            }

            @Override
            public void onFailure(Call<CuentasItem> call, Throwable t) {
                onEvent.OnErrorSelect("Error al seleccionar cuenta bancaria");
            }
        });
    }

    /**
     * Registers a new account from the three strings as given, with no validation here. On success
     * the constructor's listener gets onListCuentas(null), so its implementation must treat null
     * as "add succeeded" rather than as a list.
     */
    public void setNewCuentaBancaria(String tipoCuenta,String banco,String numero){

        NewCuentaBancaria requestModel =new NewCuentaBancaria();
        requestModel.date = Utils.getCurretOnlyDate();
        requestModel.password = Utils.encriptData(globalsession.GetPassword(),context);
        requestModel.banco=banco;
        requestModel.tipoCuenta=tipoCuenta;
        requestModel.numero=numero;

        Call<CuentasItem> cuentasCall = WebServices.apiV4(globalsession.GetEmail(), Utils.encriptData(globalsession.GetPassword(),
                context), context).newCuentaBancaria(requestModel);

        cuentasCall.enqueue(new Callback<CuentasItem>() {
            @Override
            public void onResponse(Call<CuentasItem> call, Response<CuentasItem> response) {
                if (response.isSuccessful()){
                    if (response.body().status.equals("ok")){
                        OnCuentas.onListCuentas(null);
                    }else{
                        OnCuentas.OnError(response.body().msgError);
                    }
                }else{
                    OnCuentas.OnError("Error al agregar nueva cuenta bancaria");
                }
            }

            @Override
            public void onFailure(Call<CuentasItem> call, Throwable t) {
                OnCuentas.OnError("Error al agregar nueva cuenta bancaria");
            }
        });
    }

    /**
     * Removes account idCuenta and reports through the per-call listener, using the same two-level
     * status check as selecting.
     */
    public void setDeleteCuentaBancaria(String idCuenta, final OnEventCuentasBancarias onEvent){

        DeleteCuentasItem requestModel =new DeleteCuentasItem();
        requestModel.date = Utils.getCurretOnlyDate();
        requestModel.password = Utils.encriptData(globalsession.GetPassword(),context);
        requestModel.cuenta =idCuenta;
        // The reason field is sent blank, since this method takes no reason from the caller.
        requestModel.motivo ="";
        Call<CuentasItem> cuentasCall = WebServices.apiV4(globalsession.GetEmail(), Utils.encriptData(globalsession.GetPassword(),
                context), context).setEliminarCuenta(requestModel);

        cuentasCall.enqueue(new Callback<CuentasItem>() {
            @Override
            public void onResponse(Call<CuentasItem> call, Response<CuentasItem> response) {
                if (response.isSuccessful()){
                    if (response.body().status.equals("ok")){
                        // As with selection, only status is read from the body and the success
                        // text is fixed.
                        onEvent.onSucces("La tarjeta se elemino correctamente");
                    }else{
                        onEvent.OnErrorSelect(response.body().msgError);
                    }
                }else{
                    onEvent.OnErrorSelect("Error al eliminar cuenta bancaria");
                }
            }

            @Override
            public void onFailure(Call<CuentasItem> call, Throwable t) {
                onEvent.OnErrorSelect("Error al eliminar cuenta bancaria");
            }
        });
    }
}
