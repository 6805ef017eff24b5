/*
 * Reads a whole text file into a list of lines, and writes a string to a file, both as UTF-8
 * through java.nio.file.Files.
 */
package junkutil.common;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * テキストファイルを UTF-8 で読み書きする。
 */
public class FileUtil {
	public static List readLines(String path) throws IOException {
		return Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
	}

	public static void writeFile(String path, String text) throws IOException {
		// With no open options, Files.write creates the file or truncates and overwrites it.
		Files.write(Paths.get(path), text.getBytes(StandardCharsets.UTF_8));
	}
}
