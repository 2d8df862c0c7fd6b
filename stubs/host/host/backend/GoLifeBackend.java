// Stand-in for the GoLife back end ("services/v1/{language}/..." of ApiInterfaceBackEnd): registers devices and
// issues their tokens, checks InterceptorRetrofit's X-Authorization signature with the token it issued (a wrong one is
// answered 403 and locks the device out: its new registrations are refused with 403, the help desk's case), and
// answers the food and dish searches, details, photo search and forecasts from backend.json.
package host.backend;

import android.content.Context;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import it.brilavik.golife.clientbackend.ApiClientBackEnd;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

public class GoLifeBackend extends Server {

    private static final Pattern CALL = Pattern.compile("/services/v1/([a-z]+)/(.+)");
    private final Data data;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Set<String> lockedOut = ConcurrentHashMap.newKeySet();

    private GoLifeBackend() throws IOException {
        try (Reader in = new FileReader("stubs/host/host/backend/backend.json", StandardCharsets.UTF_8)) {
            data = GSON.fromJson(in, Data.class);
        }
    }

    /** Starts the back end and points the app (the setting backend_base_url) at it. */
    public static GoLifeBackend start(Context app) throws IOException {
        GoLifeBackend backend = new GoLifeBackend();
        app.getSharedPreferences("it.brilavik.golife.shared_init", Context.MODE_PRIVATE).edit()
                .putString(ApiClientBackEnd.BASE_URL_KEY, backend.url()).commit();
        return backend;
    }

