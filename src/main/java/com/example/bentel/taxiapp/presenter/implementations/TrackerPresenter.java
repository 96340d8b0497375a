/*
 * Turns a device Location into a position report with one point, sends it to the tracker through
 * the v1 service, and passes the reply to one OnTrackerResponse method chosen by its status. Two
 * flags, handOn and update, are fixed by which public entry the caller uses; they decide whether
 * the reply is delivered at all and which update value the listener sees. The ride-step methods
 * read the driver and operator ids from Globalsession and report through OnFinishTravel or
 * OnTrackerAcceptRide, while dispatch writes the ride id and the ride details back into the same
 * session. Route previews call the directions service with the maps key from the manifest and
 * decode the returned polyline locally.
 */
package com.example.bentel.taxiapp.presenter.implementations;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.background.library.Alerts;
import com.example.bentel.taxiapp.background.library.ConnectionUtils;
import com.example.bentel.taxiapp.background.library.Globalsession;
import com.example.bentel.taxiapp.background.library.Utils;
import com.example.bentel.taxiapp.background.ws.WebServices;
import com.example.bentel.taxiapp.model.AcceptModel;
import com.example.bentel.taxiapp.model.CancelTravelModel;
import com.example.bentel.taxiapp.model.DriverTracker;
import com.example.bentel.taxiapp.model.DriverTrackerResponse;
import com.example.bentel.taxiapp.model.NewOfertaRequest;
import com.example.bentel.taxiapp.model.NewOfertaResponse;
import com.example.bentel.taxiapp.model.RechazarModel;
import com.example.bentel.taxiapp.model.ResponseLlegada;
import com.example.bentel.taxiapp.model.StatusModel;
import com.example.bentel.taxiapp.model.StatusModelResponse;
import com.example.bentel.taxiapp.model.UserEstadisticasModel;
import com.example.bentel.taxiapp.model.point_maps.DirectionResults;
import com.example.bentel.taxiapp.model.tracker.TrackerArrayPositionModel;
import com.example.bentel.taxiapp.model.tracker.TrackerNewModel;
import com.example.bentel.taxiapp.presenter.callback.MapCallback;
import com.example.bentel.taxiapp.presenter.callback.OnFinishTravel;
import com.example.bentel.taxiapp.presenter.callback.OnTrackerAcceptRide;
import com.example.bentel.taxiapp.presenter.callback.OnTrackerResponse;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends the driver's position to the tracker and hands its answer to OnTrackerResponse by the ride
 * state it reports; also the ride steps (accept, reject, arrive, start, finish, cancel), the fare
 * offer and the route preview.
 */
public class TrackerPresenter extends RealmPresenter {

    /**
     * Listener for tracker answers. When it is null, both answers and errors are dropped without a
     * sign.
     */
    private OnTrackerResponse onTrackerResponse;
    /**
     * Session store. It supplies the driver and operator ids, the sign-in credentials and the last
     * position sent, and it receives the ride id and the ride details.
     */
    private Globalsession globalsession;

    public TrackerPresenter(Context context, OnTrackerResponse onTrackerResponse) {
        super(context);
        this.onTrackerResponse = onTrackerResponse;
        globalsession = new Globalsession(context);
    }

    /** Body of the client rating of a ride (PUT accept/ride). */
    public static class UpdateAcceptRide {
        public String calificacion;
    }

    /** Body of a cancel of the ride (PUT client/request). */
    public static class CancelTravel {
        public String status;
        public String msg;
    }

    /** Body of a status change of the ride (PUT client/request): RIDE_PROCESS or FINISHED. */
    public static class UdateTRavel {
        public String status;
    }

    public void setTrackerLocation(Location location) {
        // positionOf also saves the position in the session; the answer then reaches the listener
        // with update true.
        getRoute(positionOf(location));
    }

    /** Like setTrackerLocation, but the answer is handed on with update false. */
    public void setTrackerLocationFalse(Location location) {
        track(positionOf(location), true, false);
    }

    /** Sends the position; the answer is handed on with update true (the caller polls again). */
    public void getRoute(TrackerNewModel trackerNewModel) {
        track(trackerNewModel, true, true);
    }

