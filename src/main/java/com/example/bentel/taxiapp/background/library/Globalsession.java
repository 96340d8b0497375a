/*
 * Keeps the driver app's login, trip and notification settings across restarts in two
 * SharedPreferences files: one for login, trip and screen state, and one for notification settings
 * and the push token. Each setter gets a fresh editor, writes one key and commits it, and each
 * getter returns a fixed default when the key is missing. Driver fields are not stored on their
 * own; they are re-parsed with Gson from the saved login JSON on every call. CloseSession copies
 * that JSON to a backup key before clearing it, so the backup getters keep answering after logout.
 */
package com.example.bentel.taxiapp.background.library;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.bentel.taxiapp.model.ModelLogin;
import com.google.gson.Gson;

public class Globalsession {
    /**
     * Name of the main preferences file; notification settings and the token go to the separate
     * file named by MySessionNotification, so clearing login data here never touches them.
     */
    private static final String MySession = "Partners";
    private SharedPreferences VarSession;
    private static final String VarToken = "Token";
    private static final String VarDataLogin = "DataLogin";
    private static final String VarDataLoginRespaldo = "DataLoginRespaldo";
    private static final String VarPrivay = "VarPrivay";
    private static final String varStatusTracker = "VarStatusTracker";
    private static final String VarAddressInitial = "VarAddressInitial";
    private static final String VarAddressFinal = "VarAddressFinal";
    private static final String VarReferencias = "referecnias";
    private static final String VarPhoneRide = "phone_ride";
    private static final String VarDetectScreen = "DetectScreen";
    private static final String VarfullName = "FullName";
    private static final String VarpriceTravel = "PriceTravel";
    private static final String Varpayment = "Payment";
    private static final String VarfullNames = "FullNames";
    private static final String VarInitialLat = "InitialLat";
    private static final String VarInitialLong = "InitialLong";
    private static final String VarFinalLong = "FianlLat";
    private static final String VarFinalLat = "FinalLat";
    private static final String VarIdRequestRide = "id_request_ride";
    private static final String VarIdRequestRideInt = "id_request_ride_int";
    private static final String VarfStartTravel = "StartTravel";
    private static final String VarAcceptTravel = "AcceptTravel";
    private static final String VarRIDE_DETAILS = "RIDE_DETAILS";
    private static final String VarIdLo = "VarIdLo";
    private static final String VarStatusTravelKill = "StatusTravelKill";
    private static final String VarSetLat = "VarSetLat";
    private static final String VarSetLong = "VarSetLong";
    private static final String VarNameVehicle = "nameVehicle";

    private static final String VarEndService="endSerive_";

    ///SESIONES DE LAS NOTIFICACIONES
    private static final String VarPemissionVibrate = "PermissionVibrate";
    private static final String VarPemissionLight = "PermissionLight";
    private static final String VarPemissionLightMinus = "PermissionLightMinus";
    private static final String VarPemissionLightMax = "PermissionLightMax";
    private static final String VarPemissionSound = "PermissionSound";
    /**
     * Second preferences file, read and written only through VarSessionNotification and
     * EditorSesionNotification.
     */
    private static final String MySessionNotification ="PartnersNotification";
    private static final String VarNotificactionPush = "NotificationPush" ;
    /**
     * Shared editor fields that every setter overwrites with a new editor before writing, so they
     * carry no state from one call to the next.
     */
    SharedPreferences.Editor EditorSesion, EditorSesionNotification;
    private SharedPreferences VarSessionNotification;
    public Context context;
    public String version_android = "1.17";

    /**
     * Opens both preference files in private mode once; every getter and setter then works on
     * these two handles, so the context must stay valid for this object's lifetime.
     */
    public Globalsession(Context context) {
        this.context = context;
        VarSession = context.getSharedPreferences(MySession, Context.MODE_PRIVATE);
        VarSessionNotification = context.getSharedPreferences(MySessionNotification,Context.MODE_PRIVATE);

    }

    public void SetPrivacy(boolean status) {
        // Pattern used by every setter: edit, put one value, commit. commit writes synchronously
        // on the calling thread, and its boolean result is ignored here and in all the other
        // setters.
        EditorSesion = VarSession.edit();
        EditorSesion.putBoolean(VarPrivay, status);
        EditorSesion.commit();
    }

