/*
 * Signs a driver in through the v1 Login endpoint and records the outcome in Globalsession. login
 * sends user, password, the stored token and the device IMEI; on an authenticated reply it writes
 * the typed credentials into the driver object, sets a travel status from driver.status, saves the
 * whole reply as JSON in two slots, then routes to vehicle assignment or success. loginLocal sends
 * the same request but stores nothing and notifies no one. setLoginFAcial fetches an idmati for
 * the backup email into idMatti, then signals its listener.
 */
package com.example.bentel.taxiapp.presenter.implementations;

import android.content.Context;
import android.view.View;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.background.library.ConnectionUtils;
import com.example.bentel.taxiapp.background.library.Globalsession;
import com.example.bentel.taxiapp.background.library.Ws;
import com.example.bentel.taxiapp.background.ws.WebServices;
import com.example.bentel.taxiapp.model.LoginModel;
import com.example.bentel.taxiapp.model.ModelLogin;
import com.example.bentel.taxiapp.model.idMattiRequest;
import com.example.bentel.taxiapp.model.idMattiResponse;
import com.example.bentel.taxiapp.presenter.callback.LoginCallback;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginPresenter extends RealmPresenter {

    public LoginPresenter(Context context, LoginCallback loginCallback) {
        super(context);
        this.loginCallback = loginCallback;
        globalsession = new Globalsession(context);
    }

    /**
     * Receives the login outcome; set once in the constructor.
     */
    private LoginCallback loginCallback;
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
     * Filled by setLoginFAcial before its listener fires; stays empty when the lookup fails or
     * gets a non-2xx reply.
     */
    public String idMatti = "";

    /**
     * Parameters are final so the anonymous callback can copy them into the stored driver data.
     */
    public void login(final String user,final String password) {
        if (ConnectionUtils.isConnected(context)) {
            LoginModel login = new LoginModel(user, password, globalsession.GetToken(), Ws.getImei(context));
            Call<ModelLogin> modelLoginCall = WebServices.apiV1(context).Login(login);
            modelLoginCall.enqueue(new Callback<ModelLogin>() {
                @Override
                public void onResponse(Call<ModelLogin> call, Response<ModelLogin> response) {
                    // The cache is cleared in each callback as well as at the end of this method;
                    // that trailing clear runs right after enqueue, before any reply arrives.
                    WebServices.deleteCache(context);
                    if (response.isSuccessful()) {
                        ModelLogin modelLogin = response.body();
                        if (modelLogin != null) {
                            if (modelLogin.auth) {
                                // The typed credentials replace the ones in the reply's driver
                                // object, so the JSON saved below carries what the user entered.
                                modelLogin.driver.email = user;
                                modelLogin.driver.password = password;
                                // driver.status true stores the ride_process string; false stores
                                // an empty string, overwriting any earlier travel status.
                                if (modelLogin.driver.status) {
                                    globalsession.SetStatusTravelkill(context.getString(R.string.ride_process));
                                } else {
                                    globalsession.SetStatusTravelkill("");
                                }
                                Gson gson = new Gson();
                                String valor = gson.toJson(modelLogin);
                                // The same JSON is written to both the main and backup login
                                // slots.
                                globalsession.SetDataLogin(valor);
                                globalsession.SetDataLoginRespaldo(valor);
                                // Any response other than 200 means the driver still needs a vehicle assigned
                                if (!modelLogin.driver.response.equals(context.getString(R.string.status_200))) {
                                    loginCallback.onAsignarVehiculo();
                                } else {
                                    loginCallback.onLoginSucces();
                                }
                            } else {
                                // auth false, a null body and a non-2xx reply all show the same
                                // session error; only the offline path uses the disconnected
                                // message.
                                loginCallback.onLoginError(context.getString(R.string.dialog_error_login_session));
                            }
                        } else {
                            loginCallback.onLoginError(context.getString(R.string.dialog_error_login_session));
                        }
                    } else {
                        loginCallback.onLoginError(context.getString(R.string.dialog_error_login_session));
                    }
                }

                @Override
                public void onFailure(Call<ModelLogin> call, Throwable t) {
                    WebServices.deleteCache(context);
                    loginCallback.onLoginError(context.getString(R.string.dialog_error_login_session));
                }
            });
        } else{
            loginCallback.onLoginError(context.getString(R.string.dialog_error_disconnected));
        }
        // DELETING CACHE FILES
        WebServices.deleteCache(context);
    }

    /**
     * Sends the same login request as login, but the reply is not stored and no callback fires;
     * offline it only clears the cache.
     */
    public void loginLocal(String user,String password) {
        if (ConnectionUtils.isConnected(context)) {
            LoginModel login = new LoginModel(
                    user,
                    password,
                    globalsession.GetToken(),
                    Ws.getImei(context));
            Call<ModelLogin> modelLoginCall = WebServices.apiV1(context).Login(login);
            modelLoginCall.enqueue(new Callback<ModelLogin>() {
                @Override
                public void onResponse(Call<ModelLogin> call, Response<ModelLogin> response) {
                    WebServices.deleteCache(context);
                    response.isSuccessful();
                }

                @Override
                public void onFailure(Call<ModelLogin> call, Throwable t) {
                    WebServices.deleteCache(context);
                }
            });
        }

        // DELETING CACHE FILES
        WebServices.deleteCache(context);
    }

    public void clearCache() {
    }

    /**
     * Looks up the idmati for the backup email, sending idmati blank. A successful reply stores
     * its idmati in idMatti before the listener fires; a non-2xx reply or a network failure fires
     * the listener with idMatti unchanged. The listener always receives null as its View argument.
     */
    public void setLoginFAcial(final View.OnClickListener onClickSession){
        idMattiRequest request = new idMattiRequest();
        request.email =getGlobalsession().GetEmailRespaldo();
        request.idmati = "";

       Call<idMattiResponse> requestId = WebServices.apiV1(context).getIdMatti(request);
       requestId.enqueue(new Callback<idMattiResponse>() {
           @Override
           public void onResponse(Call<idMattiResponse> call, Response<idMattiResponse> response) {
               if (response.isSuccessful()){
                   try {
                       idMatti =response.body().idmati;
                       onClickSession.onClick(null);

                   }catch (Exception e){
                   }
               }else{
                   onClickSession.onClick(null);
               }
           }

           @Override
           public void onFailure(Call<idMattiResponse> call, Throwable t) {
               onClickSession.onClick(null);
           }
       });
    }
}
