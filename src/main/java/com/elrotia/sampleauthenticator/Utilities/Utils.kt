/*
 * Groups app-wide helpers: a connectivity check with a blocking warning dialog, image-to-Base64
 * encoding, code generation handed to TokenGenerator, a six-digit digest helper and white styling
 * for dialog navigation bars. checkNetworkConnection relies on isNetworkConnected, and the other
 * helpers are independent stateless calls on the companion object.
 */
package com.elrotia.sampleauthenticator.Utilities

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.util.Base64
import android.util.DisplayMetrics
import androidx.appcompat.app.AlertDialog
import com.elrotia.sampleauthenticator.R
import com.elrotia.sampleauthenticator.Token.TokenGenerator
import java.io.ByteArrayOutputStream
import java.security.MessageDigest

class Utils {

    companion object
    {
        val TAG = "Utils"

        //Method to check the network status and display warning message if disconnected
        fun checkNetworkConnection(context: Context) {

            // The dialog is built and shown only when no connection is found, and because
            // setCancelable is false only the Close button dismisses it.
            if (!isNetworkConnected(context)) {
               val alertDialog = AlertDialog.Builder(context);
                alertDialog.setTitle("No Connection!");
                alertDialog.setIcon(R.drawable.ic_wifi_off)
                alertDialog.setMessage("Please check your internet connection.");
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton("Close",
                    DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() });
                val dialog: AlertDialog = alertDialog.create();
                val window = dialog.window
                window!!.attributes.windowAnimations =
                    R.style.AppTheme_AlertDialogTheme;
                dialog.show();
            }

        }

        //Method to query the status of network connectivity
        fun isNetworkConnected(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Below API 23 the older NetworkInfo state is read; from 23 on, the active network
            // must report the internet capability. A null anywhere along either path counts as
            // disconnected.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                val activeNetwork = connectivityManager.activeNetworkInfo
                return activeNetwork?.isConnected ?: false
            } else {
                val activeNetwork = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                return activeNetwork?.hasCapability(
                    NetworkCapabilities.NET_CAPABILITY_INTERNET
                ) ?: false
            }

        }

        //Method to returns a base64 string of desired size for the given image
        fun encoder(filePath: String): String {
            val bitmap = BitmapFactory.decodeFile(filePath)
            // Scales to exactly 700 by 700 pixels whatever the source aspect ratio, then
            // compresses as JPEG at quality 80.
            val encode_img = Bitmap.createScaledBitmap(bitmap, 700, 700, true)
            val byteArrayOutputStream = ByteArrayOutputStream()
            encode_img.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream)
            val byteArray: ByteArray = byteArrayOutputStream.toByteArray()
            return Base64.encodeToString(byteArray, Base64.NO_CLOSE)

        }

        //Generates the code for the given token relative to Current Time
        fun getCode(byteArray: ByteArray): String {

            // The code comes entirely from TokenGenerator.TOTP_RFC6238, and getSha below makes the
            // same call.
            return TokenGenerator.TOTP_RFC6238(byteArray)
        }

        //Generates the code for the given token relative to Current Time
        fun getSha(key1: ByteArray): String {
            return TokenGenerator.TOTP_RFC6238(key1)

        }

        //Method to Test the SHA256 value
        fun sha(text: String): String {
            val algorithm: MessageDigest = MessageDigest.getInstance("SHA-256")
            val hash: ByteArray = algorithm.digest(text.toByteArray(charset("UTF-8")))
            val hexString = StringBuilder(hash.size * 2)
            for (b in hash) {
                // Emits two uppercase hex characters per byte; for byte -1, (-1 shr 4) and 0xf is
                // 15, which gives "F".
                hexString.append("0123456789ABCDEF"[b.toInt() shr 4 and 0xf])
                hexString.append("0123456789ABCDEF"[b.toInt() and 0xf])
            }

            // The hex string's hashCode may be negative, and floorMod maps it into 0..999999, so
            // -7 becomes 999993; %06d then pads, so 42 becomes "000042".
            return String.format("%06d", Math.floorMod(hexString.toString().hashCode(), 1000000))
        }

        //Method for setting the color of NavigationBar of BottomSheetDialog as white
        fun setWhiteNavigationBar(dialog: Dialog) {
            val window = dialog.window
            if (window != null) {
                val metrics = DisplayMetrics()
                window.windowManager.defaultDisplay.getMetrics(metrics)
                // Layer 0 is an uncoloured gradient, so it paints nothing over the dialog area.
                val dimDrawable = GradientDrawable()
                val navigationBarDrawable = GradientDrawable()
                navigationBarDrawable.shape = GradientDrawable.RECTANGLE
                val ctx= dialog.context
                navigationBarDrawable.setColor(Color.WHITE)

                val layers = arrayOf<Drawable>(dimDrawable, navigationBarDrawable)
                val windowBackground = LayerDrawable(layers)

                // Insetting the white layer from the top by the reported display height pushes it
                // below that height, so it only fills the navigation bar strip.
                windowBackground.setLayerInsetTop(1, metrics.heightPixels)
                window.setBackgroundDrawable(windowBackground)

                 // The divider colour setter exists only from API 28, so this step is skipped on
                 // older versions.
                 if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P)
                {
                     window.navigationBarDividerColor=ctx.getColor(R.color.md_blue_grey_200)
                }
            }
        }

        val SAMPLE_SECRET="SAMPLESECRET"
        val SAMPLE_PASSWORD="S1A2M3P4L5E5"
    }
}
