/*
 * Switches Swing to the platform look and feel, and refreshes components built before the switch.
 */
package junkutil.gui;

import java.awt.Component;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * ルック・アンド・フィールの切り替え。
 */
public class LzLookAndFeel {
	/**
	 * プラットフォームのルック・アンド・フィールにする。設定できなければ今のままにする。
	 */
	public static void toSystem() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			// Any failure is caught here, so startup goes on.
			System.err.println("Look and feel not set: " + e);
		}
	}

	/**
	 * 設定より前に作られたコンポーネントに今のルック・アンド・フィールを当てる。
	 */
	public static void update(Component component) {
		// Walks the whole tree under the component, so passing the top-level frame refreshes every
		// child.
		SwingUtilities.updateComponentTreeUI(component);
	}
}
