/*
 * Shows bank accounts in a RecyclerView, one row per ListCuentas entry. Each row shows the bank
 * name from the shared bank type table, the account number, a read-only switch for the active
 * status, and a color stripe that alternates by row. Tapping a row's content frame sends that
 * row's account to the callback given to the constructor. The adapter keeps the caller's list
 * reference, so clear empties that same list.
 */
package com.example.bentel.taxiapp.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.background.library.utils.Enums;
import com.example.bentel.taxiapp.model.ListCuentas;
import com.example.bentel.taxiapp.presenter.callback.OnBankAccountCallback;
import com.suke.widget.SwitchButton;

import java.util.List;

public class BankAccountAdapter extends RecyclerView.Adapter<BankAccountAdapter.ListVehicleViewHolder> {

  private Context mContext;
  private List<ListCuentas> mValues;

  private OnBankAccountCallback onBankAccountCallback;

  public BankAccountAdapter(Context context, List<ListCuentas> listCuentas, OnBankAccountCallback onBankAccountCallback) {
    mContext = context;
    mValues = listCuentas;
    this.onBankAccountCallback = onBankAccountCallback;
  }

  @NonNull
  @Override
  public ListVehicleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.bank_account_item, parent, false);
    return new ListVehicleViewHolder(viewItem);
  }

  @Override
  public void onBindViewHolder(@NonNull ListVehicleViewHolder holder, int position) {
    final ListCuentas listCuentas = mValues.get(position);
    // The holder keeps the bound item so the click listener reports whichever account the recycled
    // holder currently shows.
    holder.listCuentas = listCuentas;
    // The bank code string ("1".."45") is the 1-based position in the bank type table.
    holder.txtBankNameAccount.setText(Enums.getTiposBancos().get(Integer.parseInt(listCuentas.banco) - 1).nombre);
    holder.txtAccountAccount.setText(listCuentas.cuenta);

    // The switch is checked only when estatus equals the status_true string resource; any other
    // value, including a different letter case, unchecks it.
    if (listCuentas.estatus.equals(mContext.getString(R.string.status_true))) {
      holder.switchActiveAccount.setChecked(true);
    } else {
      holder.switchActiveAccount.setChecked(false);
    }

    // Odd positions get colorContentBar and even positions get colorTitleYellow, so rows 0, 1 and
    // 2 are yellow, bar color, yellow.
    if (position % 2 != 0) {
      holder.viewColor.setBackgroundColor(mContext.getColor(R.color.colorContentBar));
    } else {
      holder.viewColor.setBackgroundColor(mContext.getColor(R.color.colorTitleYellow));
    }

    // Disabled so the user cannot toggle the status from the list; the switch only displays it.
    holder.switchActiveAccount.setEnabled(false);

    holder.txtContentVehicle.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBankAccountCallback.onSelectItem(holder.listCuentas);
      }
    });

  }

  @Override
  public int getItemCount() {
    return mValues.size();
  }

  /**
   * Empties the list and removes every row.
   */
  public void clear() {
    // The count is read before clearing, because afterwards the size is zero and the notice would
    // remove no rows.
    final int size = mValues.size();
    mValues.clear();
    notifyItemRangeRemoved(0, size);
  }

  class ListVehicleViewHolder extends RecyclerView.ViewHolder {
    ListCuentas listCuentas;
    TextView txtBankNameAccount;
    TextView txtAccountAccount;
    FrameLayout txtContentVehicle;
    View viewColor;
    SwitchButton switchActiveAccount;

    public ListVehicleViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }
  }
}
