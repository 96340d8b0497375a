/*
 * Builds the driver's home screen. onCreateView creates a messages presenter, a stats controller
 * and an SOS presenter and starts the stats and message requests; their answers come back through
 * the onStats, MessagesCallback and SosCallback methods and are written into the views. Most view
 * fields are filled by ButterKnife in onViewCreated, so methods that touch them rely on that bind
 * having run. The availability switch and the Globalsession tracker value ("OFFLINE" or "FREE")
 * are kept in step: a toggle stores the new value, and onStatusChange repaints from whatever value
 * is stored. In this class the base switch is set from code only by the active and inactive
 * listeners.
 */
package com.example.bentel.taxiapp.view.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.background.library.Alerts;
import com.example.bentel.taxiapp.background.library.Globalsession;
import com.example.bentel.taxiapp.model.MessagesModel;
import com.example.bentel.taxiapp.model.UserEstadisticasResponse;
import com.example.bentel.taxiapp.presenter.callback.MessagesCallback;
import com.example.bentel.taxiapp.presenter.callback.SosCallback;
import com.example.bentel.taxiapp.presenter.callback.onStats;
import com.example.bentel.taxiapp.presenter.implementations.MessagesPresenter;
import com.example.bentel.taxiapp.presenter.implementations.SosPresenter;
import com.example.bentel.taxiapp.presenter.implementations.StatsController;
import com.example.bentel.taxiapp.view.adapters.MessageAdapter;
import com.suke.widget.SwitchButton;