    public boolean GetPrivacy() {
        // False until SetPrivacy has been called.
        return VarSession.getBoolean(VarPrivay, false);
    }

    /**
     * Utils' flash loop re-reads this value on each pass and stops blinking once it is 0;
     * CloseSession also writes 0 here.
     */
    public void SetDetectScreen(int Detect_screen) {
        EditorSesion = VarSession.edit();
        EditorSesion.putInt(VarDetectScreen, Detect_screen);
        EditorSesion.commit();
    }

    public int GetDetectScreen() {
        // A missing key reads as 0, so a flash thread started before any SetDetectScreen call
        // stops on its first check.
        return VarSession.getInt(VarDetectScreen, 0);
    }


    public void SetPermissionVibrate(boolean vibrate) {
        // Notification settings are written to the notification file, not the main one.
        EditorSesionNotification = VarSessionNotification.edit();
        EditorSesionNotification.putBoolean(VarPemissionVibrate, vibrate);
        EditorSesionNotification.commit();
    }

    public boolean GetPermissionVibrate( ) {
        // Vibration counts as enabled until it is turned off.
        return VarSessionNotification.getBoolean(VarPemissionVibrate, true);
    }

    public void SetPermissionLight(boolean all) {
        EditorSesionNotification = VarSessionNotification.edit();
        EditorSesionNotification.putBoolean(VarPemissionLight, all);
        EditorSesionNotification.commit();
    }

    public boolean GetPermissionLight( ) {
        // Unlike vibrate and sound, light defaults to off.
        return VarSessionNotification.getBoolean(VarPemissionLight, false);
    }


    public void SetPermissionSound(boolean S) {
        EditorSesionNotification = VarSessionNotification.edit();
        EditorSesionNotification.putBoolean(VarPemissionSound, S);
        EditorSesionNotification.commit();
    }

    public boolean GetPermissionSound( ) {
        // Sound counts as enabled until it is turned off.
        return VarSessionNotification.getBoolean(VarPemissionSound, true);
    }

    public void SetPermissionLightMinus(int S) {
        EditorSesionNotification = VarSessionNotification.edit();
        EditorSesionNotification.putInt(VarPemissionLightMinus, S);
        EditorSesionNotification.commit();
    }

    public int GetPermissionLightMinus( ) {
        // Start hour of the flash window, default 18. Utils.detect_hour_and_flash compares it with
        // GetPermissionLightMax: with the defaults 18 > 6, so the window wraps past midnight and
        // blinks when hour > 18 or hour < 6, meaning hours 19–23 and 0–5.
        return VarSessionNotification.getInt(VarPemissionLightMinus, 18);
    }

   public void SetPermissionLightMax(int S) {
        EditorSesionNotification = VarSessionNotification.edit();
        EditorSesionNotification.putInt(VarPemissionLightMax, S);
        EditorSesionNotification.commit();
    }

    public int GetPermissionLightMax( ) {
        // End hour of the flash window, default 6. When it is not below the start hour, the window
        // is the inclusive range start..end instead.
        return VarSessionNotification.getInt(VarPemissionLightMax, 6);
    }

   public void SetToken(String id) {
        // The token is kept in the notification file, so CloseSession, which only blanks login
        // data in the main file, leaves it in place.
        EditorSesionNotification = VarSessionNotification.edit();
        EditorSesionNotification.putString(VarToken, id);
        EditorSesionNotification.commit();
    }

    public String GetToken( ) {
        return VarSessionNotification.getString(VarToken, "");
    }

    /////DATA USER//
    public void SetAdressInitial(String Direction) {
        EditorSesion = VarSession.edit();
        EditorSesion.putString(VarAddressInitial, Direction);
        EditorSesion.commit();
    }

    public void SetAdressFinal(String Direction) {
        EditorSesion = VarSession.edit();
        EditorSesion.putString(VarAddressFinal, Direction);
        EditorSesion.commit();
    }

    public String GetAdressInitial() {
        // Empty until SetAdressInitial has stored an address.
        return VarSession.getString(VarAddressInitial, "");
    }

    public String GetAdressFinal() {
        return VarSession.getString(VarAddressFinal, "");
    }

