/*
 * Enables AppCompat vector drawables from resources once per process start, then creates and
 * initialises the ApplicationPresenter, which stays held in a field for the life of the process.
 */
package com.example.bentel.taxiapp.view;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

import com.example.bentel.taxiapp.presenter.implementations.ApplicationPresenter;

public class App extends Application {
    ApplicationPresenter mApplicationPresenter;
    @Override
    public void onCreate() {

        super.onCreate();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        mApplicationPresenter = new ApplicationPresenter(this);
        mApplicationPresenter.init();
    }
}
