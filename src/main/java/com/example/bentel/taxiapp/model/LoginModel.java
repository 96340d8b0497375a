package com.example.bentel.taxiapp.model;

/**
 * Sign-in request: email, password, push token and device id.
 */
public class LoginModel {
    public String email;
    public String password;
    /**
     * The push token that FirebaseIdService keeps in the session.
     */
    public String token;
    public String imei;

    public LoginModel(String email, String password, String token, String imei) {
        this.email = email;
        this.password = password;
        this.token = token;
        this.imei = imei;
    }
}