public class HomeFragment extends Fragment implements onStats, MessagesCallback, SosCallback {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Shows the message list; it gets its layout manager in onViewCreated and its adapter in
     * onSuccesMessages.
     */
    RecyclerView mSelectVehicleRecyclerView;
    LinearLayout content_base;
    /**
     * Availability switch: checked means "¡DISPONIBLE!" and tracker "FREE", unchecked means
     * "OCUPADO" and tracker "OFFLINE".
     */
    SwitchButton statusHomeSwitchButton;
    TextView statusHomeTextView;
    ImageButton UphiddenContenImageButton;
    ImageButton up_hidden_base_conten;
    ImageButton up_hidden_conten_message;
    LinearLayout contentBaseContentLayout;
    LinearLayout contentEstadisticasContentLayout;
    LinearLayout content_mensajes_content;
    LinearLayout content_message;
    TextView precio_total;
    /**
     * Base switch; user changes go to the presenter, and code sets it only through active and
     * inactive.
     */
    SwitchButton mBaseSwitchButton;
    TextView count_turn;
    TextView saldo_Actual;
    LinearLayout contet_color;
    TextView name_driver;
    TextView plate_driver;
    /**
     * Runs the stats requests; its version_app is compared with the installed version in
     * onGetStats.
     */
    StatsController StatControl;
    TextView total_viajes, calificacion, viajes_completos;
    RatingBar ratingBar;
    /**
     * Gives access to the stored email, password, name, vehicle name and tracker status used
     * below.
     */
    Globalsession globalsession;
    MessagesPresenter messagesPresenter;
    private SosPresenter SosPresenter;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the arguments bundle, which the framework keeps when it re-creates
     * the fragment, so onCreate can read them back.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the empty constructor rather than
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);


            // Each helper gets the activity and this fragment as its callback target.
            messagesPresenter= new MessagesPresenter(getActivity(), this);
            globalsession = new Globalsession(getActivity());
            // These four views are looked up here, before the stats requests start, because the
            // stats callbacks write into them.
            ratingBar = view.findViewById(R.id.ratingBar);
            StatControl = new StatsController(getActivity(), this);
            viajes_completos = view.findViewById(R.id.viajes_completos);
            total_viajes = view.findViewById(R.id.total_viajes);
            calificacion = view.findViewById(R.id.calificacion);
            // Both stats requests are started on every view creation; their answers arrive in
            // onGetStats and onGetStadisticas.
            StatControl.getStadisticas();
            StatControl.GetStats();

            // Messages are requested with the stored credentials; the reply lands in
            // onSuccesMessages or onErrorMessages.
            messagesPresenter.getMessages(globalsession.GetEmail(), globalsession.GetPassword());
            SosPresenter = new SosPresenter(getActivity(), this);


        return view;
    }
    /**
     * Repaints the availability block from the stored tracker value. "OFFLINE" gives an unchecked
     * switch, "OCUPADO", white name and plate and the offline border. Any other value gives a
     * checked switch, "¡DISPONIBLE!", black text and the online border, and is stored back as
     * "FREE": a stored "BUSY" ends as "FREE". A NullPointerException, for example from unbound
     * views or a null tracker value, is caught, and the repaint stops where it was thrown.
     */
    public void  updateStatus( Globalsession globalsession ){
        try {
            if (globalsession.GetStatusTracker().equals("OFFLINE")) {
                statusHomeSwitchButton.setChecked(false);
                statusHomeTextView.setText("OCUPADO");
                globalsession.SetStatusTracker("OFFLINE");
                name_driver.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
                plate_driver.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
                statusHomeTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorOcupado));
                contet_color.setBackground(getActivity().getDrawable(R.drawable.background_border_ofline));
            } else {
                statusHomeSwitchButton.setChecked(true);
                statusHomeTextView.setText("¡DISPONIBLE!");
                name_driver.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                plate_driver.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                statusHomeTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorDisponible));
                globalsession.SetStatusTracker("FREE");
                contet_color.setBackground(getActivity().getDrawable(R.drawable.background_border_online));

            }
        }catch (NullPointerException e){

        }
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the ButterKnife fields through HomeFragment_ViewBinding; every bound view used
        // below needs this call first.
        ButterKnife.bind(this, view);

        // On each toggle the presenter is told first, then the block is repainted and the tracker
        // stored, so a later updateStatus repaints from the value stored here.
        statusHomeSwitchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if(isChecked){
                    // onStatusChange is handed to the presenter with the request.
                    messagesPresenter.setFree(onStatusChange, true);
                    statusHomeTextView.setText("¡DISPONIBLE!");
                    name_driver.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                    plate_driver.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                    statusHomeTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorDisponible));
                    globalsession.SetStatusTracker("FREE");
                    contet_color.setBackground(getActivity().getDrawable(R.drawable.background_border_online));
                }else{
                    messagesPresenter.setOffline(onStatusChange, true);
                    statusHomeTextView.setText("OCUPADO");
                    globalsession.SetStatusTracker("OFFLINE");
                    name_driver.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
                    plate_driver.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
                    statusHomeTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorOcupado));
                    contet_color.setBackground(getActivity().getDrawable(R.drawable.background_border_ofline));
                }

            }
        });
        // Capitalises only the first letter: "juan" is shown as "Juan".
        if(messagesPresenter.getGlobalsession().GetName() != null) {
            String myString = messagesPresenter.getGlobalsession().GetName();
            String UpperString = myString.substring(0, 1).toUpperCase() + myString.substring(1);
            name_driver.setText(UpperString);
        }
        plate_driver.setText(messagesPresenter.getGlobalsession().GetNameVehicle());

        // The list is prepared here, before any adapter arrives from onSuccesMessages.
        mSelectVehicleRecyclerView.setHasFixedSize(true);
        mSelectVehicleRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));





        // Initial paint from the stored tracker value, with the same two branches as updateStatus
        // but no exception catch.
        if( globalsession.GetStatusTracker().equals("OFFLINE")){
            statusHomeSwitchButton.setChecked(false);
            statusHomeTextView.setText("OCUPADO");
            globalsession.SetStatusTracker("OFFLINE");
            name_driver.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
            plate_driver.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
            statusHomeTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorOcupado));
            contet_color.setBackground(getActivity().getDrawable(R.drawable.background_border_ofline));
        }else{
            statusHomeSwitchButton.setChecked(true);
            statusHomeTextView.setText("¡DISPONIBLE!");
            name_driver.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
            plate_driver.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
            statusHomeTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorDisponible));
            globalsession.SetStatusTracker("FREE");
            contet_color.setBackground(getActivity().getDrawable(R.drawable.background_border_online));
        }




        // Each base toggle sends the wanted state to the presenter together with the listeners
        // that set the switch on or off.
        mBaseSwitchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {

                messagesPresenter.setBase( isChecked,active,inactive );
            }
        });
    }

    /**
     * Used as a plain callback: the View argument is ignored, and it repaints from the current
     * Globalsession value.
     */
    public View.OnClickListener onStatusChange = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            updateStatus( globalsession );
        }
    };
    /**
     * Checks the base switch; any exception, such as a null switch after unbind, is swallowed, so
     * a late call does nothing.
     */
    View.OnClickListener active = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                mBaseSwitchButton.setChecked(true);
            }
            catch (Exception ex){}
        }
    };
    /**
     * Unchecks the base switch, with the same swallowing of exceptions as active.
     */
    View.OnClickListener inactive = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try
            {
                mBaseSwitchButton.setChecked(false);
            }
            catch (Exception ex){}
        }
    };


    /**
     * Asks the presenter for the base status and passes the listeners that set the switch on or
     * off; exceptions are ignored.
     */
    public void getStatusBase(){
        try{
            messagesPresenter.getStatusBase(active,inactive);
        }catch (Exception ex){ }


    }

    /**
     * Shows the turn text as given; if count_turn is not bound, the exception is ignored and
     * nothing changes.
     */
    public void setUpdateTurn( String turn ) {
        try {
            count_turn.setText(turn);
        }catch (Exception ex){}

    }
    /**
     * Re-queries only when the switch disagrees with checkStatus: a checked switch with false
     * calls getStatusBase, and a checked switch with true does nothing.
     */
    public void setUpdateStatusCheck( boolean checkStatus  ) {
        if(mBaseSwitchButton.isChecked() != checkStatus){
            getStatusBase();
        }

    }


    /**
     * Runs from the arrow's click listener. GONE becomes VISIBLE with an up arrow; VISIBLE or
     * INVISIBLE becomes GONE with a down arrow. This section uses the yellow icons.
     */
    public void up_hidden_base_conten(){
        if ( contentBaseContentLayout.getVisibility() == View.GONE  ) {
            contentBaseContentLayout.setVisibility(View.VISIBLE);
            up_hidden_base_conten.setImageDrawable( getActivity().getDrawable(R.drawable.ic_arriba_yellow) );
        } else {
            contentBaseContentLayout.setVisibility(View.GONE);
            up_hidden_base_conten.setImageDrawable( getActivity().getDrawable(R.drawable.ic_down_yellow) );


        }
    }
    /**
     * Same toggle for the statistics section, using the plain arrow icons.
     */
    public void upHiddenContenClick(){
        if ( contentEstadisticasContentLayout.getVisibility() == View.GONE  ) {
            contentEstadisticasContentLayout.setVisibility(View.VISIBLE);
            UphiddenContenImageButton.setImageDrawable( getActivity().getDrawable(R.drawable.ic_arriba) );
        } else {
            contentEstadisticasContentLayout.setVisibility(View.GONE);
            UphiddenContenImageButton.setImageDrawable( getActivity().getDrawable(R.drawable.ic_down) );


        }
    }

    /**
     * Same toggle for the messages section.
     */
    public void up_hidden_conten_message(){
        if ( content_mensajes_content.getVisibility() == View.GONE  ) {
            content_mensajes_content.setVisibility(View.VISIBLE);
            up_hidden_conten_message.setImageDrawable( getActivity().getDrawable(R.drawable.ic_arriba) );
        } else {
            content_mensajes_content.setVisibility(View.GONE);
            up_hidden_conten_message.setImageDrawable( getActivity().getDrawable(R.drawable.ic_down) );


        }
    }


    /**
     * Does nothing while mListener is null; onDetach sets it to null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }



    /**
     * status is a rating text. "?" gives 0 stars. Otherwise only the part before the first dot is
     * parsed, so "4.7" gives 4 stars; text that will not parse, such as "" or "abc", gives 0. The
     * version check then runs.
     */
    @Override
    public void onGetStats(String status) {
        if( status.equals("?")){
            ratingBar.setRating(Float.parseFloat(0+""));
            // "?" with no version is a failed call, which has no version to check
            if ("".equals(StatControl.version_app))
                return;
        }else {
            try {
                ratingBar.setRating(Float.parseFloat(Integer.parseInt(status.split("\\.")[0]) + ""));
            } catch (Exception ex) {
                ratingBar.setRating(Float.parseFloat(0 + ""));
            }
        }
           // The update check runs after any answer of the server, a driver with no rating too.
           if (!globalsession.version_android.equals( StatControl.version_app)) {
                no_update();
            }
        }



        @Override
        public void onGetStadisticas (UserEstadisticasResponse userEstadisticasResponse){
            viajes_completos.setText(userEstadisticasResponse.viajes + " VIAJES");
            total_viajes.setText("$ " + userEstadisticasResponse.totalEfectivo);
            calificacion.setText("$ " + userEstadisticasResponse.totalTarjeta);
            try {
                precio_total.setText("$ " + String.valueOf(Double.parseDouble(userEstadisticasResponse.totalEfectivo) + Double.parseDouble(userEstadisticasResponse.totalTarjeta)));
            } catch (Exception e) {
                precio_total.setText("$ ?");
            }
            if( userEstadisticasResponse.calificacion.equals( "?")){
                ratingBar.setRating(Float.parseFloat(0+""));
            }else {

                try {
                    ratingBar.setRating(Float.parseFloat(Integer.parseInt(userEstadisticasResponse.calificacion.split("\\.")[0]) + ""));
                } catch (Exception ex) {
                    ratingBar.setRating(Float.parseFloat(0 + ""));
                }
            }

        }

        @Override
        public void onsetSaldoACtual (String saldoActual){

            saldo_Actual.setText(saldoActual);


        }



    /**
     * Callback a host can implement to receive URIs from onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    /**
     * Hold the most recent update dialog and its builder.
     */
    public AlertDialog popup;
    public AlertDialog.Builder MessageBuilder = null;
    /**
     * Shows an update prompt that cannot be cancelled, so the back key and outside taps do not
     * close it.
     */
    public void no_update(){
        MessageBuilder = new AlertDialog.Builder(getContext());
        MessageBuilder.setCancelable(false);
        MessageBuilder.setMessage("Necesitas actualizar tu aplicación en la tienda");
        MessageBuilder.setTitle("NUEVA ACTUALIZACIÓN");
        MessageBuilder.setPositiveButton("Actualizar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                final String appPackageName = getContext().getPackageName(); // getPackageName() from Context or Activity object
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                // A button press closes the dialog, so a new dialog is built from the same builder
                // and shown, and the prompt returns when the user comes back.
                popup = MessageBuilder.create();
                popup.show();


            }
        });
        popup = MessageBuilder.create();
        popup.show();
    }

    @Override
    public void onSuccesMessages(MessagesModel messagesModel) {
        if(messagesModel.comunicados.size() > 0 ){
            // A non-empty list gets a new adapter; an empty list hides the whole message section
            // instead.
            mSelectVehicleRecyclerView.setAdapter(new MessageAdapter( getActivity(), messagesModel.comunicados, 1));
        }else{
            content_message.setVisibility(View.GONE);
        }
    }

    @Override
    public void onErrorMessages(String message) {
        try {
            content_message.setVisibility(View.GONE);
        }
        catch (RuntimeException ignored){}
    }

    // envia una alerta SOS con las credenciales del chofer
    public void  onSosTravelClick(){
        // Credentials come from the SOS presenter's own Globalsession; the outcome arrives in
        // onSuccesSos or onErrorSos.
        SosPresenter.getSOS(SosPresenter.getGlobalsession().GetEmail(), SosPresenter.getGlobalsession().GetPassword());
    }

    @Override
    public void onSuccesSos() {
        Alerts.showToastMessage(getActivity(), "Se mando correctamente tu posición");
    }

    @Override
    public void onErrorSos(String message) {
        // Shows the server's error text as a toast.
        Alerts.showToastMessage(getActivity(), message);
    }
}
