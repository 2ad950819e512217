/*
 * Builds app-wide shared objects once in onCreate, namely push service setup, a Volley request
 * queue and the default SharedPreferences, and hands them out through static getters. Each getter
 * returns null until onCreate has run.
 */
package cn.pelrezo.zomcomreport.model.system_class;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lling.photopicker.Application;

/**
 * 全局application
 */
public class MyApplication extends Application {

    //内部请求队列,标准请求队列
    private static RequestQueue requestQueue;
    //内部SharedPreferences
    private static SharedPreferences preferences;

    /**
     * Assigned last in onCreate, after the queue and preferences exist.
     */
    private static MyApplication instance;

    //系统在创建应用程序时会自动创建Application的对象
    //他是一个单例的对象实例
    //在我们的程序运行的过程中，同一个应用程序中的多个activity是共享一个Application对象的实例的
    //需要做一些全局的初始化
    @Override
    public void onCreate() {
        // Called first so the base class's setup runs before the app's own.
        super.onCreate();
        //初始化极光推送
        JPushInterface.init(this);
        //初始化请求队列
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        //初始化SharedPreferences
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    //提供外部可访问
    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public static SharedPreferences getPreferences(){
        return preferences;
    }
}
