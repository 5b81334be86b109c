/*
 * Application subclass that only runs the superclass onCreate.
 */
package kr.co.quatetor.activity;

import android.app.Application;

public class KMAApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
