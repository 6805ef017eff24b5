/*
 * Exercises MtgTransfer through index.txt in the working directory. Conversion wraps card names in
 * 《》 and back conversion strips them. updateCardlist downloads a gzip'd Shift_JIS list through a
 * local HTTP server used as the HTTP proxy, then rewrites the index. The GUI test checks menus,
 * buttons and clipboard copies as a user meets them. Tests share index.txt and the proxy system
 * properties, so converting tests write or delete the index first, and the proxy is cleared after
 * every test.
 */
package jp.evdetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.Test;

public class MtgTransferTest {
	/**
	 * Expected output ends every line with the platform separator, whether the input used \r\n or
	 * \n.
	 */
	static final String ln = System.lineSeparator();
	static final Path index = Path.of("index.txt");

	static void writeIndex(String... lines) throws Exception {
		// One entry per line, in UTF-8, replacing any earlier index.
		Files.write(index, Arrays.asList(lines), StandardCharsets.UTF_8);
	}

	/**
	 * Runs after every test, so proxy settings from the update tests can't reach later tests.
	 */
	@After
	public void clearProxy() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void convertWrapsEachLinesFirstNameLongestFirst() throws Exception {
		// Entries are either Japanese/English or English alone. "罠+$1/Trap (X)" carries regex and
		// replacement metacharacters.
		writeIndex("Fire", "稲妻/Lightning Bolt", "火炎破/Fire Bolt", "罠+$1/Trap (X)");
		String in = "稲妻で攻撃\r\nCast Lightning Bolt\nkeep 《稲妻/Lightning Bolt》 as is\n"
				+ "Fire Bolt!\nFire and 《Fire》\nCast Trap (X)\nnothing";
		// Per line: "Fire Bolt" takes the longer entry over "Fire". A name already inside 《》 is
		// kept. In "Fire and 《Fire》" only the bare "Fire" is wrapped, and "nothing" passes through
		// unchanged.
		String out = "《稲妻/Lightning Bolt》で攻撃" + ln + "Cast 《稲妻/Lightning Bolt》" + ln
				+ "keep 《稲妻/Lightning Bolt》 as is" + ln + "《火炎破/Fire Bolt》!" + ln
				+ "《Fire》 and 《Fire》" + ln + "Cast 《罠+$1/Trap (X)》" + ln + "nothing" + ln;
		assertEquals(out, new MtgTransfer().transfer2(in));
	}

	@Test
	public void convertWithoutIndexReportsError() throws Exception {
		Files.deleteIfExists(index);
		// A missing index comes back as text starting "Error:", not as an exception.
		assertTrue(new MtgTransfer().transfer2("Fire").startsWith("Error:"));
	}

	@Test
	public void backConvertKeepsEnglishNames() {
		// 《稲妻/Lightning Bolt》 becomes its English part, and 《Fire》 loses only its brackets.
		assertEquals("Lightning Bolt and Fire" + ln,
				new MtgTransfer().backTransfer("《稲妻/Lightning Bolt》 and 《Fire》" + ln));
	}

