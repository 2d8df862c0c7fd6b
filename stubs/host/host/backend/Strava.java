// Stand-in for Strava (ApiInterfaceStrava and the authorization page CompletedWorkout opens): the page grants a code to
// the registered app and sends the browser back to its redirect URI; the code is traded once for a token; the token
// reads the athlete and uploads activities (GPX tracks, kept here; a second upload of one external id is a duplicate).
package host.backend;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;

import it.brilavik.golife.workoutcompleted.ApiClientStrava;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Strava extends Server {

    private static final Pattern POINT = Pattern.compile("<trkpt lat=\"([-0-9.]+)\" lon=\"([-0-9.]+)\"");
    private final String clientId, clientSecret;
    private final int athleteId = 1000 + (int) (Math.random() * 9000);
    private final Map<String, Boolean> codes = new ConcurrentHashMap<>();
    private final Map<String, Boolean> tokens = new ConcurrentHashMap<>();
    /** Uploaded activities: name and track points (lat, lon) */
    public final List<Map.Entry<String, List<double[]>>> activities = new ArrayList<>();
    private final Map<String, Integer> externalIds = new ConcurrentHashMap<>();

    private Strava(String clientId, String clientSecret) throws IOException {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    /** Starts Strava with the app of the given client id and secret registered, and points the app (strava_base_url) at it. */
    public static Strava start(Context app, String clientId, String clientSecret) throws IOException {
        Strava strava = new Strava(clientId, clientSecret);
        app.getSharedPreferences("it.brilavik.golife.shared_init", Context.MODE_PRIVATE).edit()
                .putString(ApiClientStrava.BASE_URL_KEY, strava.url()).commit();
        return strava;
    }

    @Override
    Object answer(HttpExchange exchange, Map<String, String> query, byte[] body) throws Exception {
        switch (exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()) {
            case "GET /oauth/mobile/authorize":
                if (!clientId.equals(query.get("client_id"))) throw new Refused(400, "Invalid client_id");
                String code = UUID.randomUUID().toString();
                codes.put(code, true);
                // Grants a code at once with no consent page, sends an empty state instead of
                // echoing the request's, and does not check redirect_uri against the app's
                // callback domain as Strava does.
                exchange.getResponseHeaders().set("Location", query.get("redirect_uri") + "?state=&code=" + code + "&scope=" + query.get("scope"));
                throw new Refused(302, "Authorized");
            case "POST /oauth/token":
                if (!clientId.equals(query.get("client_id")) || !clientSecret.equals(query.get("client_secret"))) {
                    throw new Refused(401, "Invalid client");
                }
                if (codes.remove(String.valueOf(query.get("code"))) == null) throw new Refused(400, "Invalid code");
                String token = UUID.randomUUID().toString();
                tokens.put(token, true);
                // Unlike Strava's answer, this one has no refresh_token or expiry, and the tokens
                // here never expire.
                return Map.of("token_type", "Bearer", "access_token", token, "athlete", Map.of("id", athleteId));
            case "GET /api/v3/athlete":
                authorize(query.get("access_token"));
                return Map.of("id", athleteId);
            case "POST /api/v3/uploads":
                Map<String, byte[]> parts = parts(exchange, body);
                authorize(text(parts.get("access_token")));
                // Strava also takes fit and tcx files; this stub refuses anything but gpx.
                if (!"gpx".equals(text(parts.get("data_type")))) throw new Refused(400, "data_type must be gpx");
                List<double[]> points = new ArrayList<>();
                Matcher point = POINT.matcher(text(parts.get("file")));
                while (point.find()) points.add(new double[]{Double.parseDouble(point.group(1)), Double.parseDouble(point.group(2))});
                synchronized (activities) {
                    String externalId = text(parts.get("external_id"));
                    Integer duplicate = externalIds.get(externalId);
                    // Duplicates and empty tracks are reported in the upload answer itself, where
                    // Strava reports them later, when the upload's status is polled.
                    if (duplicate != null) {
                        return Map.of("id", 0, "external_id", externalId, "error", externalId + " duplicate of activity " + duplicate);
                    }
                    if (points.isEmpty()) return Map.of("id", 0, "external_id", externalId, "error", "The file has no track points");
                    activities.add(Map.entry(text(parts.get("name")), points));
                    externalIds.put(externalId, activities.size());
                    return Map.of("id", activities.size(), "external_id", externalId, "status", "Your activity is still being processed.");
                }
            default:
                throw new Refused(404, "Record Not Found");
        }
    }

    private void authorize(String token) {
        if (token == null || !tokens.containsKey(token)) throw new Refused(401, "Authorization Error");
    }

    private static String text(byte[] part) {
        return part == null ? null : new String(part, StandardCharsets.UTF_8);
    }
}
