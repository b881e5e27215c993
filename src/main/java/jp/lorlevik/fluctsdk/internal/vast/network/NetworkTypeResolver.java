/*
 * Reports which kind of transport the device's active network uses, or null when there is none or
 * it is not recognized. getNetworkType picks the platform route. On API 23 and above it reads the
 * active network's capabilities through fromCapabilities; below that it maps the legacy
 * NetworkInfo type through fromNetworkType.
 */
package jp.lorlevik.fluctsdk.internal.vast.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.VisibleForTesting;

/**
 * Provide {@link NetworkType} from an android device.
 */
public class NetworkTypeResolver {

    public enum NetworkType {WIFI, CELLULAR, ETHERNET, BLUETOOTH}

    @Nullable
    @VisibleForTesting
    public NetworkType fromNetworkType(int networkType) {
        // Legacy constants map one to one; TYPE_DUMMY and every other value, such as a mobile
        // sub-type, return null.
        switch (networkType) {
            case ConnectivityManager.TYPE_BLUETOOTH:
                return NetworkType.BLUETOOTH;
            case ConnectivityManager.TYPE_DUMMY:
                return null;
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.ETHERNET;
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkType.CELLULAR;
            default:
                return null;
        }
    }

    @Nullable
    public NetworkType getNetworkType(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetwork needs API 23, which is why the version check gates this path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = connectivityManager.getActiveNetwork();
            if (network == null) {
                return null;
            }

            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            return capabilities != null ? fromCapabilities(capabilities) : null;
        }

        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // On the older path, a network that exists but is not connected also counts as none.
        return info == null || !info.isConnected() ? null : fromNetworkType(info.getType());
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    @Nullable
    @VisibleForTesting
    public NetworkType fromCapabilities(@NonNull NetworkCapabilities capabilities) {
        // The checks run in a fixed order, so a network reporting both Wi-Fi and cellular
        // transports yields WIFI, and Ethernet wins over all the others.
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return NetworkType.ETHERNET;
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return NetworkType.WIFI;
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return NetworkType.CELLULAR;
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
            return NetworkType.BLUETOOTH;
        }
        return null;
    }
}