    public String GetReferencias() {
        return VarSession.getString(VarReferencias, "");
    }

    public void setReferencias(String referencias) {
        EditorSesion = VarSession.edit();
        EditorSesion.putString(VarReferencias, referencias);
        EditorSesion.commit();
    }

    public void SetStatusTravelkill(String status) {
        EditorSesion = VarSession.edit();
        EditorSesion.putString(VarStatusTravelKill, status);
        EditorSesion.commit();
    }

    public String GetStatusTravelkill() {
        return VarSession.getString(VarStatusTravelKill, "");
    }

    public String GetEmail() {
        // Gson returns null for the empty default, so with nothing stored, reading
        // Objectmodel.driver throws the NullPointerException that this catch turns into "".
        try {
            String stringDataUserJSOn = VarSession.getString(VarDataLogin, "");
            ModelLogin Objectmodel = new Gson().fromJson(stringDataUserJSOn, ModelLogin.class);
            String email = Objectmodel.driver.email;
            return email;
        } catch (NullPointerException e) {
            return "";
        }
    }

    public String GetEmailRespaldo() {
        // Reads the backup copy that CloseSession writes, so it can still return the email after
        // the main login has been cleared.
        try {
            String stringDataUserJSOn = VarSession.getString(VarDataLoginRespaldo, "");
            ModelLogin Objectmodel = new Gson().fromJson(stringDataUserJSOn, ModelLogin.class);
            String email = Objectmodel.driver.email;
            return email;
        } catch (NullPointerException e) {
            return "";
        }
    }

    public String GetPasswordRespaldo() {
        // Same parse as GetEmailRespaldo, taking the password field from the backup login JSON.
        try {
            String stringDataUserJSOn = VarSession.getString(VarDataLoginRespaldo, "");
            ModelLogin Objectmodel = new Gson().fromJson(stringDataUserJSOn, ModelLogin.class);
            String password = Objectmodel.driver.password;
            return password;
        } catch (NullPointerException e) {
            return "";
        }
    }

    public String GetCellPhonePartner() {
        // Has no try: when no login is stored, the parse yields null and the field access throws,
        // so callers should only use it while Loggin() is true.
        String stringDataUserJSOn = VarSession.getString(VarDataLogin, "");
        ModelLogin Objectmodel = new Gson().fromJson(stringDataUserJSOn, ModelLogin.class);
        String phone = Objectmodel.driver.telephone_number;
        return phone;
    }

    public String GetImageProfile() {
        // Like GetCellPhonePartner, this throws instead of returning "" when no login JSON is
        // stored.
        String stringDataUserJSOn = VarSession.getString(VarDataLogin, "");
        ModelLogin Objectmodel = new Gson().fromJson(stringDataUserJSOn, ModelLogin.class);
        String Id = Objectmodel.driver.image;
        return Id;
    }

    public String GetName() {
        // Catches every Exception, so a stored value that fails to parse also gives "", as does a
        // missing driver.
        try {
            String stringDataUserJSOn = VarSession.getString(VarDataLogin, "");
            ModelLogin Objectmodel = new Gson().fromJson(stringDataUserJSOn, ModelLogin.class);
            String name = Objectmodel.driver.fullname;
            return name;
        } catch (Exception e) {
            return "";
        }
    }

    public String GetId() {
        try {
            String stringDataUserJSOn = VarSession.getString(VarDataLogin, "");
            ModelLogin Objectmodel = new Gson().fromJson(stringDataUserJSOn, ModelLogin.class);
            String Id = Objectmodel.driver.id;
            return Id;
        } catch (Exception e) {
            return "";
        }
    }

