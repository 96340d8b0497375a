/*
 * Shows the details of one trip. It reads a history entry stored as JSON in the launching intent's
 * extras under the key JsonObject, parses it with Gson into a HistoryItem, and fills six text
 * views from it. If the extra is missing or cannot be parsed, the views keep their layout text.
 * The action bar's up arrow closes the screen.
 */
package com.example.bentel.taxiapp.view.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.model.HistoryItem;
import com.google.gson.Gson;

public class detail_history  extends AppCompatActivity {



    HistoryItem  unique_HistoryItem;

    TextView concep_, date_, payment_,monto_,distancia_,tiempo_;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_history);

        // Any runtime exception while finding or installing the toolbar is swallowed, so the
        // screen still opens.
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
        }catch (RuntimeException e){}
        setTitle("Detalle del viaje");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        concep_ = findViewById(R.id.concep_);
        date_ = findViewById(R.id.date_);
        payment_ = findViewById(R.id.payment_);
        monto_ = findViewById(R.id.monto_);
        distancia_ = findViewById(R.id.distancia_);
        tiempo_ = findViewById(R.id.tiempo_);


        // Any failure here, such as missing extras or malformed JSON, is caught and leaves the
        // item null, which skips all the text filling below.
        try {
            String Json_ =  getIntent().getExtras().getString("JsonObject");
            unique_HistoryItem = new Gson().fromJson(Json_, HistoryItem.class);
        }catch (Exception e){
            unique_HistoryItem = null;
        }

        if (unique_HistoryItem != null){
            concep_.setText("Servicio");
            date_.setText(unique_HistoryItem.Date());

            // Maps the one-letter payment code: S becomes Saldo, E becomes Efectivo and T becomes
            // Tarjeta; any other code keeps the dash placeholder.
            String texto_pago_ = " - ";
            if (unique_HistoryItem.forma_pago.equals("S")) texto_pago_ = "Saldo";
            else if (unique_HistoryItem.forma_pago.equals("E")) texto_pago_ = "Efectivo";
            else if (unique_HistoryItem.forma_pago.equals("T")) texto_pago_ = "Tarjeta";

            payment_.setText(texto_pago_);
            // Amount and distance are built by plain string concatenation, so a total of 85.5
            // shows as "$ 85.5" and a distance of 3.2 shows as "3.2 km".
            monto_.setText(("$ " + unique_HistoryItem.total)  );
            distancia_.setText((unique_HistoryItem.distance + " km")  );
            tiempo_.setText(unique_HistoryItem.time );
        }



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

}
