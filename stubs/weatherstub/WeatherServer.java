// Stand-in for the weather web service that the app calls (weather-data.example's /aws/*.ashx and
// api.openweathermap.org's /data/2.5/*): a small HTTP server on 127.0.0.1 that computes each
// answer from the request and the station data in stations.txt beside this class. The app's
// AUW_prefs string "server_url" (set to getUrl()) points HttpFetcher at it.
package weatherstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeatherServer {

    private final HttpServer server;
    private final List<Station> stations;

    /** Starts the server on 127.0.0.1 at the port (0 = any free port). */
    public WeatherServer(int port) throws IOException {
        stations = readStations();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        WeatherServer weatherServer = new WeatherServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Weather stand-in listening on " + weatherServer.getUrl());
    }

    /**
     * appid, units and lang are ignored. No key is checked, where OpenWeatherMap answers 401
     * without a valid one, and values go out as written in stations.txt whatever units asks for,
     * where OpenWeatherMap defaults to kelvin.
     */
    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String body = null;

        if (path.equals("/aws/weather.ashx") || path.equals("/aws/forecast.ashx")) {
            // The primary source knows Australian stations only; anything else gets an empty body.
            Station station = find(query.get("id"));
            if (station != null && station.country.equals("AU")) {
                body = path.endsWith("weather.ashx") ? current(station) : forecast(station, station.days.size());
            } else {
                body = "";
            }
        } else if (path.equals("/data/2.5/weather")) {
            Station station = find(query.get("id"));
            body = station != null ? current(station) : null;
        } else if (path.equals("/data/2.5/forecast/daily")) {
            Station station = find(query.get("id"));
            body = station != null ? forecast(station, intParam(query, "cnt", 7)) : null;
        } else if (path.equals("/data/2.5/find")) {
            body = findStations(query);
        }

        int code = body == null || body.isEmpty() ? 404 : 200;
        if (body == null)
            body = "{\"cod\":\"404\",\"message\":\"city not found\"}";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // Current conditions: dt is now; sunrise and sunset are today's in the station's zone.
    private String current(Station s) {
        LocalDate today = LocalDate.now(s.zone);
        StringBuilder sb = new StringBuilder();
        sb.append("{\"id\":").append(s.id).append(",\"name\":").append(quote(s.name));
        sb.append(",\"coord\":{\"lat\":").append(s.lat).append(",\"lon\":").append(s.lon).append('}');
        // This is the time of the request, whereas OpenWeatherMap's dt is when its data was
        // calculated.
        sb.append(",\"dt\":").append(System.currentTimeMillis() / 1000L);
        sb.append(",\"main\":{\"temp\":").append(s.temp).append(",\"pressure\":").append(s.pressure)
                .append(",\"humidity\":").append(s.humidity).append('}');
        sb.append(",\"wind\":{\"deg\":").append(s.windDeg).append(",\"speed\":").append(s.windSpeed);
        if (s.windGust != null)
            sb.append(",\"gust\":").append(s.windGust);
        sb.append('}');
        // Each weather entry holds only a description, where OpenWeatherMap also sends id, main
        // and icon. The real reply also carries fields such as clouds and visibility that this one
        // lacks.
        sb.append(",\"weather\":[{\"description\":").append(quote(s.weather)).append("}]");
        sb.append(",\"sys\":{\"country\":").append(quote(s.country))
                .append(",\"sunrise\":").append(epochSeconds(today, s.sunrise, s.zone))
                .append(",\"sunset\":").append(epochSeconds(today, s.sunset, s.zone)).append('}');
        sb.append(",\"cod\":200}");
        return sb.toString();
    }

    // Daily forecast: the first cnt days of the station, from today (noon local time) on.
    private String forecast(Station s, int cnt) {
        LocalDate today = LocalDate.now(s.zone);
        int days = Math.max(0, Math.min(cnt, s.days.size()));
        StringBuilder sb = new StringBuilder();
        sb.append("{\"city\":{\"id\":").append(s.id).append(",\"name\":").append(quote(s.name))
                .append(",\"country\":").append(quote(s.country)).append("},\"cnt\":").append(days)
                .append(",\"list\":[");
        for (int i = 0; i < days; i++) {
            String[] day = s.days.get(i);
            if (i > 0)
                sb.append(',');
            sb.append("{\"dt\":").append(epochSeconds(today.plusDays(i), LocalTime.NOON, s.zone));
            sb.append(",\"temp\":{\"min\":").append(day[0]).append(",\"max\":").append(day[1]).append('}');
            // Each day gives only a minimum and maximum temperature and a description.
            // OpenWeatherMap's daily items also carry day, night, evening and morning
            // temperatures, pressure, humidity and wind.
            sb.append(",\"weather\":[{\"description\":").append(quote(day[2])).append("}]}");
        }
        sb.append("]}");
        return sb.toString();
    }

    // Search by name (q: names containing the text, any case) or by position (lat/lon: nearest
    // first), at most cnt results.
    private String findStations(Map<String, String> query) {
        List<Station> found = new ArrayList<>();
        if (query.containsKey("q")) {
            String text = query.get("q").toLowerCase(Locale.ROOT);
            for (Station s : stations) {
                if (s.name.toLowerCase(Locale.ROOT).contains(text))
                    found.add(s);
            }
        } else if (query.containsKey("lat") && query.containsKey("lon")) {
            double lat = Double.parseDouble(query.get("lat"));
            double lon = Double.parseDouble(query.get("lon"));
            found.addAll(stations);
            // All stations are listed, nearest first, however far away they are; OpenWeatherMap's
            // find by coordinates returns only cities in a circle around the point.
            found.sort(Comparator.comparingDouble(s -> distanceKm(lat, lon, s.lat, s.lon)));
        } else {
            return null;
        }

        int cnt = Math.min(intParam(query, "cnt", 10), found.size());
        StringBuilder sb = new StringBuilder();
        sb.append("{\"cod\":\"200\",\"count\":").append(cnt).append(",\"list\":[");
        for (int i = 0; i < cnt; i++) {
            Station s = found.get(i);
            if (i > 0)
                sb.append(',');
            sb.append("{\"id\":").append(s.id).append(",\"name\":").append(quote(s.name));
            sb.append(",\"coord\":{\"lat\":").append(s.lat).append(",\"lon\":").append(s.lon).append('}');
            sb.append(",\"sys\":{\"country\":").append(quote(s.country)).append("}}");
        }
        sb.append("]}");
        return sb.toString();
    }

    private Station find(String id) {
        for (Station s : stations) {
            if (String.valueOf(s.id).equals(id))
                return s;
        }
        return null;
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static long epochSeconds(LocalDate date, LocalTime time, ZoneId zone) {
        return date.atTime(time).atZone(zone).toEpochSecond();
    }

    private static int intParam(Map<String, String> query, String name, int defaultValue) {
        try {
            return Integer.parseInt(query.get(name));
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null)
            return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private static String quote(String text) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\')
                sb.append('\\');
            sb.append(c);
        }
        return sb.append('"').toString();
    }

    private static List<Station> readStations() throws IOException {
        List<Station> list = new ArrayList<>();
        InputStream in = WeatherServer.class.getResourceAsStream("stations.txt");
        if (in == null)
            throw new IOException("weatherstub/stations.txt not on the class path");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            Map<String, String> fields = new HashMap<>();
            List<String[]> days = new ArrayList<>();
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("#"))
                    continue;
                if (line.isEmpty()) {
                    if (!fields.isEmpty())
                        list.add(new Station(fields, days));
                    fields = new HashMap<>();
                    days = new ArrayList<>();
                    continue;
                }
                int space = line.indexOf(' ');
                String key = space < 0 ? line : line.substring(0, space);
                String value = space < 0 ? "" : line.substring(space + 1).trim();
                if (key.equals("day"))
                    days.add(value.split(" ", 3));
                else
                    fields.put(key, value);
            }
            if (!fields.isEmpty())
                list.add(new Station(fields, days));
        }
        return list;
    }

    private static class Station {
        final int id;
        final String name, country, weather;
        final double lat, lon, temp, pressure, windDeg, windSpeed;
        final int humidity;
        final Double windGust;
        final ZoneId zone;
        final LocalTime sunrise, sunset;
        final List<String[]> days;

        Station(Map<String, String> f, List<String[]> days) {
            id = Integer.parseInt(f.get("id"));
            name = f.get("name");
            country = f.get("country");
            lat = Double.parseDouble(f.get("lat"));
            lon = Double.parseDouble(f.get("lon"));
            zone = ZoneId.of(f.get("zone"));
            sunrise = LocalTime.parse(f.get("sunrise"));
            sunset = LocalTime.parse(f.get("sunset"));
            temp = Double.parseDouble(f.get("temp"));
            pressure = Double.parseDouble(f.get("pressure"));
            humidity = Integer.parseInt(f.get("humidity"));
            windDeg = Double.parseDouble(f.get("wind_deg"));
            windSpeed = Double.parseDouble(f.get("wind_speed"));
            windGust = f.containsKey("wind_gust") ? Double.valueOf(f.get("wind_gust")) : null;
            weather = f.get("weather");
            this.days = days;
        }
    }
}
