/*
 * Stand-in for the pre-AndroidX support library's android.support.v7.app.AppCompatActivity, which
 * uCrop 2.2.0's UCropActivity extends (the support library is not on Maven Central, and no Jetifier
 * runs here). It is AndroidX's AppCompatActivity under its old name, as Jetifier would map it, so
 * the class loads and UCrop.getIntent can name UCropActivity; the crop screen itself does not run.
 */
package android.support.v7.app

open class AppCompatActivity : androidx.appcompat.app.AppCompatActivity()
