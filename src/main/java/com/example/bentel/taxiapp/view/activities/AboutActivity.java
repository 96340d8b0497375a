/*
 * About screen that shows a support phone number fetched from the server and offers back,
 * WhatsApp, phone-call and email actions. ButterKnife.bind fills act_phone_about, so it must run
 * before getPhone's callback writes to that view. The WhatsApp and call actions both read the
 * number from the TextView, so they use whatever text is showing at the moment of the tap.
 */
package com.example.bentel.taxiapp.view.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import butterknife.ButterKnife;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.background.library.Alerts;
import com.example.bentel.taxiapp.background.library.ConnectionUtils;
import com.example.bentel.taxiapp.background.library.Globalsession;
import com.example.bentel.taxiapp.background.library.Utils;
import com.example.bentel.taxiapp.background.ws.WebServices;
import com.example.bentel.taxiapp.model.DetailTravelRequest;
import com.example.bentel.taxiapp.model.PhoneItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AboutActivity extends AppCompatActivity {

    TextView act_phone_about;
    Globalsession globalsession;
    TextView version;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // version is looked up by hand because AboutActivity_ViewBinding binds only
        // act_phone_about.
        version = (TextView) findViewById(R.id.version);



        // Binding assigns act_phone_about and attaches click listeners for back and WhatsApp.
        // phoneEvent and emailEvent are not wired by this binding.
        ButterKnife.bind(this);

        globalsession = new Globalsession(this);
        setTitle("");

        version.setText("Versión: 1.32");

        getPhone();
    }

    public void onClickBackVi(View v) {
        finish();
    }

    public void act_content_whatsapp_travel() {
        // The WhatsApp target is the fixed prefix followed by the displayed text trimmed at both
        // ends. Spaces inside the number are kept.
        Utils.whatsapp(AboutActivity.this, "521" + act_phone_about.getText().toString().trim());
    }

    /**
     * Does nothing when offline. Otherwise it sends the date and the hashed password in the
     * request body, plus the email and hash to apiV4. On failure, a non-success response or a
     * status other than "ok", the TextView keeps its layout text.
     */
    public void getPhone(){

        if (ConnectionUtils.isConnected(AboutActivity.this)) {


            DetailTravelRequest detailTravelRequest = new DetailTravelRequest();
            detailTravelRequest.date = Utils.getCurretOnlyDate();
            detailTravelRequest.password = Utils.encriptData(globalsession.GetPassword(),this);

            Call<PhoneItem> apiResponseCall = WebServices.apiV4(globalsession.GetEmail(), Utils.encriptData(globalsession.GetPassword(),this), this).getPhones(detailTravelRequest);

            apiResponseCall.enqueue(new Callback<PhoneItem>() {
                @Override
                public void onResponse(Call<PhoneItem> call, Response<PhoneItem> response) {
                    if (response.isSuccessful()) {

                        if (response.body().status.equals("ok")){

                            // A successful response with no number falls back to the fixed number,
                            // so the call and WhatsApp actions still have digits to use.
                            if (response.body().numero == null){
                                act_phone_about.setText("555 010 0199");
                            }else{
                                act_phone_about.setText(response.body().numero);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<PhoneItem> call, Throwable t) {
                }
            });

        }
    }

    /**
     * From API 23 on, CALL_PHONE must be granted at runtime. If it is missing, this only shows a
     * toast and returns without asking for permission. Below API 23 the intent is started
     * directly.
     */
    public void phoneEvent(View v){
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + act_phone_about.getText().toString().trim()));
        if(Build.VERSION.SDK_INT>=23){
            if(ActivityCompat.checkSelfPermission(this.getApplication(), Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED){
                Alerts.showToastMessage(this.getApplication(),"Necesitas dar permisos a tu dispositivo.");
                return;
            }else{
                startActivity(intent);
            }
        }else{
            startActivity(intent);
        }
    }

    /**
     * Opens a chooser for a send intent with the support address prefilled and an empty subject
     * and body.
     */
    public void emailEvent(View v){
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("plain/text");
        i.putExtra(Intent.EXTRA_EMAIL, new String[] {"soporte@support.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, "");
        i.putExtra(Intent.EXTRA_TEXT   , "");
        startActivity(Intent.createChooser(i, "Send"));
    }
}
