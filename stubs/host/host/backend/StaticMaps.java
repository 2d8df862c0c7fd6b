// Stand-in for the Google Static Maps API that StaticMapCreator calls: draws the requested path (an encoded polyline)
// and markers on a plain background, as a PNG of the requested size. Its URL is sent unencoded ('|', '{', '`'...),
// which the JDK's HttpServer refuses, so this one reads the request line off a plain socket.
package host.backend;

import android.content.Context;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import utils.maps.StaticMapCreator;

public class StaticMaps {

    private final ServerSocket socket = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
    /** The paths drawn, as (lat, lon) points */
    public final List<List<double[]>> paths = new ArrayList<>();

    private StaticMaps() throws IOException {
        Thread thread = new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket client = socket.accept()) {
                    serve(client);
                } catch (IOException ignored) {
                }
            }
        }, "static-maps");
        thread.setDaemon(true);
        thread.start();
    }

    /** Starts the map server and points the app (static_maps_base_url) at it. */
    public static StaticMaps start(Context app) throws IOException {
        StaticMaps maps = new StaticMaps();
        app.getSharedPreferences("it.brilavik.golife.shared_init", Context.MODE_PRIVATE).edit()
                .putString(StaticMapCreator.BASE_URL_KEY, "http://127.0.0.1:" + maps.socket.getLocalPort() + "/").commit();
        return maps;
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void serve(Socket client) throws IOException {
        InputStream in = client.getInputStream();
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
            int b = in.read();
            if (b < 0) return;
            head.write(b);
        }
        String target = head.toString(StandardCharsets.ISO_8859_1).split(" ")[1];
        byte[] png = target.startsWith("/maps/api/staticmap?") ? draw(target.substring(20)) : null;
        OutputStream out = client.getOutputStream();
        out.write(((png == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK\r\nContent-Type: image/png")
                + "\r\nContent-Length: " + (png == null ? 0 : png.length) + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        if (png != null) out.write(png);
        out.flush();
    }

    private byte[] draw(String query) throws IOException {
        // Google's service requires size and a key; this stub falls back to 640x360 and ignores
        // the key and every style option.
        int width = 640, height = 360;
        List<double[]> path = new ArrayList<>(), markers = new ArrayList<>();
        for (String parameter : query.split("&")) {
            String value = parameter.substring(parameter.indexOf('=') + 1);
            if (parameter.startsWith("size=")) {
                width = Integer.parseInt(value.split("x")[0]);
                height = Integer.parseInt(value.split("x")[1]);
            } else if (parameter.startsWith("markers=")) {
                // Only the last location of a markers parameter is drawn, and only as numeric
                // lat,lon, where Google draws each location and also geocodes addresses.
                String[] at = value.substring(value.lastIndexOf('|') + 1).split(",");
                markers.add(new double[]{Double.parseDouble(at[0]), Double.parseDouble(at[1])});
            } else if (parameter.startsWith("path=")) {
                // Only the enc: polyline form is read, and a later path parameter replaces an
                // earlier one, where Google also takes coordinate lists and draws several paths.
                path = decode(value.substring(value.indexOf("enc:") + 4));
            }
        }
        synchronized (paths) {
            paths.add(path);
        }
        List<double[]> all = new ArrayList<>(path);
        all.addAll(markers);
        double minLat = all.stream().mapToDouble(p -> p[0]).min().orElse(0), maxLat = all.stream().mapToDouble(p -> p[0]).max().orElse(0);
        double minLon = all.stream().mapToDouble(p -> p[1]).min().orElse(0), maxLon = all.stream().mapToDouble(p -> p[1]).max().orElse(0);
        double scale = Math.min((width - 40) / Math.max(maxLon - minLon, 1e-6), (height - 40) / Math.max(maxLat - minLat, 1e-6));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xe8e4d8));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.RED);
        g.setStroke(new BasicStroke(5));
        for (int i = 1; i < path.size(); i++) {
            g.drawLine(x(path.get(i - 1), minLon, scale), y(path.get(i - 1), maxLat, scale), x(path.get(i), minLon, scale), y(path.get(i), maxLat, scale));
        }
        for (int i = 0; i < markers.size(); i++) {
            g.setColor(i == 0 ? new Color(0x2e7d32) : Color.BLACK);
            g.fillOval(x(markers.get(i), minLon, scale) - 8, y(markers.get(i), maxLat, scale) - 8, 16, 16);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static int x(double[] point, double minLon, double scale) {
        return 20 + (int) ((point[1] - minLon) * scale);
    }

    private static int y(double[] point, double maxLat, double scale) {
        return 20 + (int) ((maxLat - point[0]) * scale);
    }

    // Google's encoded polyline: per point, the lat and lon deltas in 1e-5 degrees, zigzag, in 5-bit groups + 63
    static List<double[]> decode(String encoded) {
        List<double[]> points = new ArrayList<>();
        int index = 0, lat = 0, lon = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int k = 0; k < 2; k++) {
                int shift = 0, result = 0, b;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                delta[k] = (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            }
            lat += delta[0];
            lon += delta[1];
            points.add(new double[]{lat / 1e5, lon / 1e5});
        }
        return points;
    }
}
