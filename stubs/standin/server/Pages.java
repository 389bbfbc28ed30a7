/*
 * Stand-in web pages served by the stand-in server beside the app's API: the Oyster balance
 * sign-in (R.string.oyster_url), the terms and the privacy policy (onboarding_terms_link,
 * onboarding_privacy_link, terms_url), the travel guide (remote config travel_guide_link) and
 * the icons the remote config names (travel_guide_icon, the promoted apps' iconURL), each a
 * solid circle in its colour.
 */
package standin.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

final class Pages {

    private static final Map<String, String[]> PAGES = Map.of(
            "/oyster", new String[]{"Oyster balance", "<p>Sign in to see your Oyster card balance and journeys.</p>"
                    + "<form method=\"post\"><p><label>E-mail <input type=\"email\" name=\"email\"></label></p>"
                    + "<p><label>Password <input type=\"password\" name=\"password\"></label></p>"
                    + "<p><button>Sign in</button></p></form>"},
            "/terms", new String[]{"Terms and conditions", "<p>The app shows bus times, routes and fares as"
                    + " a guide only. Times can change without notice.</p><p>A subscription renews until it is"
                    + " cancelled in the store's account settings.</p>"},
            "/privacy", new String[]{"Privacy policy", "<p>The app uses your location to find stops near you."
                    + " Analytics can be turned off under More, About.</p><p>Nothing is sold to third parties.</p>"},
            "/guide", new String[]{"Things to do in London", "<ul><li>A river walk along the South Bank</li>"
                    + "<li>Markets on a Saturday morning</li><li>Parks and gardens on a bus ride out</li></ul>"});

    private static final Map<String, Color> ICONS = Map.of(
            "/icons/guide.png", new Color(0xD32F2F),
            "/icons/tube.png", new Color(0x1565C0),
            "/icons/cycle.png", new Color(0x2E7D32));

    private Pages() {
    }

    static void register(StandInServer server) {
        for (Map.Entry<String, String[]> page : PAGES.entrySet()) {
            server.route(page.getKey(), ex -> {
                String[] p = PAGES.get(ex.getRequestURI().getPath());
                if (p == null) {
                    StandInServer.send(ex, 404, "text/plain", "not found");
                    return;
                }
                StandInServer.send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                        + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + p[0] + "</title></head>"
                        + "<body style=\"font-family:sans-serif\"><h1>" + p[0] + "</h1>" + p[1] + "</body></html>");
            });
        }
        server.route("/icons/", ex -> {
            Color colour = ICONS.get(ex.getRequestURI().getPath());
            if (colour == null) {
                StandInServer.send(ex, 404, "text/plain", "not found");
                return;
            }
            byte[] png = circle(colour);
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(png);
            }
        });
    }

    private static byte[] circle(Color colour) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(colour);
        g.fillOval(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
