/*
 * Declares the Retrofit endpoints for the driver side of the ride backend, plus one directions
 * lookup. Each method returns an unexecuted Call; the caller runs it with execute or enqueue, and
 * the converter configured in WebServices serializes the body and parses the response. WebServices
 * builds two separate instances of this interface against different base URLs. getJson reaches the
 * directions service only through the instance built on the maps URL, and the other methods only
 * make sense on the backend instance. Every path starts with "/", so Retrofit resolves it against
 * the host root and drops any path in the base URL.
 */
package com.example.bentel.taxiapp.background.ws;

import com.example.bentel.taxiapp.model.AcceptModel;
import com.example.bentel.taxiapp.model.CancelTravelModel;
import com.example.bentel.taxiapp.model.DriverTracker;
import com.example.bentel.taxiapp.model.DriverTrackerResponse;
import com.example.bentel.taxiapp.model.History;
import com.example.bentel.taxiapp.model.LoginModel;
import com.example.bentel.taxiapp.model.ModelLogin;
import com.example.bentel.taxiapp.model.NewOfertaRequest;
import com.example.bentel.taxiapp.model.NewOfertaResponse;
import com.example.bentel.taxiapp.model.RechazarModel;
import com.example.bentel.taxiapp.model.StatsDriver;
import com.example.bentel.taxiapp.model.StatusBaseModel;
import com.example.bentel.taxiapp.model.StatusModel;
import com.example.bentel.taxiapp.model.StatusModelResponse;
import com.example.bentel.taxiapp.model.idMattiRequest;
import com.example.bentel.taxiapp.model.idMattiResponse;
import com.example.bentel.taxiapp.model.point_maps.DirectionResults;
import com.example.bentel.taxiapp.model.tracker.TrackerNewModel;
import com.example.bentel.taxiapp.presenter.implementations.TrackerPresenter;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiV1Definition {

    @POST("/driver/api/v1/signin/")
    Call<ModelLogin> Login(@Body LoginModel loginModel);

    /**
     * origin and destination go out as URL-encoded query parameters, and key is appended to the
     * URL too, so the key is part of any logged request line.
     */
    @GET("/maps/api/directions/json")
    Call<DirectionResults> getJson(@Query("origin") String origin, @Query("destination") String destination, @Query("key") String key);

    @POST("/driver/api/v1/traker/v3/")
    Call<DriverTrackerResponse> trackDriver(@Body TrackerNewModel trackerModel);


    /*---PARA OPERADOR----*/
    @POST("/driver/api/v1/operador/conectar/")
    Call<StatusModelResponse> setConectar(@Body StatusModel statusModel);

    @POST("/driver/api/v1/operador/desconectar/")
    Call<StatusModelResponse> setDesconectar(@Body StatusModel statusModel);

    @POST("/driver/api/v1/operador/aceptar/")
    Call<StatusModelResponse> setAceptar(@Body StatusModel statusModel);

    /**
     * Unlike its neighbours, this takes an AcceptModel as the body rather than a StatusModel.
     */
    @POST("/driver/api/v1/operador/iniciarv2/")
    Call<StatusModelResponse> setIniciar(@Body AcceptModel statusModel);

    /**
     * setFinalizar and setCancelar return the DriverTracker trip record rather than a
     * StatusModelResponse.
     */
    @POST("/driver/api/v1/operador/finalizarv2/")
    Call<DriverTracker> setFinalizar(@Body StatusModel statusModel);

    /**
     * rechazarTravel posts to this same path with a RechazarModel body, so the server sees one
     * endpoint and only the serialized body differs.
     */
    @POST("/driver/api/v1/operador/rechazar/")
    Call<StatusModelResponse> setRechazar(@Body StatusModel statusModel);

    @POST("/driver/api/v1/operador/cancelarv2/")
    Call<DriverTracker> setCancelar(@Body CancelTravelModel cancelModel);

    /**
     * getIdMatti and setIdMatti share this path, and the HTTP method (POST here, PUT below) is the
     * only thing that tells them apart.
     */
    @POST("/driver/api/v1/operador/mati/")
    Call<idMattiResponse> getIdMatti(@Body idMattiRequest idMatti);

    @PUT("/driver/api/v1/operador/mati/")
    Call<idMattiResponse> setIdMatti(@Body idMattiRequest idMatti);

    @POST("/driver/api/v1/operador/getestatussitio/")
    Call<StatusBaseModel> getStatusBase(@Body StatusBaseModel model);

    @POST("/driver/api/v1/operador/estatussitio/")
    Call<StatusBaseModel> setBase(@Body StatusBaseModel model);

    @POST("/driver/api/v1/operador/oferta/")
    Call<NewOfertaResponse> newTarifa(@Body NewOfertaRequest model);

    @POST("/driver/api/v1/operador/rechazar/")
    Call<DriverTrackerResponse> rechazarTravel(@Body RechazarModel model);

    /**
     * Retrofit omits a query parameter whose value is null, so a null driver sends the request
     * with no driver filter at all.
     */
    @GET("/driver/api/v1/history/")
    Call<History> GetHistory(@Query("driver") String driver);


    /**
     * The ID_REQUEST_RIDE placeholder is replaced by the URL-encoded id_request_ride argument. A
     * null argument makes Retrofit throw IllegalArgumentException when the call is created.
     */
    @PUT("/driver/api/v1/accept/ride/{ID_REQUEST_RIDE}/")
    Call<DriverTracker> CalificationClient(@Path("ID_REQUEST_RIDE") String id_request_ride, @Body TrackerPresenter.UpdateAcceptRide model);

    @POST("/driver/api/v1/accept/ride/")
    Call<DriverTrackerResponse> AccpetRide(@Body DriverTracker model);

    /**
     * UpdateCanceledRide and UpdateFinalRide PUT to the same resource; the cancel variant adds a
     * type query parameter and sends a different body class.
     */
    @PUT("/driver/api/v1/client/request/{ID_REQUEST_RIDE}/")
    Call<DriverTracker> UpdateCanceledRide(@Path("ID_REQUEST_RIDE") String id_request_ride, @Query("type") String status, @Body TrackerPresenter.CancelTravel model);

    @PUT("/driver/api/v1/client/request/{ID_REQUEST_RIDE}/")
    Call<DriverTracker> UpdateFinalRide(@Path("ID_REQUEST_RIDE") String id_request_ride, @Body TrackerPresenter.UdateTRavel model);

    @GET("/driver/api/v1/stats/")
    Call<StatsDriver> GetStats(@Query("driver") String driver);


}
