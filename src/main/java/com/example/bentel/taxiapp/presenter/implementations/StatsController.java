/*
 * Fetches a driver's statistics and account balance from the web service and hands them to an
 * onStats callback. Whenever the device is offline, a call fails or the server answers with an
 * error, the callback receives "?" placeholders instead of data. GetStats makes one call keyed by
 * the session id and also keeps the returned version string in version_app. getStadisticas builds
 * one dated request and enqueues two calls that authenticate with the session email and a hex
 * digest of the stored password. The balance result goes to onsetSaldoACtual and the statistics
 * result to onGetStadisticas, and because both calls are asynchronous, neither callback is
 * guaranteed to arrive first.
 */
package com.example.bentel.taxiapp.presenter.implementations;

import android.content.Context;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.background.library.ConnectionUtils;
import com.example.bentel.taxiapp.background.library.Globalsession;
import com.example.bentel.taxiapp.background.library.Utils;
import com.example.bentel.taxiapp.background.ws.WebServices;
import com.example.bentel.taxiapp.model.EstadoCuentaResponse;
import com.example.bentel.taxiapp.model.StatsDriver;
import com.example.bentel.taxiapp.model.UserEstadisticasModel;
import com.example.bentel.taxiapp.model.UserEstadisticasResponse;
import com.example.bentel.taxiapp.presenter.callback.onStats;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Passes the context to RealmPresenter and otherwise works only through Globalsession for
 * credentials and WebServices for the calls.
 */
public class StatsController extends RealmPresenter {

    Context context;
    onStats CallbackStats;
    public Globalsession globalsession;
    /**
     * Stays "" until a successful GetStats response overwrites it with the server's version field.
     */
    public String version_app = "";

    /**
     * The callback is kept for the presenter's lifetime, because every result path of both fetch
     * methods ends by calling it.
     */
    public StatsController(Context context, onStats CallbackStats) {
        super(context);
        this.context = context;
        globalsession = new Globalsession(context);
        this.CallbackStats = CallbackStats;
    }

    /**
     * Offline, non-success HTTP status and transport failure all report the string "?", so the
     * caller can treat "?" as "no stats available".
     */
    public void GetStats() {
        if (ConnectionUtils.isConnected(context)) {
            Call<StatsDriver> apiResponseCall = WebServices.apiV1(context).GetStats(globalsession.GetId());
            apiResponseCall.enqueue(new Callback<StatsDriver>() {
                @Override
                public void onResponse(Call<StatsDriver> call, Response<StatsDriver> response) {
                    if (response.isSuccessful()) {
                        StatsDriver apiResponse = response.body();
                        // The version is stored before the callback runs, so code inside
                        // onGetStats that reads version_app already sees the new value.
                        version_app = apiResponse.version;
                        CallbackStats.onGetStats(apiResponse.current_stat);
                    }else{
                        CallbackStats.onGetStats("?");
                    }
                }

                @Override
                public void onFailure(Call<StatsDriver> call, Throwable t) {
                    CallbackStats.onGetStats("?");
                }
            });
        } else {
            CallbackStats.onGetStats("?");
        }
    }