    /** Sends the position; the answer is handed on with update false (the caller does not poll again). */
    public void getRouteNoCallback(TrackerNewModel trackerNewModel) {
        track(trackerNewModel, true, false);
    }

    /** Sends the last position after leaving a ride; the answer is not handed on. */
    public void getRouteOffline(TrackerNewModel trackerNewModel) {
        track(trackerNewModel, false, false);
    }

    /**
     * Builds a report holding a single [lat, lng, time] entry. The time is the device clock when
     * the report is sent, not the time of the fix. For example, a fix at 19.43, -99.13 gives
     * coordenadas [[19.43, -99.13, now]].
     */
    private TrackerNewModel positionOf(Location location) {
        // Saved as strings; setLLegada parses them back when it is given no Location.
        globalsession.SetVarSetLat(location.getLatitude() + "");
        globalsession.SetVarSetLong(location.getLongitude() + "");
        TrackerNewModel trackerNewModel = new TrackerNewModel();
        trackerNewModel.driverId = globalsession.GetId();
        trackerNewModel.operadorId = globalsession.GetIdChofer();
        trackerNewModel.arrayPosition = new TrackerArrayPositionModel();
        List<Double> coordenadas = new ArrayList<>();
        coordenadas.add(location.getLatitude());
        coordenadas.add(location.getLongitude());
        // Epoch millis are kept as a double; values of this size are far below 2^53, so they fit
        // exactly.
        coordenadas.add((double) System.currentTimeMillis());
        trackerNewModel.arrayPosition.coordenadas = Collections.singletonList(coordenadas);
        return trackerNewModel;
    }

    /**
     * With handOn false the report is sent and nothing is told to anyone, not even on failure.
     * update is only passed on to dispatch.
     */
    private void track(TrackerNewModel trackerNewModel, final boolean handOn, final boolean update) {
        // Offline, nothing is sent. With handOn the listener gets the disconnected error right
        // away, before track returns.
        if (!ConnectionUtils.isConnected(context)) {
            if (handOn) onTrackerError(context.getString(R.string.dialog_error_disconnected));
            return;
        }
        WebServices.apiV1(context).trackDriver(trackerNewModel).enqueue(new Callback<DriverTrackerResponse>() {
            @Override
            public void onResponse(Call<DriverTrackerResponse> call, Response<DriverTrackerResponse> response) {
                // Checked first, so a fire-and-forget send never reaches the listener, whatever
                // the server answered.
                if (!handOn) return;
                if (response.isSuccessful() && response.body() != null) {
                    dispatch(response.body(), update);
                } else {
                    // A non-2xx answer or an empty body is treated as a failed send.
                    onTrackerError("Error al enviar la ubicación");
                }
            }

            @Override
            public void onFailure(Call<DriverTrackerResponse> call, Throwable t) {
                if (handOn) onTrackerError("Error al enviar la ubicación");
            }
        });
    }

    private void onTrackerError(String message) {
        if (onTrackerResponse != null) onTrackerResponse.onError(message);
    }

    /**
     * Hands the tracker answer on by its status. A ride request, an accepted ride and a ride in
     * progress carry the ride id, which the ride steps send.
     */
    private void dispatch(DriverTrackerResponse response, boolean update) {
        if (onTrackerResponse == null) return;
        // A missing status becomes "" and falls to the default branch, the plain
        // onTrackerResponse.
        String status = response.status == null ? "" : response.status;
        switch (status) {
            case "DRIVER_GET_NOTIFIED":
                // The ride id is saved before the listener runs, so the listener already finds it
                // in the session.
                globalsession.SetIdRequestRide(response.id_request_ride);
                onTrackerResponse.onTrackerResponseClientRequest(response, update);
                break;
            case "IN_PROCESS":
                globalsession.SetIdRequestRide(response.id_request_ride);
                // IN_PROCESS is the only status that copies the ride details into the session.
                storeRide(response);
                onTrackerResponse.onTrackerResponseInProcess(response, update);
                break;
            case "RIDE_PROCESS":
                globalsession.SetIdRequestRide(response.id_request_ride);
                onTrackerResponse.onTrackerResponseRideProcess(response, update);
                break;
            case "CANCELED":
                onTrackerResponse.onTrackerResponseClientCancel(response, update);
                break;
            case "FREE":
                // With a non-empty customer list, the listener gets only
                // onTrackerResponseFreeCustomerNow. With a null or empty list it gets
                // onTrackerResponseFree, then onNoCustomer, in that order.
                if (response.customers != null && !response.customers.isEmpty()) {
                    onTrackerResponse.onTrackerResponseFreeCustomerNow(response, update);
                } else {
                    onTrackerResponse.onTrackerResponseFree(response, update);
                    onTrackerResponse.onNoCustomer();
                }
                break;
            case "CLOSE_SESSION":
                // No update flag travels with this status.
                onTrackerResponse.onCloseSession();
                break;
            default:
                onTrackerResponse.onTrackerResponse(response, update);
        }
    }

