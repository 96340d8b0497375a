/*
 * Plain holder of three strings; HistoryItem nests one of these as its client.
 */
package com.example.bentel.taxiapp.model;

public class Clientitem {
    public String name;
    public String email;
    public String img;
}
