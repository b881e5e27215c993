/*
 * Checks under Robolectric that NetworkTypeResolver names the active network's transport as a
 * NetworkType, and returns null when there is no transport or no network. Each case installs fresh
 * capabilities on the shadow ConnectivityManager and asks a new resolver.
 */
package jp.lorlevik.fluctsdk.internal.vast.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import jp.lorlevik.fluctsdk.internal.vast.network.NetworkTypeResolver.NetworkType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class NetworkTypeResolverTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    /**
     * Installs new capabilities instead of adding to the old ones, so each call sees only the
     * transports it lists; calling it with no arguments leaves the network with no transport at
     * all.
     */
    private NetworkType typeWith(int... transports) {
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        for (int transport : transports) {
            shadowOf(capabilities).addTransportType(transport);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
        return new NetworkTypeResolver().getNetworkType(context);
    }

    @Test
    public void namesTheActiveTransport() {
        assertEquals(NetworkType.WIFI, typeWith(NetworkCapabilities.TRANSPORT_WIFI));
        assertEquals(NetworkType.CELLULAR, typeWith(NetworkCapabilities.TRANSPORT_CELLULAR));
        assertEquals(NetworkType.ETHERNET, typeWith(NetworkCapabilities.TRANSPORT_ETHERNET));
        // When both cellular and Wi-Fi are present, Wi-Fi is the answer.
        assertEquals(NetworkType.WIFI,
                typeWith(NetworkCapabilities.TRANSPORT_CELLULAR, NetworkCapabilities.TRANSPORT_WIFI));
        assertNull(typeWith());
    }

    @Test
    public void noNetworkIsNull() {
        // Clearing the active network info makes the resolver report null instead of a type.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(new NetworkTypeResolver().getNetworkType(context));
    }
}
