/*
 * Stand-in for the app's weather server, which can't be had here: a small HTTP server that
 * answers the endpoints the app calls (get_data.php, get_meteo.php, get_webcam.php,
 * get_blog.php) from the data files beside it, computing each answer from the request. Forecasts
 * follow one rule per comune, day and hour, so every screen agrees. Image URLs point back at this
 * server, which draws a plain placeholder PNG for each.
 *
 * Run: java -cp target/test-classes stubserver.WeatherServer [port] (8089 by default).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class WeatherServer {

    static final String[] DESCRIPTIONS = {"non disponibile", "sereno", "poco nuvoloso", "nuvoloso",
            "coperto", "pioggia debole", "pioggia", "temporale", "neve", "nebbia"};
    static final String[] WIND = {"N", "NE", "E", "SE", "S", "SO", "O", "NO"};
    static final String[] SLOTS = {"giorno", "notte", "mattina", "pomeriggio", "sera"};
    static final String[] REGIONS = {"Abruzzo", "Basilicata", "Calabria", "Campania", "Emilia Romagna",
            "Friuli Venezia Giulia", "Lazio", "Liguria", "Lombardia", "Marche", "Molise", "Piemonte",
            "Puglia", "Sardegna", "Sicilia", "Toscana", "Trentino Alto Adige", "Umbria", "Valle d'Aosta",
            "Veneto"};
    static final int FORECAST_DAYS = 7;
    static final int OVERVIEW_DAYS = 3;

    private final Path data;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer http;

    public WeatherServer(Path data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        new WeatherServer(Paths.get(System.getProperty("stubserver.data", "stubs/server/data"))).start(port);
        System.out.println("Stub weather server on http://localhost:" + port + "/");
    }

    public void start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** The request log: every path and query asked for, oldest first. */
    public List<String> requests() {
        return requests;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestURI().toString());
            if (path.startsWith("/img/")) {
                send(exchange, 200, "image/png", placeholder(path));
                return;
            }
            Map<String, String> params = new HashMap<String, String>();
            // as in PHP's $_REQUEST, the posted form overrides the query
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            // The body is read as a form whatever the method or Content-Type, unlike PHP, which
            // fills $_POST only from a form-encoded or multipart POST body.
            parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/img/";
            String script = path.substring(path.lastIndexOf('/') + 1);
            Object answer = answer(script, params, base);
            if (answer == null) {
                boolean object = script.equals("get_blog.php") || params.getOrDefault("op", "").startsWith("get_mappa")
                        || (script.equals("get_meteo.php") && !"22".equals(params.get("tipo")));
                send(exchange, 404, "application/json", (object ? "{}" : "[]").getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json", Json.write(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The answer to one request, or null for an unknown operation or id. */
    public Object answer(String script, Map<String, String> p, String img) throws IOException {
        String op = p.getOrDefault("op", "");
        switch (script) {
            case "get_data.php":
                switch (op) {
                    case "meteo_real_time_lat_lon":
                        return nowFor(nearest(p), 10);
                    case "meteo_real_time_fav":
                        return nowFor(byIds(p.getOrDefault("ids", "")), Integer.MAX_VALUE);
                    case "comuni_lat_lon":
                        List<Object> comuni = new ArrayList<Object>();
                        for (String[] c : limit(nearest(p), 15)) {
                            comuni.add(Json.obj("id", c[0], "nome", c[1], "sigla_provincia", c[2]));
                        }
                        return comuni;
                    case "get_radar":
                        return radars(img);
                    case "get_animazione_radar_italia":
                        List<Object> frames = new ArrayList<Object>();
                        for (String hours : new String[]{"3h", "6h", "12h", "24h", "48h"}) {
                            frames.add(Json.obj("ore", hours, "url", img + "radar_italia_" + hours + "_" + hourStamp() + ".png"));
                        }
                        return frames;
                    case "get_satelliti":
                        List<Object> satellites = new ArrayList<Object>();
                        for (String[] s : rows("satelliti.csv")) {
                            satellites.add(Json.obj("img", img + "satellite_" + s[0] + "_" + hourStamp() + ".png", "minitit", s[1], "minidesc", s[2]));
                        }
                        return satellites;
                    case "get_mappe_list":
                        Map<String, Object> sections = Json.obj("principali", new ArrayList<Object>(), "secondarie", new ArrayList<Object>());
                        for (String[] m : rows("mappe.csv")) {
                            ((List<Object>) sections.get(m[2])).add(Json.obj("id_mappa", m[0], "nome", m[1]));
                        }
                        return sections;
                    case "get_mappa_dettaglio":
                        return mapDetails(p.getOrDefault("id", ""), img);
                    case "get_terremoti_real_time":
                        List<Object> quakes = new ArrayList<Object>();
                        for (String[] t : rows("terremoti.csv")) {
                            quakes.add(Json.obj("id", t[0], "titolo", t[1], "descrizione", t[2], "lat", t[3], "lon", t[4],
                                    "txt_data", t[5], "txt_luogo", t[6], "txt_magnitudo", t[7]));
                        }
                        return quakes;
                    default:
                        return null;
                }
            case "get_meteo.php":
                switch (p.getOrDefault("tipo", "")) {
                    case "22":
                        return week(comune(p.getOrDefault("lid", "")));
                    case "1":
                        return hours(comune(p.getOrDefault("lid", "")));
                    case "3":
                        return Json.obj("italia", overview("italia", img));
                    case "4":
                        Map<String, Object> regions = new LinkedHashMap<String, Object>();
                        for (String region : REGIONS) {
                            regions.put(region, overview(region.toLowerCase().replaceAll("[^a-z]", "_"), img));
                        }
                        return regions;
                    default:
                        return null;
                }
            case "get_webcam.php":
                if (!"leggi_id_webcam_comune_frontend_app".equals(op)) {
                    return null;
                }
                List<Object> webcams = new ArrayList<Object>();
                for (String[] w : rows("webcams.csv")) {
                    if (w[1].equals(p.get("lid"))) {
                        webcams.add(Json.obj(
                                "webcam", Json.obj("id", w[0], "descrizione_breve", w[2], "descrizione", w[3], "url", img + "webcam_" + w[0] + "_" + hourStamp() + ".png"),
                                "dettaglio", Json.obj("latitudine", w[4], "longitudine", w[5])));
                    }
                }
                return webcams;
            case "get_blog.php":
                List<String[]> posts = rows("posts.csv");
                posts.sort(Comparator.comparing((String[] post) -> Integer.parseInt(post[0])).reversed());
                if ("get_posts".equals(op) || "get_recent_posts".equals(op)) {
                    int count = Integer.parseInt(p.getOrDefault("count", "10"));
                    int page = Integer.parseInt(p.getOrDefault("page", "1"));
                    List<Object> list = new ArrayList<Object>();
                    for (int i = (page - 1) * count; i >= 0 && i < posts.size() && i < page * count; i++) {
                        String[] post = posts.get(i);
                        list.add(Json.obj("id", Integer.parseInt(post[0]), "title", post[1], "title_plain", post[1], "thumbnail", img + "post_" + post[0] + ".png"));
                    }
                    return Json.obj("posts", list);
                }
                if ("get_post".equals(op)) {
                    for (String[] post : posts) {
                        if (post[0].equals(p.get("id"))) {
                            return Json.obj("post", Json.obj("content", post[3], "date", post[2]));
                        }
                    }
                }
                return null;
            default:
                return null;
        }
    }

    // ---- comuni ----

    /** Comuni by distance from lat/lon, nearest first. */
    List<String[]> nearest(Map<String, String> p) throws IOException {
        final double lat = Double.parseDouble(p.getOrDefault("lat", "45.4687693"));
        final double lon = Double.parseDouble(p.getOrDefault("lon", "9.1901858"));
        List<String[]> comuni = rows("comuni.csv");
        comuni.sort(Comparator.comparingDouble((String[] c) -> distance(lat, lon, Double.parseDouble(c[4]), Double.parseDouble(c[5]))));
        return comuni;
    }

    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    List<String[]> byIds(String ids) throws IOException {
        List<String[]> found = new ArrayList<String[]>();
        for (String id : ids.split(",")) {
            String[] c = comune(id.trim());
            if (c != null) {
                found.add(c);
            }
        }
        return found;
    }

    String[] comune(String id) throws IOException {
        for (String[] c : rows("comuni.csv")) {
            if (c[0].equals(id)) {
                return c;
            }
        }
        return null;
    }

    static List<String[]> limit(List<String[]> list, int max) {
        return list.subList(0, Math.min(max, list.size()));
    }

    // ---- the forecast rule ----

    static int description(String[] c, LocalDate day, int hour) {
        return 1 + Math.floorMod(Integer.parseInt(c[0]) * 7 + day.getDayOfYear() * 3 + hour / 6, 9);
    }

    static double temperature(String[] c, LocalDate day, int hour) {
        double base = 26 - 0.9 * (Double.parseDouble(c[4]) - 36);
        double season = -9 * Math.cos(2 * Math.PI * (day.getDayOfYear() - 20) / 365.0);
        double daily = 5 * Math.sin(2 * Math.PI * (hour - 9) / 24.0);
        int spread = Math.floorMod(Integer.parseInt(c[0]) + day.getDayOfYear(), 5) - 2;
        return Math.round((base + season + daily + spread) * 10) / 10.0;
    }

    static int windSpeed(String[] c, LocalDate day, int hour) {
        return Math.floorMod(Integer.parseInt(c[0]) * 3 + day.getDayOfYear() + hour, 12);
    }

    static double precipitation(int description) {
        return description >= 5 && description <= 8 ? (description - 4) * 1.5 : 0;
    }

    List<Object> nowFor(List<String[]> comuni, int max) {
        LocalDateTime now = today().atTime(LocalDateTime.now().toLocalTime());
        List<Object> list = new ArrayList<Object>();
        for (String[] c : limit(comuni, max)) {
            int description = description(c, now.toLocalDate(), now.getHour());
            list.add(Json.obj("id", c[0], "nome", c[1], "sigla_provincia", c[2], "description", String.valueOf(description),
                    "description_str", DESCRIPTIONS[description], "temp", String.valueOf(temperature(c, now.toLocalDate(), now.getHour()))));
        }
        return list;
    }

    Object week(String[] c) {
        if (c == null) {
            return null;
        }
        List<Object> days = new ArrayList<Object>();
        for (LocalDate day : forecastDays()) {
            double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
            for (int h = 0; h < 24; h++) {
                min = Math.min(min, temperature(c, day, h));
                max = Math.max(max, temperature(c, day, h));
            }
            int description = description(c, day, 12);
            int wind = windSpeed(c, day, 12);
            days.add(Json.obj("giorno", day.toString(), "id_comune", c[0], "description", description,
                    "description_str", DESCRIPTIONS[description], "tmin", String.valueOf(min), "tmax", String.valueOf(max),
                    "precipitation_indice", precipitation(description) > 0 ? 1 : 0,
                    "precipitation_str", precipitation(description) > 0 ? "precipitazioni" : "assenti",
                    "windir", wind * 30 % 360, "windvel", wind, "direzione_vento", WIND[wind % 8]));
        }
        return days;
    }

    Object hours(String[] c) {
        if (c == null) {
            return null;
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        Map<String, Object> texts = new LinkedHashMap<String, Object>();
        for (LocalDate day : forecastDays()) {
            String key = day.format(DateTimeFormatter.ofPattern("dd.M.yyyy"));
            Map<String, Object> hours = new LinkedHashMap<String, Object>();
            for (int h = 0; h < 24; h++) {
                int description = description(c, day, h);
                double temp = temperature(c, day, h);
                double rain = precipitation(description);
                int wind = windSpeed(c, day, h);
                hours.put(String.format("%02d", h), Json.obj("id_comune", c[0], "description_time", description,
                        "description_str", DESCRIPTIONS[description], "temp", temp, "precipitation", rain,
                        "precipitation_indice", rain > 0 ? 1 : 0, "precipitation_str", rain > 0 ? rain + " mm" : "assenti",
                        "heatindex", Math.round((temp - 0.1 * wind) * 10) / 10.0, "intensita_vento_str", wind == 0 ? "-" : (wind < 6 ? "debole" : "moderato"),
                        "windir", wind * 30 % 360, "direzione_vento", WIND[wind % 8], "windvel", wind / 3.6,
                        "windchill", Math.round((temp - 0.2 * wind) * 10) / 10.0, "hrel", 55 + (h * 7 + description) % 40,
                        "p", 1005 + Math.floorMod(Integer.parseInt(c[0]) + day.getDayOfYear(), 20), "hzero", 800 + (int) (temp * 100)));
            }
            answer.put(key, hours);
            texts.put(key, "<p>" + capitalize(c[1]) + ": " + DESCRIPTIONS[description(c, day, 12)] + " durante il giorno.</p>");
        }
        answer.put("testi_full", texts);
        return answer;
    }

    /** Today's date, or the date that the system property stubserver.today (yyyy-MM-dd) sets. */
    static LocalDate today() {
        String today = System.getProperty("stubserver.today");
        return today == null ? LocalDate.now() : LocalDate.parse(today);
    }

    /** Forecast days from today's date on. */
    static List<LocalDate> forecastDays() {
        List<LocalDate> days = new ArrayList<LocalDate>();
        for (int i = 0; i < FORECAST_DAYS; i++) {
            days.add(today().plusDays(i));
        }
        return days;
    }

    Map<String, Object> overview(String area, String img) {
        Map<String, Object> days = new LinkedHashMap<String, Object>();
        for (int i = 0; i < OVERVIEW_DAYS; i++) {
            String key = today().plusDays(i).format(DateTimeFormatter.ofPattern("ddMMyyyy"));
            Map<String, Object> day = new LinkedHashMap<String, Object>();
            for (String slot : SLOTS) {
                String prefix = img + "overview_" + area + "_" + key + "_" + slot + "_";
                Map<String, Object> layers = Json.obj("cartina", prefix + "cartina.png", "pioggia", prefix + "pioggia.png",
                        "neve", prefix + "neve.png", "temperatura", prefix + "temperatura.png");
                if (slot.equals("giorno")) {
                    layers.put("testi", "<p>" + capitalize(area.replace('_', ' ')) + ", previsioni per il " + key.substring(0, 2) + "/" + key.substring(2, 4)
                            + ": " + DESCRIPTIONS[1 + Math.floorMod(area.hashCode() + i, 9)] + ".</p>");
                }
                day.put(slot, layers);
            }
            days.put(key, day);
        }
        return days;
    }

    Object mapDetails(String id, String img) throws IOException {
        for (String[] m : rows("mappe.csv")) {
            if (m[0].equals(id)) {
                Map<String, Object> answer = Json.obj("id_mappa", m[0], "nome", m[1]);
                for (int i = 0; i < OVERVIEW_DAYS; i++) {
                    LocalDate day = today().plusDays(i);
                    Map<String, Object> hours = new LinkedHashMap<String, Object>();
                    for (int h = 0; h < 24; h++) {
                        hours.put(String.format("%02d", h), img + "mappa_" + id + "_" + day + "_" + String.format("%02d", h) + ".png");
                    }
                    answer.put(day.toString(), hours);
                }
                return answer;
            }
        }
        return null;
    }

    List<Object> radars(String img) throws IOException {
        List<Object> list = new ArrayList<Object>();
        for (String[] r : rows("radar.csv")) {
            list.add(Json.obj("img", img + "radar_" + r[0] + "_" + hourStamp() + ".png", "title", r[1], "descr", r[2], "key", r[0],
                    "minidesc", r[3], "nomefonte", r[4], "linkfonte", r[5], "link", r[5] + r[0]));
        }
        return list;
    }

    static String hourStamp() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHH"));
    }

    static String capitalize(String text) {
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    // ---- plumbing ----

    List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : Files.readAllLines(data.resolve(file), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split(";", -1));
            }
        }
        return rows;
    }

    static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            // A pair with no '=' is dropped here, unlike PHP, which keeps such a name with an
            // empty string as its value.
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** A plain PNG whose colour follows its name, so different images look different. */
    static byte[] placeholder(String path) throws IOException {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Color colour = Color.getHSBColor((path.hashCode() & 0xffff) / 65536f, 0.45f, 0.75f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                boolean frame = x < 8 || y < 8 || x >= image.getWidth() - 8 || y >= image.getHeight() - 8;
                image.setRGB(x, y, frame ? colour.darker().getRGB() : colour.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + (type.startsWith("application") ? "; charset=utf-8" : ""));
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Just enough JSON writing for the answers above. */
    static class Json {
        static Map<String, Object> obj(Object... keysAndValues) {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                map.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return map;
        }

        static String write(Object value) {
            StringBuilder out = new StringBuilder();
            write(value, out);
            return out.toString();
        }

        private static void write(Object value, StringBuilder out) {
            if (value instanceof Map) {
                out.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    out.append(sep);
                    write(String.valueOf(e.getKey()), out);
                    out.append(':');
                    write(e.getValue(), out);
                    sep = ",";
                }
                out.append('}');
            } else if (value instanceof List) {
                out.append('[');
                String sep = "";
                for (Object item : (List<?>) value) {
                    out.append(sep);
                    write(item, out);
                    sep = ",";
                }
                out.append(']');
            } else if (value instanceof Number || value instanceof Boolean) {
                out.append(value);
            } else {
                out.append('"');
                for (char ch : String.valueOf(value).toCharArray()) {
                    if (ch == '"' || ch == '\\') {
                        out.append('\\').append(ch);
                    } else if (ch < 0x20) {
                        out.append(String.format("\\u%04x", (int) ch));
                    } else {
                        out.append(ch);
                    }
                }
                out.append('"');
            }
        }
    }
}
