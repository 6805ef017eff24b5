/*
 * Wraps card names found in pasted text in 《》 brackets, adding the other-language name when
 * index.txt pairs the two names, and can strip that markup again. The name table is read lazily
 * from index.txt into two maps and three name lists on the first transfer2 call. updateCardlist
 * downloads a tab-separated list, rewrites index.txt as Japanese/English lines and clears
 * indexFileList so the next transfer reloads it. A single static frame instance holds this state,
 * and main builds a Swing window whose menu items and buttons call these methods on it or copy
 * either text area to the system clipboard.
 */
package jp.evdetra;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

import junkutil.common.FileUtil;
import junkutil.common.StringUtil;
import junkutil.gui.LzLookAndFeel;
import junkutil.gui.LzMenu;
import junkutil.set.LzList;

public class MtgTransfer extends JFrame {
	/**
	 * Output lines always end with this separator, while input is split on \r?\n, so either line
	 * ending is accepted.
	 */
	private static final String ln = System.getProperty("line.separator");
	
	/**
	 * index.txt の各行を表すリスト。
	 */
	private List indexFileList = null;
	
	/**
	 * 日本語カード名と英語カード名の対照表。キーが日本語名で値が英語名。
	 */
	private Map transMapJp = new HashMap();
	/**
	 * Reverse of transMapJp, from English name to Japanese name; it is filled only from slash
	 * lines, so English-only names are absent and a lookup returns null. If an English name
	 * appears twice, the later line wins.
	 */
	private Map transMapEn = new HashMap();

	/**
	 * Whole "Japanese/English" lines as read, used to spot text that already holds both names.
	 */
	private List cardnameListJpEn = new ArrayList();
	private List cardnameListJp = new ArrayList();
	/**
	 * Takes English names from both paired and English-only lines, so it can be longer than
	 * cardnameListJp.
	 */
	private List cardnameListEn = new ArrayList();
	
	/**
	 * 長いカード名ほど先に並ぶように比較する。長さが同じなら辞書順。
	 */
	private class LongestComparator implements Comparator {
		/**
		 * Example: "Fire // Ice" (11 chars) against "Ice" (3) returns 3 - 11 = -8, so the longer
		 * name sorts first and is matched before any shorter name it contains.
		 */
		public int compare(Object arg1, Object arg2){
			String cardname1 = (String)arg1;
			String cardname2 = (String)arg2;
			if (cardname1.length() != cardname2.length()) {
				return cardname2.length() - cardname1.length();
			}
			return cardname1.compareTo(cardname2);
		}
	}
	private Comparator longest = new LongestComparator();

