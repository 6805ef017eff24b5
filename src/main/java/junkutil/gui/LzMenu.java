/*
 * Builds one JMenuBar from path-like specs. Each top-level menu is created the first time its
 * label appears and is added to the bar in that order. Later specs with the same label reuse that
 * menu through the LinkedHashMap, so items appear in call order.
 */
package junkutil.gui;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * "メニュー(M)/項目(I),Ctrl+I" の形の指定からメニューバーを組み立てる。
 * 括弧の中の文字がニーモニック、"," の後がアクセラレータ(省略可)。
 */
public class LzMenu {
	private JMenuBar menuBar = new JMenuBar();
	private Map menus = new LinkedHashMap();

	public void addMenu(String spec, Action action) {
		// The spec must contain '/'. Otherwise indexOf gives -1 and substring(0, -1) throws.
		int slash = spec.indexOf('/');
		String menuLabel = spec.substring(0, slash);
		// Limit 2 splits only at the first comma, so "変換(T),Ctrl+T" gives ["変換(T)", "Ctrl+T"].
		String[] item = spec.substring(slash + 1).split(",", 2);

		JMenu menu = (JMenu)menus.get(menuLabel);
		if (menu == null) {
			menu = new JMenu(menuLabel);
			setMnemonic(menu, menuLabel);
			menus.put(menuLabel, menu);
			menuBar.add(menu);
		}

		JMenuItem menuItem = new JMenuItem(action);
		menuItem.setText(item[0]);
		setMnemonic(menuItem, item[0]);
		if (item.length > 1) {
			// "Ctrl+T" -> "ctrl T"
			String keys = item[1].trim();
			int plus = keys.lastIndexOf('+');
			// For "Ctrl+Shift+T", the last '+' is at index 10, so modifiers become "ctrl shift "
			// and the key is "T". With no '+', modifiers are empty and the whole string is the
			// key.
			String modifiers = keys.substring(0, plus + 1).replace('+', ' ').toLowerCase();
			menuItem.setAccelerator(KeyStroke.getKeyStroke(modifiers + keys.substring(plus + 1)));
		}
		menu.add(menuItem);
	}

	private static void setMnemonic(JMenuItem menuItem, String label) {
		int paren = label.indexOf('(');
		// Uses only the character right after the first '('. A label without '(', or one ending in
		// it, gets no mnemonic.
		if (paren != -1 && paren + 1 < label.length()) {
			menuItem.setMnemonic(label.charAt(paren + 1));
		}
	}

	public JMenuBar getMenuBar() {
		return menuBar;
	}
}
