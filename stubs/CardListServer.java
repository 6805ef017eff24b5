// Stand-in for the card-list server that updateCardlist downloads from, which can't be reached
// from here. Start it with: java stubs/CardListServer.java PORT FILE
// It serves FILE (UTF-8; a card a line: the English name, a tab, the Japanese name, or the
// English name alone) encoded as Shift_JIS at /static/cardname.txt, on 127.0.0.1 only,
// gzip-compressed when the request's Accept-Encoding asks for gzip.
// The program reaches it through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPOutputStream;

public class CardListServer {
	public static void main(String[] args) throws Exception {
		Path file = Path.of(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/static/cardname.txt", exchange -> {
			byte[] body = Files.readString(file, StandardCharsets.UTF_8).getBytes(Charset.forName("Shift_JIS"));
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=Shift_JIS");
			String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
			if (accept != null && accept.contains("gzip")) {
				ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
				try (GZIPOutputStream gzip = new GZIPOutputStream(gzipped)) {
					gzip.write(body);
				}
				body = gzipped.toByteArray();
				exchange.getResponseHeaders().set("Content-Encoding", "gzip");
			}
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("Serving " + file + " at http://127.0.0.1:" + args[0] + "/static/cardname.txt");
	}
}