	/**
	 * 各行で見つかったカード名を《日本語名/英語名》の形に変換する。
	 *
	 * @param argStr 変換前のテキスト
	 * @return 変換後のテキスト
	 */
	public String transfer2(String argStr) {
		// String.split drops trailing empty strings, so blank lines at the end of the input do not
		// reach the output.
		List argList = Arrays.asList(argStr.split("\r?\n"));
		StringBuffer buff = new StringBuffer();

		try {
			// A null list means the table is not loaded, either on first use or after
			// updateCardlist; initTrans clears the old entries so a reload does not mix old and
			// new names.
			if (indexFileList == null) {
				initTrans();

				indexFileList = FileUtil.readLines("index.txt");

				Iterator i = indexFileList.iterator();
				while (i.hasNext()) {
					String line = (String)i.next();
					// In index.txt, a line with a slash is a Japanese/English pair. A line without
					// a slash is an English name with no Japanese counterpart. The first slash ends the
					// Japanese name, since an English split-card name holds slashes ("Fire // Ice").
					if (line.indexOf("/") != -1) {
						String[] cardname = line.split("/", 2);
						transMapJp.put(cardname[0], cardname[1]);
						transMapEn.put(cardname[1], cardname[0]);
						cardnameListJp.add(cardname[0]);
						cardnameListEn.add(cardname[1]);
						cardnameListJpEn.add(line);
					} else {
						cardnameListEn.add(line);
					}
				}
			}
			// The lists are re-sorted on every call, not only after loading, so each search loop
			// below tries longer names first.
			cardnameListJpEn = new LzList(cardnameListJpEn).sort(longest).list();
			cardnameListJp = new LzList(cardnameListJp).sort(longest).list();
			cardnameListEn = new LzList(cardnameListEn).sort(longest).list();
		} catch (IOException e) {
			// A read failure comes back as the result text, which transAction places in the
			// right-hand pane.
			return "Error: " + e.getMessage();
		}

	// Each line is bracketed at most once: four passes run in order, and the first hit appends the
	// line and jumps to the next input line.
	lineLabel:
		for (Iterator i = argList.iterator(); i.hasNext(); ) {
			String line = (String)i.next();

			for (Iterator j = cardnameListJpEn.iterator(); j.hasNext(); ) {
				String cardnameJpEn = (String)j.next();

				// A pair that is already bracketed is kept unchanged, which stops it from being
				// wrapped a second time.
				if (line.indexOf("《" + cardnameJpEn + "》") != -1) {
					buff.append(line).append(ln);
					continue lineLabel;
				}
			}

			for (Iterator j = cardnameListJpEn.iterator(); j.hasNext(); ) {
				String cardnameJpEn = (String)j.next();

				if (line.indexOf(cardnameJpEn) != -1) {
					// Only the first occurrence is wrapped, so a second name on the same line
					// stays plain.
					line = StringUtil.replaceFirst(line, cardnameJpEn, "《" + cardnameJpEn + "》");
					buff.append(line).append(ln);
					continue lineLabel;
				}
			}

			// English names come before Japanese ones, and an English-only name gets plain
			// brackets with no slash.
			for (Iterator j = cardnameListEn.iterator(); j.hasNext(); ) {
				String cardnameEn = (String)j.next();

				if (line.indexOf(cardnameEn) != -1) {
					String cardnameJp = (String)transMapEn.get(cardnameEn);
					if (cardnameJp != null ) {
						line = StringUtil.replaceFirst(line, cardnameEn, "《" + cardnameJp + "/" + cardnameEn + "》");
					} else {
						line = StringUtil.replaceFirst(line, cardnameEn, "《" + cardnameEn + "》");						
					}
					buff.append(line).append(ln);
					continue lineLabel;
				}
			}

			for (Iterator j = cardnameListJp.iterator(); j.hasNext(); ) {
				String cardnameJp = (String)j.next();

				if (line.indexOf(cardnameJp) != -1) {
					String cardnameEn = (String)transMapJp.get(cardnameJp);
					if (cardnameEn != null ) {
						line = StringUtil.replaceFirst(line, cardnameJp, "《" + cardnameJp + "/" + cardnameEn + "》");
					} else {
						line = StringUtil.replaceFirst(line, cardnameEn, "《" + cardnameJp + "》");						
					}
					buff.append(line).append(ln);
					continue lineLabel;
				}
			}
			// With no match in any pass, the line is copied unchanged.
			buff.append(line).append(ln);
		}
		String afterStr =  new String(buff);
		// Collapses doubled brackets, which appear when a pass wraps a name the user had already
		// bracketed. For example, "《《名/Name》》" becomes "《名/Name》".
		afterStr = afterStr.replaceAll("《《", "《");
		afterStr = afterStr.replaceAll("》》", "》");
		return afterStr;
	}
	/**
	 * Replaces every map and list with a fresh empty one before index.txt is read again.
	 */
	private void initTrans() {
		transMapJp = new HashMap();
		transMapEn = new HashMap();
		cardnameListJpEn = new ArrayList();
		cardnameListJp = new ArrayList();
		cardnameListEn = new ArrayList();
	}

	/**
	 * 《日本語名/英語名》の表記から括弧と日本語名を取り除く。
	 */
	public String backTransfer(String argStr) {
		// Example: "《稲妻/Lightning Bolt》" loses "《稲妻/" here and "》" on the next line, leaving
		// "Lightning Bolt". A lone "《" before a name without a slash is also removed.
		String beforeStr = argStr.replaceAll("《[^/《》]+/|《" , "");
		beforeStr = beforeStr.replaceAll("》", "");
		return beforeStr;
	}

