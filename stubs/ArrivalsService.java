// Stand-in for the bus arrivals service that Parada.getLlegadas asks (the real one can't be had here).
// A small working replacement: java stubs/ArrivalsService.java PORT, then start the app with
// -Dservidor=http://127.0.0.1:PORT (run both from the project's folder).
// It answers GET /geo/servicegeo.asmx/getArriveStop?...&idStop=N with an <Arrives> root holding one
// <Arrive> per bus heading to stop N, worked out from the buses in service listed in stubs/buses
// (line;destination;stop it is heading to;metres to it, or - when its position is not known).
// Time left is the distance at one fixed speed; a bus with no known position gives 999999 for time
// and distance and PositionTypeBus 0 (1 when known). idClient and passKey are ignored.

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ArrivalsService {

	static final int METRES_PER_SECOND = 5;

	public static void main(String[] args) throws Exception {
		List<String> buses = Files.readAllLines(Path.of("stubs/buses"), StandardCharsets.UTF_8);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/geo/servicegeo.asmx/getArriveStop", exchange -> {
			String stop = "";
			for (String pair : exchange.getRequestURI().getQuery().split("&"))
				if (pair.startsWith("idStop="))
					stop = pair.substring("idStop=".length());
			List<String[]> arriving = new ArrayList<>();
			for (String bus : buses) {
				String[] f = bus.split(";");
				if (!bus.startsWith("#") && f.length == 4 && f[2].equals(stop))
					arriving.add(new String[] {f[0], f[1], f[3].equals("-") ? "999999" : f[3]});
			}
			// nearest first; a bus with no known position (999999) comes last
			arriving.sort(Comparator.comparingInt(f -> Integer.parseInt(f[2])));
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Arrives>\n");
			for (String[] f : arriving) {
				boolean known = !f[2].equals("999999");
				xml.append("<Arrive><idLine>").append(f[0]).append("</idLine><Destination>").append(f[1])
						.append("</Destination><TimeLeftBus>").append(known ? Integer.parseInt(f[2]) / METRES_PER_SECOND : 999999)
						.append("</TimeLeftBus><DistanceBus>").append(f[2]).append("</DistanceBus><PositionTypeBus>")
						.append(known ? 1 : 0).append("</PositionTypeBus></Arrive>\n");
			}
			byte[] body = xml.append("</Arrives>\n").toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("Arrivals stand-in on http://127.0.0.1:" + args[0]);
	}
}
