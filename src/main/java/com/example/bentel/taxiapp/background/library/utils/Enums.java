/*
 * Builds fixed catalogues of banks and of account types as ItemCuenta lists, each entry pairing a
 * text label with a numeric string code. Every call builds and returns a new ArrayList, so a
 * caller can sort or change its copy without affecting later calls. Codes are assigned in list
 * order starting at "1", so position and code stay aligned within each list.
 */
package com.example.bentel.taxiapp.background.library.utils;

import com.example.bentel.taxiapp.model.ItemCuenta;

import java.util.ArrayList;
import java.util.List;

public class Enums {

    /**
     * Produces 45 banks whose code is always the list index plus one; for example, "BANCO AZTECA,
     * S.A." sits at index 23 and carries "24". Code that selects by position can therefore recover
     * the code, and code that selects by code can recover the position, as long as this ordering
     * holds.
     */
    public static List<ItemCuenta> getTiposBancos(){

        // A new list per call, so nothing is shared between callers.
        List<ItemCuenta> tipos = new ArrayList<>();
        tipos.add(new ItemCuenta("BANCO NACIONAL DE MEXICO, S.A.", "1") );
        tipos.add(new ItemCuenta("BANCO SANTANDER (MEXICO), S.A.", "2") );
        tipos.add(new ItemCuenta("HSBC MEXICO, S.A.", "3") );
        tipos.add(new ItemCuenta("SCOTIABANK INVERLAT, S.A.", "4") );
        tipos.add(new ItemCuenta("BBVA BANCOMER, S.A.", "5") );
        tipos.add(new ItemCuenta("BANCO MERCANTIL DEL NORTE, S.A.", "6") );
        tipos.add(new ItemCuenta("BANCO INTERACCIONES, S.A.", "7") );
        tipos.add(new ItemCuenta("BANCO INBURSA, S.A.", "8") );
        tipos.add(new ItemCuenta("BANCA MIFEL, S.A.", "9") );
        tipos.add(new ItemCuenta("BANCO REGIONAL DE MONTERREY, S.A.", "10") );
        tipos.add(new ItemCuenta("BANCO INVEX, S.A.", "11") );
        tipos.add(new ItemCuenta("BANCO DEL BAJIO, S.A.", "12") );
        tipos.add(new ItemCuenta("BANSI, S.A.", "13") );
        tipos.add(new ItemCuenta("BANCA AFIRME, S. A.", "14") );
        tipos.add(new ItemCuenta("BANK OF AMERICA MEXICO, S.A.", "15") );
        tipos.add(new ItemCuenta("BANCO J.P. MORGAN, S.A.", "16") );
        tipos.add(new ItemCuenta("BANCO VE POR MAS, S.A.", "17") );
        tipos.add(new ItemCuenta("AMERICAN EXPRESS BANK (MEXICO), S.A.", "18") );
        tipos.add(new ItemCuenta("INVESTA BANK, S.A.", "19") );
        tipos.add(new ItemCuenta("CIBANCO, S. A.", "20") );
        tipos.add(new ItemCuenta("BANK OF TOKYO-MITSUBISHI UFJ (MEXICO), S.A.", "21") );
        tipos.add(new ItemCuenta("BANCO MONEX, S.A.", "22") );
        tipos.add(new ItemCuenta("DEUTSCHE BANK MEXICO, S.A.", "23") );
        tipos.add(new ItemCuenta("BANCO AZTECA, S.A.", "24") );
        tipos.add(new ItemCuenta("BANCO CREDIT SUISSE (MEXICO), S.A.", "25") );
        tipos.add(new ItemCuenta("BANCO AUTOFIN MEXICO, S.A.", "26" ) );
        tipos.add(new ItemCuenta("BARCLAYS BANK MEXICO, S.A.", "27") );
        tipos.add(new ItemCuenta("BANCO AHORRO FAMSA, S.A.", "28") );
        tipos.add(new ItemCuenta("INTERCAM BANCO, S.A.", "29") );
        tipos.add(new ItemCuenta("ABC CAPITAL, S.A.", "30") );
        tipos.add(new ItemCuenta("BANCO ACTINVER, S.A.", "31") );
        tipos.add(new ItemCuenta("BANCO COMPARTAMOS, S.A." ,"32" ));
        tipos.add(new ItemCuenta("BANCO MULTIVA, S.A.", "33" ));
        tipos.add(new ItemCuenta("UBS BANK MEXICO, S.A." , "34") );
        tipos.add(new ItemCuenta("BANCOPPEL, S.A." , "35") );
        tipos.add(new ItemCuenta("CONSUBANCO, S.A." , "36"));
        tipos.add(new ItemCuenta("BANCO WAL-MART DE MEXICO ADELANTE, S.A." , "37" ));
        tipos.add(new ItemCuenta("VOLKSWAGEN BANK, S.A." , "38") );
        tipos.add(new ItemCuenta("BANCO BASE, S.A.", "39" ));
        tipos.add(new ItemCuenta("BANCO PAGATODO, S.A.", "40") );
        tipos.add(new ItemCuenta("BANCO FORJADORES, S.A." , "41") );
        tipos.add(new ItemCuenta("BANKAOOL, S.A." , "42" ));
        tipos.add(new ItemCuenta("BANCO INMOBILIARIO MEXICANO, S.A." , "43") );
        tipos.add(new ItemCuenta("FUNDACION DONDE BANCO, S.A." , "44" ));
        // The last code is "45"; a new bank appended after it would take "46" to keep codes unique
        // and equal to index plus one, while inserting one in the middle would shift the
        // position-to-code alignment for every bank after it.
        tipos.add(new ItemCuenta("BANCO BANCREA, S.A." , "45" ));


        return tipos;
    }

    /**
     * Produces three account types with codes "1" to "3" in list order. These codes overlap the
     * bank codes, so a code alone does not say which catalogue it came from; the caller must keep
     * track of the list it was taken from.
     */
    public static List<ItemCuenta> getTiposCuenta(){

        List<ItemCuenta> cuentas = new ArrayList<>();
        cuentas.add(new ItemCuenta("CLABE INTERBANCARIA", "1"));
        cuentas.add(new ItemCuenta("TARJETA DEBITO", "2"));
        cuentas.add(new ItemCuenta("CUENTA BANCARIA", "3"));


        return cuentas;
    }



}