    @Override
    Object answer(HttpExchange exchange, Map<String, String> query, byte[] body) throws Exception {
        Matcher call = CALL.matcher(exchange.getRequestURI().getPath());
        if (!call.matches()) throw new Refused(404, "Not found");
        String path = exchange.getRequestMethod() + " " + call.group(2);
        if (path.equals("POST register")) {
            String deviceId = GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class).get("deviceId").getAsString();
            if (lockedOut.contains(deviceId)) throw new Refused(403, "Device not authorized");
            String token = UUID.randomUUID().toString();
            tokens.put(deviceId, token);
            return Map.of("token", token);
        }
        checkSignature(exchange, body);
        switch (path) {
            case "GET nutrition/search":
                return found(query.get("text")).map(f -> Map.of("id", String.valueOf(f.id), "localisedName", f.name)).collect(Collectors.toList());
            case "GET nutrition/assistant/search_ex":
                return page(found(query.get("text")), query).map(f -> Map.of("id", f.id, "dishId", f.id, "localisedName", f.name)).collect(Collectors.toList());
            case "GET dish/search":
                List<Food> dishes = found(query.get("text")).collect(Collectors.toList());
                return Map.of("elementsFound", dishes.size(), "resultDishesReferenceViews",
                        page(dishes.stream(), query).map(f -> dish(f, false)).collect(Collectors.toList()));
            case "POST dish/detail":
                return dish(food(GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class).get("dishId").getAsInt()), true);
            case "POST nutrition/searchByPhoto":
                return byPhoto(parts(exchange, body).get("uploadFile"), exchange.getRequestHeaders().getFirst("file"));
            case "GET weather/forecast":
                return forecast(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")));
            default:
                if (path.startsWith("GET nutrition/")) return detail(food(Integer.parseInt(path.substring(14))));
                throw new Refused(404, "Not found");
        }
    }

    // InterceptorRetrofit's header: base64(sha1(rand#uri#query#method#bodyhash#token),device id,rand)
    private void checkSignature(HttpExchange exchange, byte[] body) throws Exception {
        String header = exchange.getRequestHeaders().getFirst("X-Authorization");
        if (header == null) throw new Refused(403, "Signature missing");
        String[] signature = new String(Base64.getDecoder().decode(header), StandardCharsets.UTF_8).split(",");
        String token = tokens.get(signature[1]);
        String method = exchange.getRequestMethod();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String bodyHash = type.startsWith("multipart") ? exchange.getRequestHeaders().getFirst("file") : method.equals("POST") ? sha1(body) : "";
        String signed = Stream.of(signature[2], exchange.getRequestURI().getRawPath(), exchange.getRequestURI().getRawQuery(), method, bodyHash, token)
                .filter(s -> s != null && !s.isEmpty()).collect(Collectors.joining("#"));
        if (token == null || !sha1(signed.getBytes(StandardCharsets.UTF_8)).equals(signature[0])) {
            lockedOut.add(signature[1]);
            throw new Refused(403, "Wrong signature");
        }
    }

    private static String sha1(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    // foods whose name holds every word of the text
    private Stream<Food> found(String text) {
        String[] words = text.toLowerCase(Locale.ROOT).trim().split("\\s+");
        return data.foods.stream().filter(f -> Stream.of(words).allMatch(f.name.toLowerCase(Locale.ROOT)::contains));
    }

    private static <T> Stream<T> page(Stream<T> items, Map<String, String> query) {
        int size = Integer.parseInt(query.get("size"));
        return items.skip((long) Integer.parseInt(query.get("page")) * size).limit(size);
    }

    private Food food(int id) {
        return data.foods.stream().filter(f -> f.id == id).findFirst().orElseThrow(() -> new Refused(404, "No food " + id));
    }

    // the nutrients of 100 g, as strings; -3 where the data has none
    private Map<String, String> detail(Food food) {
        Map<String, String> detail = new LinkedHashMap<>();
        detail.put("localisedName", food.name);
        for (String nutrient : data.nutrients) {
            Double value = food.per100g.get(nutrient);
            detail.put(nutrient, value == null ? "-3" : String.valueOf(value));
        }
        return detail;
    }

    // a dish with its nutrients per gram (micrograms, kcal); the search gives its default serving, the detail them all
    private Map<String, Object> dish(Food food, boolean allServings) {
        Map<String, Object> dish = new HashMap<>();
        dish.put("id", food.id);
        dish.put("localisedName", food.name);
        dish.put("localisedDescription", food.description);
        dish.put("microgramCarbohydratePerGram", Math.round(food.per100g.get("carbohydrate_g") * 10000));
        dish.put("microgramProteinPerGram", Math.round(food.per100g.get("protein_g") * 10000));
        dish.put("microgramFatPerGram", Math.round(food.per100g.get("fat_g") * 10000));
        dish.put("kCaloriesPerGram", food.per100g.get("calories_kcal") / 100);
        Map<String, Object> portion = serving(food.id * 10, "1 " + food.serving, food.unit, "portion", 1, food.grams,
                List.of(Map.of("1", food.serving), Map.of("0,2-.", food.servings)), true);
        if (allServings) {
            dish.put("servings", List.of(portion, serving(food.id * 10 + 1, "1 " + food.unit, food.unit, "unit", 100, 1,
                    List.of(Map.of("0-.", food.unit)), false)));
        } else {
            dish.put("defaultServing", portion);
        }
        return dish;
    }

    private static Map<String, Object> serving(int id, String name, String unit, String type, int quantity, float real,
                                               List<Map<String, String>> plurals, boolean isDefault) {
        Map<String, Object> serving = new HashMap<>();
        serving.put("id", id);
        serving.put("localisedName", name);
        serving.put("measureUnit", unit);
        serving.put("type", type);
        serving.put("quantity", quantity);
        serving.put("real", real);
        serving.put("servingPlurables", plurals);
        serving.put("isDefault", isDefault);
        return serving;
    }

    // the foods whose colour is nearest the mean colour of the photo, best first
    private List<Map<String, Object>> byPhoto(byte[] photo, String hash) throws Exception {
        if (photo == null || !sha1(photo).equals(hash)) throw new Refused(400, "The file header is not the SHA-1 of the photo");
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(photo));
        if (image == null) throw new Refused(400, "Not an image");
        long r = 0, g = 0, b = 0, n = (long) image.getWidth() * image.getHeight();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                r += rgb >> 16 & 0xff;
                g += rgb >> 8 & 0xff;
                b += rgb & 0xff;
            }
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (Food food : data.foods) {
            int c = Integer.parseInt(food.colour.substring(1), 16);
            double score = 1 - Math.sqrt(Math.pow((c >> 16 & 0xff) - r / n, 2) + Math.pow((c >> 8 & 0xff) - g / n, 2)
                    + Math.pow((c & 0xff) - b / n, 2)) / 441.7;
            if (score > 0.9) found.add(Map.of("id", String.valueOf(food.id), "localisedName", food.name, "score", score, "probability", (score - 0.9) * 10));
        }
        found.sort(Comparator.comparingDouble(f -> -(double) f.get("score")));
        return found;
    }

    // the days of the forecast of the nearest place, dated from today
    private List<Map<String, Object>> forecast(double lat, double lon) {
        Place place = data.forecasts.stream().min(Comparator.comparingDouble(p ->
                Math.pow(p.lat - lat, 2) + Math.pow((p.lon - lon) * Math.cos(Math.toRadians(lat)), 2))).get();
        List<Map<String, Object>> days = new ArrayList<>();
        for (int i = 0; i < place.days.size(); i++) {
            Map<String, Object> day = new HashMap<>(place.days.get(i));
            day.put("date", LocalDate.now().plusDays(i).toString());
            days.add(day);
        }
        return days;
    }

    private static final class Data {
        List<String> nutrients;
        List<Food> foods;
        List<Place> forecasts;
    }

    private static final class Food {
        int id;
        String name, description, colour, unit, serving, servings;
        float grams;
        Map<String, Double> per100g;
    }

    private static final class Place {
        double lat, lon;
        List<Map<String, Object>> days;
    }
}