	/**
	 * カードリストを更新する。
	 */
	public String updateCardlist() {
		URL url = null;
		HttpURLConnection http = null;

		try {
			url = new URL("http://whisper.wisdom-guild.net/static/cardname.txt");
			http = (HttpURLConnection)url.openConnection();
			http.setRequestMethod("GET");
		} catch (Exception e) {
			// URL or connection setup failures return as "Error:" text rather than throwing.
			return "Error: " + e.getMessage();
		}

		http.setRequestProperty("Host","whisper.wisdom-guild.net");
		http.setRequestProperty("Connection","keep-alive");
		http.setRequestProperty("Referer","http://whisper.wisdom-guild.net/");
		http.setRequestProperty("User-Agent","Mozilla/5.0 (Windows NT 5.1) AppleWebKit/535.1 (KHTML, like Gecko) Chrome/13.0.782.220 Safari/535.1");
		http.setRequestProperty("Accept","text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		http.setRequestProperty("Accept-Encoding","gzip,deflate,sdch");
		http.setRequestProperty("Accept-Language","ja,en-US;q=0.8,en;q=0.6");
		http.setRequestProperty("Accept-Charset","Shift_JIS,utf-8;q=0.7,*;q=0.3");

		String cardListStr = null;
		try {
			http.connect();
			InputStream in = http.getInputStream();
			// A server that honors the requested gzip sends the list compressed.
			if ("gzip".equalsIgnoreCase(http.getContentEncoding())) {
				in = new GZIPInputStream(in);
			}
			// Reads one byte at a time into memory; the buffer keeps those single-byte reads
			// cheap.
			BufferedInputStream bis = new BufferedInputStream(in);
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			PrintStream out = new PrintStream(bout);
			int data;
			while ((data = bis.read()) != -1) {
				out.write(data);
			}
			out.flush();
			out.close();
			// The body is always decoded as Shift_JIS, whatever the response declares.
			cardListStr = bout.toString("Shift_JIS");
			StringBuffer buff = new StringBuffer();
			List lines = Arrays.asList(cardListStr.split("\r?\n"));
			for (Iterator i = lines.iterator(); i.hasNext(); ) {
				String line = (String)i.next();
				// Example: "Lightning Bolt\t稲妻" is written as "稲妻/Lightning Bolt", matching the
				// index.txt pair format. A one-column line stays English-only, and columns beyond
				// the second are ignored.
				String[] column = line.split("\\t");
				if (column.length == 1) {
					buff.append(column[0]).append(ln);
				} else {
					buff.append(column[1] + "/" + column[0]).append(ln);
				}
			}

			// index.txt is written only after the whole body has been read and converted, so an
			// earlier failure leaves the file untouched.
			FileUtil.writeFile("index.txt", new String(buff));
		} catch (Exception e) {
			return "Error: " + e.getMessage();
		} finally {
			// Runs on success and on failure once a connection object exists.
			http.disconnect();
		}

		// Forces transfer2 to reload the new file; this is reached only on success.
		indexFileList = null;

		return "Ok";
	}

	/**
	 * Created during class initialization, before main runs, and shared by every action below.
	 */
	private static MtgTransfer mtg = new MtgTransfer();
	private static JTextArea beforeText = new JTextArea();
	private static JTextArea afterText = new JTextArea();
	private static JScrollPane beforeScr = new JScrollPane(beforeText);
	private static JScrollPane afterScr = new JScrollPane(afterText);
	private static JPanel buttonPanel = new JPanel();
	private static Action updateCardlistAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				String error = mtg.updateCardlist();
				// Success is silent; only results containing "Error:" open a dialog.
				if (error.indexOf("Error:") != -1) {
					JOptionPane.showMessageDialog(mtg, error);
				}
			}
		};
	private static Action transAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// Converts the left pane into the right pane; backTransAction works the other way.
				afterText.setText(mtg.transfer2(beforeText.getText()));
			}
		};
	private static Action backTransAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				beforeText.setText(mtg.backTransfer(afterText.getText()));
			}
		};
	private static Action beforeCopyAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				StringSelection selection = new StringSelection(beforeText.getText());
				// With a null owner, nothing is notified when another program replaces the
				// clipboard contents.
				clipboard.setContents(selection, null);
			}
		};
	private static Action afterCopyAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				StringSelection selection = new StringSelection(afterText.getText());
				clipboard.setContents(selection, null);
			}
		};

	/**
	 * The components were built during static initialization, before main calls
	 * LzLookAndFeel.toSystem, so each one is passed to LzLookAndFeel.update afterwards.
	 */
	private static void updateComponents() {
		LzLookAndFeel.update(mtg);
		LzLookAndFeel.update(beforeText);
		LzLookAndFeel.update(afterText);
		LzLookAndFeel.update(beforeScr);
		LzLookAndFeel.update(afterScr);
		LzLookAndFeel.update(buttonPanel);
	}

	public static void main(String[] args) {
		LzLookAndFeel.toSystem();
		updateComponents();
		
		LzMenu menu = new LzMenu();
		menu.addMenu("ファイル(F)/変換(T),Ctrl+T", transAction);
		menu.addMenu("ファイル(F)/逆変換(B),Ctrl+B", backTransAction);
		menu.addMenu("ファイル(F)/カードリストを更新(R),Ctrl+R", updateCardlistAction);
		menu.addMenu("編集(E)/変換前をコピー(B)", beforeCopyAction);
		menu.addMenu("編集(E)/返還後をコピー(A)", afterCopyAction);

		mtg.setJMenuBar(menu.getMenuBar());
		// Closing the window ends the program; the fixed 640x480 frame holds two 310-wide panes
		// side by side.
		mtg.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		mtg.setTitle("カード名翻訳機");
		mtg.setSize(640, 480);
		mtg.setResizable(false);

		mtg.getContentPane().setLayout(new BorderLayout());

		beforeScr.setPreferredSize(new Dimension(310, 350));
		afterScr.setPreferredSize(new Dimension(310, 350));

		JButton beforeCopyButton = new JButton(beforeCopyAction);
		beforeCopyButton.setText("コピー");
		JButton transButton = new JButton(transAction);
		transButton.setText("変換");
		JButton backtransButton = new JButton(backTransAction);
		backtransButton.setText("逆変換");
		JButton afterCopyButton = new JButton(afterCopyAction);
		afterCopyButton.setText("コピー");

		buttonPanel.add(beforeCopyButton);
		buttonPanel.add(transButton);
		buttonPanel.add(backtransButton);
		buttonPanel.add(afterCopyButton);

		// The source text sits on the left, the result on the right and the buttons below.
		mtg.getContentPane().add(BorderLayout.WEST, beforeScr);
		mtg.getContentPane().add(BorderLayout.EAST, afterScr);
		mtg.getContentPane().add(BorderLayout.SOUTH, buttonPanel);
		mtg.setVisible(true);
	}
}
