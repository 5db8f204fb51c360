package im.app.core.lib.util;

import com.google.android.gms.maps.model.LatLng;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.settings.AppConstants;

import me.syvovik.app.im.log.TZLog;

/**
 * Asks the maps directions service for a route between two points and turns its XML answer into
 * the points of the route, taken from each step's encoded polyline in order. Must run off the main
 * thread; a failed request gives null.
 */
public class DirectionsClient {
    public static final String TAG = "DirectionsClient";
    /** The directions service, on this machine like the app's other services (AppConstants). */
    public static final String DIRECTIONS_URL = AppConstants.localServerUrl + "/maps/api/directions/xml";

    /**
     * mode is the travel mode the service understands, such as "driving" or "walking".
     */
    public Document requestRoute(LatLng start, LatLng end, String mode) {
        String url = String.format(Locale.US, "%s?origin=%f,%f&destination=%f,%f&sensor=false&units=metric&mode=%s&key=%s",
                DIRECTIONS_URL, start.latitude, start.longitude, end.latitude, end.longitude, mode,
                AppConstants.googleApiKeyPrimary);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            try {
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                return builder.parse(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            TZLog.e(TAG, "requestRoute failed " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public ArrayList<LatLng> parseRoute(Document document) {
        ArrayList<LatLng> points = new ArrayList<LatLng>();
        if (document == null) {
            return points;
        }
        NodeList steps = document.getElementsByTagName("step");
        for (int i = 0; i < steps.getLength(); i++) {
            Element step = (Element) steps.item(i);
            NodeList polylines = step.getElementsByTagName("polyline");
            if (polylines.getLength() == 0) {
                continue;
            }
            NodeList encoded = ((Element) polylines.item(0)).getElementsByTagName("points");
            if (encoded.getLength() == 0) {
                continue;
            }
            points.addAll(decodePolyline(encoded.item(0).getTextContent()));
        }
        return points;
    }

    /**
     * Decodes the service's encoded polyline format: each coordinate is the difference from the
     * previous one, in units of 1e-5 degrees, written in 5-bit groups.
     */
    public static ArrayList<LatLng> decodePolyline(String encoded) {
        ArrayList<LatLng> points = new ArrayList<LatLng>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < encoded.length()) {
            int[] result = decodeValue(encoded, index);
            lat += result[0];
            index = result[1];
            result = decodeValue(encoded, index);
            lng += result[0];
            index = result[1];
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }

    public static int[] decodeValue(String encoded, int index) {
        int shift = 0;
        int value = 0;
        int b;
        do {
            b = encoded.charAt(index++) - 63;
            value |= (b & 0x1f) << shift;
            shift += 5;
        } while (b >= 0x20 && index < encoded.length());
        int delta = (value & 1) != 0 ? ~(value >> 1) : (value >> 1);
        return new int[] {delta, index};
    }
}
