/*
 * Declares the Retrofit endpoints under /driver/seguro/ for account statements, bank accounts,
 * payment references, balance, trip details, statistics, alerts, notices and vehicle assignment.
 * Every method is a POST with a JSON body, including those named get, so even read-only lookups
 * send their parameters in the body rather than the URL. WebServices.apiV4 obtains one cached
 * implementation from ServiceGenerator.createService together with a username, password and
 * context. Many methods share the same request types, so the path alone selects the operation.
 */
package com.example.bentel.taxiapp.background.ws;

import com.example.bentel.taxiapp.model.AsignarVehiculo;
import com.example.bentel.taxiapp.model.CuentasItem;
import com.example.bentel.taxiapp.model.DeleteCuentasItem;
import com.example.bentel.taxiapp.model.DetailTravelRequest;
import com.example.bentel.taxiapp.model.DetailTravelResponse;
import com.example.bentel.taxiapp.model.EstadoCuentaRequest;
import com.example.bentel.taxiapp.model.EstadoCuentaResponse;
import com.example.bentel.taxiapp.model.MessagesModel;
import com.example.bentel.taxiapp.model.NewCuentaBancaria;
import com.example.bentel.taxiapp.model.PhoneItem;
import com.example.bentel.taxiapp.model.ResponseAsignacion;
import com.example.bentel.taxiapp.model.ResponseLlegada;
import com.example.bentel.taxiapp.model.SelectCuentasItem;
import com.example.bentel.taxiapp.model.UserEstadisticasModel;
import com.example.bentel.taxiapp.model.UserEstadisticasResponse;
import com.example.bentel.taxiapp.model.Vehiculos;
import com.example.bentel.taxiapp.model.referenciaPagoModel;
import com.example.bentel.taxiapp.model.referenciaResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiV4Definition {

    /**
     * getEstadoCuenta, getEstadoCuentaL7 and getEstadoCuentaM12 take the same request and return
     * the same response type; they differ only in path.
     */
    @POST("/driver/seguro/statementAccount/")
    Call<EstadoCuentaResponse> getEstadoCuenta(@Body EstadoCuentaRequest model);

    @POST("/driver/seguro/getL7/")
    Call<EstadoCuentaResponse> getEstadoCuentaL7(@Body EstadoCuentaRequest model);

    @POST("/driver/seguro/getM12/")
    Call<EstadoCuentaResponse> getEstadoCuentaM12(@Body EstadoCuentaRequest model);

    /**
     * Support phones are requested with a DetailTravelRequest body, the same type used for trip
     * details and the account list.
     */
    @POST("/driver/seguro/getSoporte/")
    Call<PhoneItem> getPhones(@Body DetailTravelRequest model);

    /**
     * The list, activate, delete and add account calls all return CuentasItem, each with its own
     * request type.
     */
    @POST("/driver/seguro/listaCuentas/")
    Call<CuentasItem> getCuentasBancarias(@Body DetailTravelRequest model);

    @POST("/driver/seguro/activarCuenta/")
    Call<CuentasItem> setSelectCuenta(@Body SelectCuentasItem model);

    @POST("/driver/seguro/eliminarCuenta/")
    Call<CuentasItem> setEliminarCuenta(@Body DeleteCuentasItem model);

    @POST("/driver/seguro/agregarCuenta/")
    Call<CuentasItem> newCuentaBancaria(@Body NewCuentaBancaria model);

    @POST("/driver/seguro/abonarSaldo/")
    Call<referenciaResponse> getReferencia(@Body referenciaPagoModel model);

    /**
     * The balance comes back as an EstadoCuentaResponse, the same type as the statements above.
     */
    @POST("/driver/seguro/saldo/")
    Call<EstadoCuentaResponse> getSaldo(@Body UserEstadisticasModel model);

    @POST("/driver/seguro/detalleViajeServicio/")
    Call<DetailTravelResponse> getDetailTravel(@Body DetailTravelRequest model);

    /**
     * This is separate from ApiV1Definition.GetStats: it sends a body instead of a query parameter
     * and returns UserEstadisticasResponse.
     */
    @POST("/driver/seguro/estadisticas/")
    Call<UserEstadisticasResponse> GetStats(@Body UserEstadisticasModel model);

    /**
     * getBotonPanico and setPosition both send UserEstadisticasModel and parse the reply as
     * Vehiculos, the same type GetVehiculosDisponibles returns.
     */
    @POST("/driver/seguro/sendAlert/")
    Call<Vehiculos> getBotonPanico(@Body UserEstadisticasModel model);

    @POST("/driver/seguro/sendAlertLatLon/")
    Call<Vehiculos> setPosition(@Body UserEstadisticasModel model);

    @POST("/driver/seguro/getComunicados/")
    Call<MessagesModel> GetMessages(@Body UserEstadisticasModel model);

    @POST("/driver/seguro/vehiculos/")
    Call<Vehiculos> GetVehiculosDisponibles(@Body UserEstadisticasModel model);

    /**
     * Assignment is the only call here whose body is an AsignarVehiculo.
     */
    @POST("/driver/seguro/asignar/")
    Call<ResponseAsignacion> setAsignarVehiculo(@Body AsignarVehiculo model);

    @POST("/driver/seguro/esperando/")
    Call<ResponseLlegada> getNotificationLLegada(@Body UserEstadisticasModel model);
}