    /**
     * Both requests share one model carrying only today's date, so the balance and the statistics
     * refer to the same day.
     */
    public void getStadisticas() {
        try {
            UserEstadisticasModel userLoginModelRequest = new UserEstadisticasModel();
            userLoginModelRequest.date = Utils.getCurretOnlyDate();
            // The statistics call is only built here and is enqueued after the balance call. Its
            // password digest comes from this class's encriptData, while the balance call below
            // uses Utils.encriptData.
            Call<UserEstadisticasResponse> apiResponseCall = WebServices.apiV4(globalsession.GetEmail(), encriptData(globalsession.GetPassword()), context).GetStats(userLoginModelRequest);
            // The balance call is built and enqueued in a single expression.
            WebServices.apiV4(globalsession.GetEmail(), Utils.encriptData(globalsession.GetPassword(), context), context).getSaldo(userLoginModelRequest).enqueue(new Callback<EstadoCuentaResponse>() {
                @Override
                public void onResponse(Call<EstadoCuentaResponse> call, Response<EstadoCuentaResponse> response) {
                    if (response.isSuccessful()) {

                        String saldo = "?";

                        // A missing balance is shown as "?", so the label reads "Saldo actual: ?"
                        // in the same way as the error paths below.
                        if (response.body().saldo == null)
                            saldo = "?";
                        else
                            saldo = response.body().saldo;
                        CallbackStats.onsetSaldoACtual("Saldo actual: " + saldo);
                    } else {
                        CallbackStats.onsetSaldoACtual("Saldo actual: ?");
                    }
                }

                @Override
                public void onFailure(Call<EstadoCuentaResponse> call, Throwable t) {
                    CallbackStats.onsetSaldoACtual("Saldo actual: ?");
                }
            });

            apiResponseCall.enqueue(new Callback<UserEstadisticasResponse>() {
                @Override
                public void onResponse(Call<UserEstadisticasResponse> call, Response<UserEstadisticasResponse> response) {
                    if (response.isSuccessful()) {
                        UserEstadisticasResponse body = response.body();
                        // A successful status with no parsed body still produces a placeholder
                        // object, so the view receives an object rather than null.
                        if (body == null) {
                            UserEstadisticasResponse info = new UserEstadisticasResponse();
                            info.saldo = "?";
                            info.calificacion = "?";
                            info.saldo = "?";
                            info.totalEfectivo = "?";
                            info.totalTarjeta = "?";
                            info.viajes = "?";

                            CallbackStats.onGetStadisticas(info);
                        } else {

                            // Only a body whose status is exactly "ok" is passed through. Any
                            // other status is replaced by placeholders, so the view never shows
                            // data the server marked as failed.
                            if (body.status.equals("ok")) {
                                CallbackStats.onGetStadisticas(response.body());
                            } else {
                                UserEstadisticasResponse info = new UserEstadisticasResponse();
                                info.saldo = "?";
                                info.calificacion = "?";
                                info.saldo = "?";
                                info.totalEfectivo = "?";
                                info.totalTarjeta = "?";
                                info.viajes = "?";

                                CallbackStats.onGetStadisticas(info);
                            }
                        }
                    } else {
                        UserEstadisticasResponse info = new UserEstadisticasResponse();
                        info.saldo = "?";
                        info.calificacion = "?";
                        info.saldo = "?";
                        info.totalEfectivo = "?";
                        info.totalTarjeta = "?";
                        info.viajes = "?";

                        CallbackStats.onGetStadisticas(info);
                    }
                }

                @Override
                public void onFailure(Call<UserEstadisticasResponse> call, Throwable t) {
                    UserEstadisticasResponse info = new UserEstadisticasResponse();
                    info.saldo = "?";
                    info.calificacion = "?";
                    info.saldo = "?";
                    info.totalEfectivo = "?";
                    info.totalTarjeta = "?";
                    info.viajes = "?";

                    CallbackStats.onGetStadisticas(info);
                }
            });
        } catch (RuntimeException er) {
            UserEstadisticasResponse info = new UserEstadisticasResponse();
            info.saldo = "?";
            info.calificacion = "?";
            info.saldo = "?";
            info.totalEfectivo = "?";
            info.totalTarjeta = "?";
            info.viajes = "?";

            CallbackStats.onGetStadisticas(info);
        }
    }

    /**
     * Digests the password bytes in the platform default charset with the MessageDigest algorithm
     * named by the type_encrypt string resource, and returns lowercase hex. It returns "" if that
     * algorithm is not available.
     */
    private String encriptData(String password) {
        String encrypt = "";
        String typeEncrypt = context.getString(R.string.type_encrypt);

        try {
            MessageDigest md = MessageDigest.getInstance(typeEncrypt);
            md.update(password.getBytes());

            byte byteData[] = md.digest();

            //convert the byte to hex format
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < byteData.length; i++) {
                // Adding 0x100 forces three hex digits and substring(1) drops the first, giving
                // two digits per byte. For example, -1 becomes 255, then 511, then "1ff", then
                // "ff", and 5 becomes 261, then "105", then "05".
                sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
            }
            encrypt = sb.toString();

        } catch (NoSuchAlgorithmException e) {
        }
        return encrypt;
    }


}