	@Test
	public void updateWritesIndexAndNextConvertUsesIt() throws Exception {
		writeIndex("稲妻/Lightning Bolt");
		MtgTransfer mtg = new MtgTransfer();
		// Converting before the update proves the old index was loaded.
		assertEquals("《稲妻/Lightning Bolt》" + ln, mtg.transfer2("Lightning Bolt"));

		// The server honors the requested gzip, as a real one may.
		ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(gzipped)) {
			// Each line is the English name, a tab and the Japanese name, or English alone, with
			// CRLF endings.
			gzip.write("Counterspell\t対抗呪文\r\nFire\r\n".getBytes(Charset.forName("Shift_JIS")));
		}
		byte[] body = gzipped.toByteArray();
		// Port 0 takes any free port, and the server binds to loopback only.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/static/cardname.txt", exchange -> {
			// The gzip encoding is sent whatever the request asked, so the client must decompress.
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
			// Routing HTTP through this local proxy lets the test answer the download itself.
			assertEquals("Ok", mtg.updateCardlist());
		} finally {
			// Stops the server even when the assertion fails.
			server.stop(0);
		}
		// The rewritten index turns each pair around into Japanese/English in UTF-8.
		assertEquals(Arrays.asList("対抗呪文/Counterspell", "Fire"), Files.readAllLines(index, StandardCharsets.UTF_8));
		// The same instance now uses the new list: Lightning Bolt is gone, so it stays plain.
		assertEquals("Lightning Bolt" + ln + "《対抗呪文/Counterspell》" + ln + "《Fire》" + ln,
				mtg.transfer2("Lightning Bolt\n対抗呪文\nFire"));
	}

	@Test
	public void updateWithoutServerReportsError() throws Exception {
		int port;
		// Binding port 0 and then closing the socket yields a port nothing listens on, so the
		// proxy connection fails.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
		assertTrue(new MtgTransfer().updateCardlist().startsWith("Error:"));
	}

	static JTextArea pane(Container content, String side) {
		BorderLayout layout = (BorderLayout)content.getLayout();
		// Unwraps the JScrollPane at one BorderLayout side to reach its text area. The casts throw
		// if the layout differs.
		return (JTextArea)((JScrollPane)layout.getLayoutComponent(side)).getViewport().getView();
	}

	static Object clipboard() throws Exception {
		// Reads the system clipboard as a string, which needs a display.
		return Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
	}

	@Test
	public void startConvertAndCopyAsAUser() throws Exception {
		writeIndex("稲妻/Lightning Bolt");
		MtgTransfer.main(new String[0]);
		// Finds the window that main opened by its title and visibility among all frames.
		MtgTransfer frame = (MtgTransfer)Arrays.stream(Frame.getFrames())
				.filter(f -> "カード名翻訳機".equals(f.getTitle()) && f.isVisible()).findFirst().get();

		StringBuilder menus = new StringBuilder();
		JMenuBar bar = frame.getJMenuBar();
		for (int m = 0; m < bar.getMenuCount(); m++) {
			JMenu menu = bar.getMenu(m);
			// Records each menu's text, mnemonic character and ':'. An item's accelerator prints
			// as "ctrl pressed T", or null when none is set.
			menus.append(menu.getText()).append((char)menu.getMnemonic()).append(':');
			for (int i = 0; i < menu.getItemCount(); i++) {
				JMenuItem item = menu.getItem(i);
				menus.append(' ').append(item.getText()).append((char)item.getMnemonic()).append(item.getAccelerator());
			}
			menus.append('\n');
		}
		assertEquals("ファイル(F)F: 変換(T)Tctrl pressed T 逆変換(B)Bctrl pressed B カードリストを更新(R)Rctrl pressed R\n"
				+ "編集(E)E: 変換前をコピー(B)Bnull 返還後をコピー(A)Anull\n", menus.toString());

		Container content = frame.getContentPane();
		JTextArea left = pane(content, BorderLayout.WEST);
		JTextArea right = pane(content, BorderLayout.EAST);
		Container buttons = (Container)((BorderLayout)content.getLayout()).getLayoutComponent(BorderLayout.SOUTH);
		JButton[] button = Arrays.stream(buttons.getComponents()).toArray(JButton[]::new);
		// The button order is copy input, convert, back convert, copy output.
		assertEquals("コピー 変換 逆変換 コピー", Arrays.stream(button).map(JButton::getText).reduce((a, b) -> a + " " + b).get());

		// invokeAndWait runs the clicks on the event thread and returns only after they finish, so
		// the assertions see the result.
		SwingUtilities.invokeAndWait(() -> {
			left.setText("稲妻で攻撃");
			button[1].doClick();
		});
		assertEquals("《稲妻/Lightning Bolt》で攻撃" + ln, right.getText());
		SwingUtilities.invokeAndWait(() -> button[0].doClick());
		assertEquals("稲妻で攻撃", clipboard());
		// button[3] copies the right pane's converted text.
		SwingUtilities.invokeAndWait(() -> button[3].doClick());
		assertEquals("《稲妻/Lightning Bolt》で攻撃" + ln, clipboard());
		SwingUtilities.invokeAndWait(frame::dispose);
	}
}
