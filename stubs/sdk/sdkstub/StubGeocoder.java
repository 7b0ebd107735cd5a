// Not a vendor SDK: the geocoding part shared by the AMap and Tencent location and geocoding
// stand-ins. They all ask the one android.location.Geocoder that get(context) returns, so a
// Robolectric test sets its addresses with shadowOf(StubGeocoder.get(context)).setFromLocation(...).
// Blocking look-ups run on a background thread; their results are posted to the main looper, as
// the vendor SDKs deliver theirs.
package sdkstub;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class StubGeocoder {

    /** A blocking look-up, run off the main thread. */
    public interface Lookup {
        List<Address> run() throws IOException;
    }

    /** Called on the main thread; addresses is null when the look-up failed. */
    public interface Callback {
        void onResult(List<Address> addresses);
    }

    private static final String TAG = "StubGeocoder";
    private static final int TIMEOUT_SECONDS = 30;

    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "sdk-stub-geocoder");
        thread.setDaemon(true);
        return thread;
    });
    private static Context sContext;
    private static Geocoder sGeocoder;

    private StubGeocoder() {
    }

    /** One Geocoder per application; a new application (a new Robolectric test) gets a new one. */
    public static synchronized Geocoder get(Context context) {
        Context app = context.getApplicationContext();
        if (sGeocoder == null || sContext != app) {
            sContext = app;
            // The vendor SDKs answer in Chinese.
            sGeocoder = new Geocoder(app, Locale.SIMPLIFIED_CHINESE);
        }
        return sGeocoder;
    }

    /** Blocking: call it off the main thread. */
    public static List<Address> fromLocation(Context context, double latitude, double longitude, int max)
            throws IOException {
        Geocoder geocoder = get(context);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return geocoder.getFromLocation(latitude, longitude, max);
        }
        Answer answer = new Answer();
        geocoder.getFromLocation(latitude, longitude, max, answer);
        return answer.await();
    }

    /** Blocking: call it off the main thread. */
    public static List<Address> fromLocationName(Context context, String name, int max) throws IOException {
        Geocoder geocoder = get(context);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return geocoder.getFromLocationName(name, max);
        }
        Answer answer = new Answer();
        geocoder.getFromLocationName(name, max, answer);
        return answer.await();
    }

    /** Runs the look-up on the background thread and hands its result to the main thread. */
    public static void async(final Lookup lookup, final Callback callback) {
        sExecutor.execute(() -> {
            List<Address> addresses = null;
            try {
                addresses = lookup.run();
            } catch (IOException | IllegalArgumentException e) {
                Log.w(TAG, "geocoding failed", e);
            }
            final List<Address> result = addresses;
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
        });
    }

    public static Address first(List<Address> addresses) {
        return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
    }

    /** The vendor SDKs give "" for a part they don't know. */
    public static String text(String value) {
        return value == null ? "" : value;
    }

    /**
     * Waits for a GeocodeListener answer the way Geocoder's own blocking calls do (API 33 on).
     * Robolectric's ShadowGeocoder answers the listener forms only.
     */
    private static class Answer implements Geocoder.GeocodeListener {
        private final CountDownLatch mDone = new CountDownLatch(1);
        private List<Address> mAddresses;
        private String mError;

        @Override
        public void onGeocode(List<Address> addresses) {
            mAddresses = addresses;
            mDone.countDown();
        }

        @Override
        public void onError(String errorMessage) {
            mError = errorMessage;
            mDone.countDown();
        }

        List<Address> await() throws IOException {
            try {
                if (!mDone.await(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                    throw new IOException("geocoder timed out");
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            if (mError != null) {
                throw new IOException(mError);
            }
            return mAddresses;
        }
    }
}