    /** Keeps the ride's details for the ride screen; a ride the client took from an offer comes with no request before it. */
    private void storeRide(DriverTrackerResponse response) {
        // Numbers and texts are stored through string concatenation, so a null value is stored as
        // the text "null".
        globalsession.SetFullName(response.fullname);
        globalsession.SetPriceTravel(response.offer_fee);
        globalsession.SetInitialLat(response.initial_lat + "");
        globalsession.SetInitialLong(response.initial_long + "");
        globalsession.SetFinalLat(response.destination_lat + "");
        globalsession.SetFianlLong(response.destination_long + "");
        globalsession.SetPhoneRide(response.telephone + "");
        globalsession.SetAdressFinal(response.client_destination + "");
        globalsession.SetAdressInitial(response.client_current_location + "");
    }

    /**
     * Base body for the ride steps: the driver and operator ids from the session. A caller that
     * needs msg sets it afterwards.
     */
    private StatusModel statusModel() {
        StatusModel statusModel = new StatusModel();
        statusModel.driverId = globalsession.GetId();
        statusModel.operadorId = globalsession.GetIdChofer();
        return statusModel;
    }

    /** The answer of a ride step: a DriverTracker whose result tells success. */
    private Callback<DriverTracker> trackerCallback(final OnFinishTravel onFinishTravel, final String error) {
        return new Callback<DriverTracker>() {
            @Override
            public void onResponse(Call<DriverTracker> call, Response<DriverTracker> response) {
                DriverTracker body = response.body();
                // Success needs all three conditions: a 2xx status, a body, and result true.
                // Otherwise the server's msg is preferred over the fixed error text.
                if (response.isSuccessful() && body != null && body.result) {
                    onFinishTravel.onRouteResponse(body);
                } else {
                    onFinishTravel.onError(body != null && body.msg != null ? body.msg : error);
                }
            }

            @Override
            public void onFailure(Call<DriverTracker> call, Throwable t) {
                // A transport failure always gets the fixed error text.
                onFinishTravel.onError(error);
            }
        };
    }

    /** The answer of a ride step given as {result, msg}. */
    private Callback<StatusModelResponse> statusCallback(final OnFinishTravel onFinishTravel, final String error) {
        // A success is turned into a new DriverTracker that holds only result and msg, so both
        // kinds of answer report through the same OnFinishTravel.
        return new Callback<StatusModelResponse>() {
            @Override
            public void onResponse(Call<StatusModelResponse> call, Response<StatusModelResponse> response) {
                StatusModelResponse body = response.body();
                if (response.isSuccessful() && body != null && body.result) {
                    DriverTracker tracker = new DriverTracker();
                    tracker.result = true;
                    tracker.msg = body.msg;
                    onFinishTravel.onRouteResponse(tracker);
                } else {
                    onFinishTravel.onError(body != null && body.msg != null ? body.msg : error);
                }
            }

            @Override
            public void onFailure(Call<StatusModelResponse> call, Throwable t) {
                onFinishTravel.onError(error);
            }
        };
    }

    public void RechazarViaje(OnFinishTravel onFinishTravel, String motivo) {
        StatusModel statusModel = statusModel();
        // The rejection reason travels as msg, next to the two ids.
        statusModel.msg = motivo;
        WebServices.apiV1(context).setRechazar(statusModel)
                .enqueue(statusCallback(onFinishTravel, "Error al rechazar el viaje, intenta nuevamente"));
    }

