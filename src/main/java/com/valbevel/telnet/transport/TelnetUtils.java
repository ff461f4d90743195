/*
 * Lays out a table of strings as aligned text lines.
 */
package com.valbevel.telnet.transport;

import com.valbevel.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TelnetUtils {

	/**
	 * The rows, one a line, each cell but the last padded to its column's widest cell and two spaces.
	 */
	public static String toList(List<List<String>> table) {
		// In the first pass, widths[i] becomes the length of the longest cell in column i. Rows
		// may differ in length, and a column is added as soon as any row reaches it.
		List<Integer> widths = new ArrayList<>();
		for (List<String> row : table) {
			for (int i = 0; i < row.size(); i++) {
				if (widths.size() == i) {
					widths.add(0);
				}
				widths.set(i, Math.max(widths.get(i), row.get(i).length()));
			}
		}
		List<String> lines = new ArrayList<>();
		for (List<String> row : table) {
			StringBuilder line = new StringBuilder();
			for (int i = 0; i < row.size(); i++) {
				// Column widths 4 and 13 pad "cpu" and "help" to 6 characters each and leave the
				// last cell unpadded, so lines carry no trailing spaces.
				line.append(i < row.size() - 1 ? StringUtils.rightPad(row.get(i), widths.get(i) + 2) : row.get(i));
			}
			lines.add(line.toString());
		}
		// Lines are joined with CRLF and have no final line break; an empty table gives an empty
		// string.
		return String.join("\r\n", lines);
	}
}
