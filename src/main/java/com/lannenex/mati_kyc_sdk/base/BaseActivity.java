package com.lannenex.mati_kyc_sdk.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the SDK's screens; being a LifecycleOwner lets widgets observe the configurations.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
