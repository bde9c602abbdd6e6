/*
 * Replacement for the card company's SOAP web services (AppEvledor.asmx and AppService.asmx), which can't be had
 * here. It answers the methods that the app calls, by method name, on both service paths, from the rows of a plain
 * text data file, and serves the placeholder *.png files of stubs/ for image paths. Settings (system properties):
 *   stub.data    the data file, one row a line, fields split by '|' (default stubs/sample-data.txt)
 *   stub.outbox  the file that EnviarCorreo "sends" its mail to (default target/outbox.txt)
 * start() points this JVM's HTTP requests at the server through http.proxyHost and http.proxyPort, so that the
 * app's own host names reach it.
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StubServer {

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    private final List<String[]> rows = new ArrayList<String[]>();
    private final Path outbox;
    private final HttpServer server;

    public StubServer(Path data, Path outbox) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                rows.add(line.trim().split("\\|", -1));
            }
        }
        this.outbox = outbox;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/AppEvledor.asmx", this::soap);
        server.createContext("/AppService.asmx", this::soap);
        server.createContext("/", this::image);
        server.start();
    }

    /** Starts a server on the settings' files and points this JVM's HTTP requests at it. */
    public static StubServer start() throws IOException {
        StubServer stub = new StubServer(Paths.get(System.getProperty("stub.data", "stubs/sample-data.txt")),
                Paths.get(System.getProperty("stub.outbox", "target/outbox.txt")));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.server.getAddress().getPort()));
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    private void image(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Path file = Paths.get("stubs", path.substring(path.lastIndexOf('/') + 1));
        if (path.endsWith(".png") && Files.isRegularFile(file)) {
            // not image/png: the JVM's URL.getContent() would turn that into an image producer, not a stream
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            send(exchange, 200, Files.readAllBytes(file));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private void soap(HttpExchange exchange) throws IOException {
        Element call;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
                    .getElementsByTagNameNS(ENV, "Body").item(0);
            call = firstElement(body.getFirstChild());
        } catch (Exception e) {
            throw new IOException(e);
        }
        Map<String, String> args = new HashMap<String, String>();
        for (Element arg = firstElement(call.getFirstChild()); arg != null; arg = firstElement(arg.getNextSibling())) {
            args.put(arg.getLocalName(), arg.getTextContent().trim());
        }
        String method = call.getLocalName();
        String result = answer(method, args);
        String body = result == null
                ? "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>Unknown method "
                        + escape(method) + "</faultstring></soap:Fault>"
                : "<" + method + "Response xmlns=\"" + call.getNamespaceURI() + "\"><" + method + "Result>"
                        + result + "</" + method + "Result></" + method + "Response>";
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        send(exchange, result == null ? 500 : 200, ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\""
                + ENV + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8));
    }

    /** The content of the method's result element, null for a method it doesn't know. */
    private String answer(String method, Map<String, String> args) throws IOException {
        switch (method) {
            case "EnviarCorreo": {
                String address = args.get("Correo");
                if (row("user", address) == null) {
                    return "No existe usuario con el correo " + escape(address);
                }
                Files.writeString(outbox, address + " " + args.get("Codigo") + "\n", StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                return "Correo enviado";
            }
            case "RegistroMovil": {
                if (row("user", args.get("Documento")) == null) {
                    return "No existe usuario con ese correo";
                }
                return "Teléfono registrado";
            }
            case "ValidarAcceso": {
                String[] user = row("user", args.get("Documento"));
                return user != null && user[2].equals(args.get("Clave")) ? "Acceso correcto" : "No autorizado";
            }
            case "ConsultaImagen": {
                StringBuilder out = new StringBuilder();
                for (String[] row : rows) {
                    if (row[0].equals("banner") && row[1].equals(args.get("Tipo")) && row[2].equals(args.get("Pantalla"))) {
                        out.append(element("Imagen", new String[] {"Url", "Sitio"}, row[3], row[4]));
                    }
                }
                return out.toString();
            }
            case "Ubicacion":
                return nearby("point", "Location", args, Double.MAX_VALUE, Integer.MAX_VALUE,
                        new String[] {"Id", "Nombre", "Direccion", "Latitud", "Longitud", "Distancia"});
            case "Evledor":
                return nearby("bus", "ListEvledor", args, 1.5, 4,
                        new String[] {"Nombre", "Latitud", "Longitud", "Distancia"});
            case "UsosTarjeta":
                return ofCard("use", "ListUsos", args.get("Tarjeta"));
            case "RecargasTarjeta":
                return ofCard("recharge", "ListRecargas", args.get("Tarjeta"));
            default:
                return null;
        }
    }

    /** The rows of that kind within reach of (lat1, lon1), nearest first, their distance in km added. */
    private String nearby(String kind, String element, Map<String, String> args, double reach, int most, String[] fields) {
        double lat = Double.parseDouble(args.get("lat1"));
        double lon = Double.parseDouble(args.get("lon1"));
        List<String[]> found = new ArrayList<String[]>();
        for (String[] row : rows) {
            if (row[0].equals(kind)) {
                String[] values = new String[fields.length];
                System.arraycopy(row, 1, values, 0, fields.length - 1);
                double km = kilometres(lat, lon, Double.parseDouble(values[fields.length - 3]),
                        Double.parseDouble(values[fields.length - 2]));
                values[fields.length - 1] = String.format(Locale.ROOT, "%.3f", km);
                if (km <= reach) {
                    found.add(values);
                }
            }
        }
        found.sort(Comparator.comparingDouble(values -> Double.parseDouble(values[fields.length - 1])));
        StringBuilder out = new StringBuilder();
        for (String[] values : found.subList(0, Math.min(most, found.size()))) {
            out.append(element(element, fields, values));
        }
        return out.toString();
    }

    private String ofCard(String kind, String element, String card) {
        StringBuilder out = new StringBuilder();
        for (String[] row : rows) {
            if (row[0].equals(kind) && row[1].equals(card)) {
                out.append(element(element, new String[] {"Tarjeta", "Fecha", "Importe", "Concepto"},
                        row[1], row[2], row[3], row[4]));
            }
        }
        return out.toString();
    }

    private String[] row(String kind, String key) {
        for (String[] row : rows) {
            if (row[0].equals(kind) && row[1].equals(key)) {
                return row;
            }
        }
        return null;
    }

    /** Great-circle distance in km. */
    private static double kilometres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String element(String name, String[] fields, String... values) {
        StringBuilder out = new StringBuilder("<" + name + ">");
        for (int i = 0; i < fields.length; i++) {
            out.append('<').append(fields[i]).append('>').append(escape(values[i])).append("</").append(fields[i]).append('>');
        }
        return out.append("</").append(name).append('>').toString();
    }

    private static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Element firstElement(Node node) {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