    /** Rejects a request whose pickup is out of range; the server needs no reason for it. */
    public void RechazarViajeDistance(final OnFinishTravel onFinishTravel, String motivo) {
        RechazarModel rechazarModel = new RechazarModel();
        rechazarModel.driverId = globalsession.GetId();
        rechazarModel.operadorId = globalsession.GetIdChofer();
        // Only the two ids are sent.
        WebServices.apiV1(context).rechazarTravel(rechazarModel).enqueue(new Callback<DriverTrackerResponse>() {
            @Override
            public void onResponse(Call<DriverTrackerResponse> call, Response<DriverTrackerResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Any 2xx answer with a body counts as success. The body is not passed on; the
                    // listener gets an empty DriverTracker.
                    onFinishTravel.onRouteResponse(new DriverTracker());
                } else {
                    onFinishTravel.onError("Error al rechazar el viaje, intenta nuevamente");
                }
            }

            @Override
            public void onFailure(Call<DriverTrackerResponse> call, Throwable t) {
                onFinishTravel.onError("Error al rechazar el viaje, intenta nuevamente");
            }
        });
    }

    public void AceptarViaje(final OnTrackerAcceptRide onTrackerAcceptRide) {
        WebServices.apiV1(context).setAceptar(statusModel()).enqueue(new Callback<StatusModelResponse>() {
            @Override
            public void onResponse(Call<StatusModelResponse> call, Response<StatusModelResponse> response) {
                StatusModelResponse body = response.body();
                if (response.isSuccessful() && body != null && body.result) {
                    // On success the listener gets an empty DriverTrackerResponse with update
                    // true; the server's answer itself is not forwarded.
                    onTrackerAcceptRide.onTrackerResponse(new DriverTrackerResponse(), true);
                } else {
                    // On refusal the listener gets the server's msg, or "" when there is none. A
                    // network failure also gives "".
                    onTrackerAcceptRide.onError(body != null && body.msg != null ? body.msg : "");
                }
            }

            @Override
            public void onFailure(Call<StatusModelResponse> call, Throwable t) {
                onTrackerAcceptRide.onError("");
            }
        });
    }

    /** Accepts the ride; without a body the driver of the session accepts it. */
    public void AcceptRide(final OnTrackerAcceptRide onTrackerAcceptRide, DriverTracker driverTracker) {
        if (driverTracker == null) {
            // A null body is replaced by one built from the session's driver and operator ids.
            driverTracker = new DriverTracker();
            driverTracker.driverId = globalsession.GetId();
            driverTracker.operadorId = globalsession.GetIdChofer();
        }
        WebServices.apiV1(context).AccpetRide(driverTracker).enqueue(new Callback<DriverTrackerResponse>() {
            @Override
            public void onResponse(Call<DriverTrackerResponse> call, Response<DriverTrackerResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Unlike AceptarViaje, this passes on the server's own body.
                    onTrackerAcceptRide.onTrackerResponse(response.body(), true);
                } else {
                    onTrackerAcceptRide.onError("Error al aceptar viaje, intenta nuevamente");
                }
            }

            @Override
            public void onFailure(Call<DriverTrackerResponse> call, Throwable t) {
                onTrackerAcceptRide.onError("Error al aceptar viaje, intenta nuevamente");
            }
        });
    }

    public void IniciarViaje(OnFinishTravel onFinishTravel) {
        AcceptModel acceptModel = new AcceptModel();
        // Start uses AcceptModel instead of StatusModel, with the same two ids.
        acceptModel.driverId = globalsession.GetId();
        acceptModel.operadorId = globalsession.GetIdChofer();
        WebServices.apiV1(context).setIniciar(acceptModel)
                .enqueue(statusCallback(onFinishTravel, "Error al iniciar el viaje"));
    }

    public void FinalizarViaje(OnFinishTravel onFinishTravel) {
        // Finish and cancel answer with a DriverTracker, so they use trackerCallback; reject and
        // start use statusCallback.
        WebServices.apiV1(context).setFinalizar(statusModel())
                .enqueue(trackerCallback(onFinishTravel, "Error al finalizar el viaje"));
    }

    public void CancelarViaje(String motivo, OnFinishTravel onFinishTravel) {
        CancelTravelModel cancelTravelModel = new CancelTravelModel();
        cancelTravelModel.driverId = globalsession.GetId();
        cancelTravelModel.operadorId = globalsession.GetIdChofer();
        cancelTravelModel.msg = motivo;
        WebServices.apiV1(context).setCancelar(cancelTravelModel)
                .enqueue(trackerCallback(onFinishTravel, "Error al cancelar el viaje"));
    }

    /** Moves the ride to status (RIDE_PROCESS when it starts, FINISHED when it ends). */
    public void FinishTravel(String idRequestRide, OnFinishTravel onFinishTravel, String status) {
        UdateTRavel udateTRavel = new UdateTRavel();
        udateTRavel.status = status;
        // The ride id goes in the request path; only status goes in the body.
        WebServices.apiV1(context).UpdateFinalRide(idRequestRide, udateTRavel)
                .enqueue(rideCallback(onFinishTravel));
    }

    public void CanceledTravel(String msg, String idRequestRide, OnFinishTravel onFinishTravel, String status) {
        CancelTravel cancelTravel = new CancelTravel();
        cancelTravel.status = status;
        cancelTravel.msg = msg;
        // status is sent twice: as a call argument and inside the body.
        WebServices.apiV1(context).UpdateCanceledRide(idRequestRide, status, cancelTravel)
                .enqueue(rideCallback(onFinishTravel));
    }

    /** The answer of a ride update: the ride itself. */
    private Callback<DriverTracker> rideCallback(final OnFinishTravel onFinishTravel) {
        return new Callback<DriverTracker>() {
            @Override
            public void onResponse(Call<DriverTracker> call, Response<DriverTracker> response) {
                // Any 2xx answer with a body succeeds here; result is not checked, unlike
                // trackerCallback.
                if (response.isSuccessful() && response.body() != null) {
                    onFinishTravel.onRouteResponse(response.body());
                } else {
                    onFinishTravel.onError("Error, intenta nuevamente");
                }
            }

            @Override
            public void onFailure(Call<DriverTracker> call, Throwable t) {
                onFinishTravel.onError("Error, intenta nuevamente");
            }
        };
    }

    /** Tells the client the driver is at the pickup, from location or else the last position sent. */
    public void setLLegada(Location location) {
        UserEstadisticasModel model = new UserEstadisticasModel();
        model.date = Utils.getCurretOnlyDate();
        try {
            // Without a location, the strings that positionOf saved are parsed. If none were
            // saved, or they do not parse, the exception is swallowed and the coordinates stay
            // unset.
            model.lat = location != null ? location.getLatitude() : Double.parseDouble(globalsession.GetVarSetLat());
            model.lon = location != null ? location.getLongitude() : Double.parseDouble(globalsession.GetVarSetLong());
        } catch (Exception ex) {
        }
        // This call uses the v4 service, built from the session email and the password passed
        // through Utils.encriptData, instead of the v1 service the other steps use.
        WebServices.apiV4(globalsession.GetEmail(), Utils.encriptData(globalsession.GetPassword(), context), context)
                .getNotificationLLegada(model).enqueue(new Callback<ResponseLlegada>() {
            @Override
            public void onResponse(Call<ResponseLlegada> call, Response<ResponseLlegada> response) {
                // Success means the body's status equals the app's status_ok string resource.
                if (response.isSuccessful() && response.body() != null
                        && context.getString(R.string.status_ok).equals(response.body().status)) {
                    Alerts.showToastMessage(context, "Se avisó al cliente de tu llegada");
                } else {
                    // The server's msgError text is preferred over the fixed message. The toasts
                    // go through Alerts, which posts them to the main thread.
                    Alerts.showToastMessage(context, response.body() != null && response.body().msgError != null
                            ? response.body().msgError : "Error al avisar tu llegada, intenta nuevamente");
                }
            }

            @Override
            public void onFailure(Call<ResponseLlegada> call, Throwable t) {
                Alerts.showToastMessage(context, "Error al avisar tu llegada, intenta nuevamente");
            }
        });
    }

    /** Offers fee for the request; tipo (1 the client's fee, 2 the fee shown) is not sent. */
    public void NewTarifaTravel(String fee, int tipo, String idRequestRide,
                                final View.OnClickListener onSucces, final View.OnClickListener onError) {
        NewOfertaRequest request = new NewOfertaRequest();
        request.id_core_requestride = idRequestRide;
        // The offer carries the ride id, the operator id from the session and the fee, sent
        // exactly as given.
        request.id_driver = globalsession.GetIdChofer();
        request.offer_fee = fee;
        WebServices.apiV1(context).newTarifa(request).enqueue(new Callback<NewOfertaResponse>() {
            @Override
            public void onResponse(Call<NewOfertaResponse> call, Response<NewOfertaResponse> response) {
                if (response.isSuccessful() && response.body() != null && response.body().result) {
                    // The click listeners serve as plain callbacks and are called with a null
                    // view.
                    onSucces.onClick(null);
                } else {
                    onError.onClick(null);
                }
            }

            @Override
            public void onFailure(Call<NewOfertaResponse> call, Throwable t) {
                onError.onClick(null);
            }
        });
    }

    /**
     * Route from origin to destination as a line: tramo 1 is the driver to the pickup, 2 the pickup
     * to the destination, drawn in another colour. No route gives null.
     */
    public void getPointerDrawable(String originLat, String originLng, String destinationLat, String destinationLng,
                                   final MapCallback mapCallback, final int tramo) {
        // Points are sent as "lat,lng" text, for example "19.43,-99.13". The key is null when the
        // manifest entry cannot be read.
        WebServices.apiV1Maps(context).getJson(originLat + "," + originLng, destinationLat + "," + destinationLng, mapsKey())
                .enqueue(new Callback<DirectionResults>() {
            @Override
            public void onResponse(Call<DirectionResults> call, Response<DirectionResults> response) {
                DirectionResults body = response.body();
                // Only the first route is used. A failed call, no body, no routes or no overview
                // polyline all give null.
                if (!response.isSuccessful() || body == null || body.routes == null || body.routes.isEmpty()
                        || body.routes.get(0).overview_polyline == null) {
                    mapCallback.onSuccesMap(null);
                    return;
                }
                // Tramo 1 is drawn in colorAccent and any other value in colorPrimary, with a line
                // width of 10.
                mapCallback.onSuccesMap(new PolylineOptions()
                        .addAll(decodePolyline(body.routes.get(0).overview_polyline.points))
                        .width(10)
                        .color(ContextCompat.getColor(context, tramo == 1 ? R.color.colorAccent : R.color.colorPrimary)));
            }

            @Override
            public void onFailure(Call<DirectionResults> call, Throwable t) {
                mapCallback.onSuccesMap(null);
            }
        });
    }

    /** The maps key the manifest gives the map. */
    private String mapsKey() {
        try {
            // Reads the manifest meta-data entry named com.google.android.geo.API_KEY. Any
            // failure, including missing meta-data, leads to the null below.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("com.google.android.geo.API_KEY");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Decodes an encoded polyline: each coordinate is the difference from the one before, in
     * 1e-5 degrees, zigzag-signed and written in 5-bit groups (low first, 0x20 = more follow)
     * offset by 63.
     */
    static List<LatLng> decodePolyline(String encoded) {
        // An empty string gives an empty list. For example, "A@" decodes to the single point
        // (0.00001, -0.00001).
        List<LatLng> points = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        // Each pass reads one point, latitude delta first and then longitude delta. A string that
        // ends in the middle of a point throws StringIndexOutOfBoundsException.
        while (index < encoded.length()) {
            int[] value = new int[2];
            for (int i = 0; i < 2; i++) {
                int result = 0;
                int shift = 0;
                int chunk;
                do {
                    // Subtracting 63 removes the printable offset. The low 5 bits are data, and
                    // bit 0x20 means another group follows. For example, "gE" gives 40 (8 plus
                    // continue) then 6, so result = 8 + (6 << 5) = 200.
                    chunk = encoded.charAt(index++) - 63;
                    result |= (chunk & 0x1f) << shift;
                    shift += 5;
                } while (chunk >= 0x20);
                // Zigzag sign: an odd result is negative. For example, 1 gives ~0 = -1, and 200
                // gives 100.
                value[i] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            // Running sums turn the deltas into absolute values in units of 1e-5 degrees.
            lat += value[0];
            lng += value[1];
            // Dividing by 1e5 gives degrees, so 100 becomes 0.001.
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }
}
