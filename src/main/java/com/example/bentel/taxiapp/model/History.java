/*
 * Wraps a list of HistoryItem that starts empty rather than null.
 */
package com.example.bentel.taxiapp.model;

import java.util.ArrayList;
import java.util.List;

public class History {
    public List<HistoryItem> results = new ArrayList<>();
}
