/*
 * Builds an Activity object from an Application instead of having the system create it, so APIs
 * that expect an Activity can be given one without a real screen. Service lookups, the window
 * manager and activity starts are all routed to the application context.
 */
package com.minovex.adsdk.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class CtxActivity extends Activity {

    Context applicationContext;

    public CtxActivity(Application application) {

        this.setApplication(application);
        this.attachBaseContext(application.getBaseContext());
        applicationContext = application.getApplicationContext();
    }

    /**
     * Writes Activity's private mApplication field by reflection so that getApplication returns
     * this application; if the field is missing or inaccessible, the stack trace is printed and
     * construction continues.
     */
    private void setApplication(Application application) {
        Class cls = Activity.class;
        try {
            Field mApplication = cls.getDeclaredField("mApplication");
            mApplication.setAccessible(true);

            mApplication.set(this, application);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public WindowManager getWindowManager() {
        return (WindowManager) applicationContext.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public Object getSystemService(String name) {
        return applicationContext.getSystemService(name);
    }

    /**
     * An application context has no task of its own, so NEW_TASK is required to start an activity
     * from it.
     */
    @Override
    public void startActivity(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        applicationContext.startActivity(intent);
    }

    @Override
    public Context getApplicationContext() {
        return applicationContext;
    }
}