    public String GetPassword() {
        try {
            String stringDataUserJSOn = VarSession.getString(VarDataLogin, "");
            ModelLogin Objectmodel = new Gson().fromJson(stringDataUserJSOn, ModelLogin.class);
            String name = Objectmodel.driver.password;
            return name;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reads driver.id_driver, a separate field from the driver.id that GetId returns.
     */
    public String GetIdChofer() {
        try {
            String stringDataUserJSOn = VarSession.getString(VarDataLogin, "");
            ModelLogin Objectmodel = new Gson().fromJson(stringDataUserJSOn, ModelLogin.class);
            String Idchofer = Objectmodel.driver.id_driver;
            return Idchofer;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Stores the string as given, without parsing it; Loggin and the driver getters decide later
     * whether it is usable.
     */
    public void SetDataLogin(String DataLogin) {
        EditorSesion = VarSession.edit();
        EditorSesion.putString(VarDataLogin, DataLogin);
        EditorSesion.commit();
    }

    public String GetDataLoginRespaldo() {
        return VarSession.getString(VarDataLoginRespaldo, "");
    }

    /**
     * Normally written by CloseSession with the login JSON it is about to clear.
     */
    public void SetDataLoginRespaldo(String DataLogin) {
        EditorSesion = VarSession.edit();
        EditorSesion.putString(VarDataLoginRespaldo, DataLogin);
        EditorSesion.commit();
    }

    public String GetDataLogin() {
        return VarSession.getString(VarDataLogin, "");
    }

    public void SetFullName(String FullName) {
        EditorSesion = VarSession.edit();
        EditorSesion.putString(VarfullName, FullName);
        EditorSesion.commit();
    }

    public String GetFullName() {
        return VarSession.getString(VarfullName, "");
    }

    public void SetPriceTravel(String PriceTravel) {
        EditorSesion = VarSession.edit();
        EditorSesion.putString(VarpriceTravel, PriceTravel);
        EditorSesion.commit();
    }

    public String GetPriceTravel() {
        return VarSession.getString(VarpriceTravel, "");
    }

    public void SetPayment(String PriceTravel) {
        EditorSesion = VarSession.edit();
        EditorSesion.putString(Varpayment, PriceTravel);
        EditorSesion.commit();
    }

    public String GetPayment() {
        return VarSession.getString(Varpayment, "");
    }

    public void SetFullNames(String FullName) {
        EditorSesion = VarSession.edit();
        EditorSesion.putString(VarfullNames, FullName);
        EditorSesion.commit();
    }

    public String GetFullNames() {
        return VarSession.getString(VarfullNames, "");
    }

    public void SetInitialLat(String InitialLat) {
        EditorSesion = VarSession.edit();
        EditorSesion.putString(VarInitialLat, InitialLat);
        EditorSesion.commit();
    }

    public String GetInitialLat() {
        return VarSession.getString(VarInitialLat, "");
    }

    public void SetInitialLong(String InitialLong) {
        EditorSesion = VarSession.edit();
        EditorSesion.putString(VarInitialLong, InitialLong);
        EditorSesion.commit();
    }

    public String GetInitialLong() {
        return VarSession.getString(VarInitialLong, "");
    }

    public void SetFianlLong(String InitialLong) {
        EditorSesion = VarSession.edit();
        EditorSesion.putString(VarFinalLong, InitialLong);
        EditorSesion.commit();
    }

    public String GetFianlLong() {
        return VarSession.getString(VarFinalLong, "");
    }

    public void SetFinalLat(String FinalLat) {
        EditorSesion = VarSession.edit();
        EditorSesion.putString(VarFinalLat, FinalLat);
        EditorSesion.commit();
    }

    public String GetFianlLat() {
        return VarSession.getString(VarFinalLat, "");
    }

    public void SetIdRequestRide(String IdRequestRide) {
        EditorSesion = VarSession.edit();
        EditorSesion.putString(VarIdRequestRide, IdRequestRide);
        EditorSesion.commit();
    }

    public String GetIdRequestRide() {
        return VarSession.getString(VarIdRequestRide, "");
    }

    public void SetIdRequestRideInt(String IdRequestRide) {
        EditorSesion = VarSession.edit();
        EditorSesion.putString(VarIdRequestRideInt, IdRequestRide);
        EditorSesion.commit();
    }

    public String GetIdRequestRideInt() {
        return VarSession.getString(VarIdRequestRideInt, "");
    }

    public void SetPhoneRide(String IdRequestRide) {
        EditorSesion = VarSession.edit();
        EditorSesion.putString(VarPhoneRide, IdRequestRide);
        EditorSesion.commit();
    }

    public String GetPhoneRide() {
        return VarSession.getString(VarPhoneRide, "");
    }

    public void SetStartTravel(boolean status_travel) {
        EditorSesion = VarSession.edit();
        EditorSesion.putBoolean(VarfStartTravel, status_travel);
        EditorSesion.commit();
    }

    public boolean GetStartTravel() {
        // Reads true until SetStartTravel has stored a value.
        return VarSession.getBoolean(VarfStartTravel, true);
    }

    public void SetAcceptTravel(boolean statusTravel) {
        EditorSesion = VarSession.edit();
        EditorSesion.putBoolean(VarAcceptTravel, statusTravel);
        EditorSesion.commit();
    }

    public boolean GetAcceptTravel() {
        // Also defaults to true when nothing has been stored.
        return VarSession.getBoolean(VarAcceptTravel, true);
    }

    public void SetVarRIDE_DETAILS(String IdRequestRide) {
        EditorSesion = VarSession.edit();
        EditorSesion.putString(VarRIDE_DETAILS, IdRequestRide);
        EditorSesion.commit();
    }

    public String GetVarRIDE_DETAILS() {
        // Defaults to the string "0", not an empty string, unlike the other string getters.
        return VarSession.getString(VarRIDE_DETAILS, "0");
    }

    /**
     * Decides login state only from the stored login JSON, without any server check; CloseSession
     * makes it return false by blanking that key.
     */
    public boolean Loggin() {
        String stringDataUserJSOn = VarSession.getString(VarDataLogin, "");
        // An empty value skips parsing and returns false right away.
        if (stringDataUserJSOn == null || stringDataUserJSOn.length() == 0) {
            return false;
        } else {
            try {
                // Logged in only if the stored login parses and has a driver
                String stringDataUserJSOninit = VarSession.getString(VarDataLogin, "");
                ModelLogin Objectmodel = new Gson().fromJson(stringDataUserJSOninit, ModelLogin.class);
                // The id is read only to force the dereference of driver, so a null model or null
                // driver throws and is caught below.
                String id = Objectmodel.driver.id;
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Order matters: the backup copy and the saved id both read DataLogin, so they must run before
     * the key is blanked. Setting DetectScreen to 0 also stops any running flash loop in Utils.
     */
    public void CloseSession() {
        SetDataLoginRespaldo( GetDataLogin());
        SetDetectScreen(0);
        // GetId still sees the old login here and returns "" if it cannot be parsed.
        SetidLo(GetId());
        EditorSesion = VarSession.edit();
        // Only the login key is blanked; trip, address and ride keys keep their values after
        // logout.
        EditorSesion.putString(VarDataLogin, "");
        EditorSesion.commit();
    }

    public void SetidLo(String idLo) {
        EditorSesion = VarSession.edit();
        EditorSesion.putString(VarIdLo, idLo);
        EditorSesion.commit();
    }

    public String GetidLo() {
        // Holds the driver id from the last CloseSession.
        return VarSession.getString(VarIdLo, "");
    }

    public void SetVarSetLat(String setLat) {
        EditorSesion = VarSession.edit();
        EditorSesion.putString(VarSetLat, setLat);
        EditorSesion.commit();
    }

    public String GetVarSetLat() {
        return VarSession.getString(VarSetLat, "");
    }

    public void SetVarSetLong(String setLong) {
        EditorSesion = VarSession.edit();
        EditorSesion.putString(VarSetLong, setLong);
        EditorSesion.commit();
    }

    public String GetVarSetLong() {
        return VarSession.getString(VarSetLong, "");
    }

    public void SetStatusTracker(String status) {
        EditorSesion = VarSession.edit();
        EditorSesion.putString(varStatusTracker, status);
        EditorSesion.commit();
    }
    public String GetStatusTracker() {
        // Reads "OFFLINE" until a tracker status has been stored.
        return VarSession.getString(varStatusTracker, "OFFLINE");
    }

    public void SetNameVehicle(String nameVehicle) {
        EditorSesion = VarSession.edit();
        EditorSesion.putString(VarNameVehicle, nameVehicle);
        EditorSesion.commit();
    }

    public String GetNameVehicle() {
        return VarSession.getString(VarNameVehicle, "");
    }

    public void SetEndService(String data) {
        EditorSesion = VarSession.edit();
        EditorSesion.putString(VarEndService, data);
        EditorSesion.commit();
    }
    public String GetEndService() {
        // Empty until SetEndService stores a value.
        return VarSession.getString(VarEndService, "");
    }

}
