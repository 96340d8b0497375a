package com.example.bentel.taxiapp.presenter.callback;

import com.example.bentel.taxiapp.model.CuentasItem;
import com.example.bentel.taxiapp.model.ListCuentas;

/**
 * Bank account list, its errors and the account picked in a list.
 */
public interface OnBankAccountCallback {
    void onListCuentas(CuentasItem listCuentas);

    void OnError(String message);

    void onSelectItem(ListCuentas listCuentas);
}
