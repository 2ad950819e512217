/*
 * Stand-in for the PhotoPicker library (com.lling.photopicker), which no registry serves here:
 * the library's Application base class. It is an android.app.Application and adds nothing the
 * app calls; the app's MyApplication extends it and calls super.onCreate().
 */
package com.lling.photopicker;

public class Application extends android.app.Application {
}
