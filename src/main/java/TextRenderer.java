/*
 * Loads a paged text resource and a bitmap font, then measures, word-wraps and draws text glyph by
 * glyph by clipping the shared font image. loadText must run first: it reads the page table and
 * the font metrics, image and character map. loadPage then loads one page's lineStarts and
 * charCodes, which the measuring and drawing methods index by line. Line n spans charCodes from
 * lineStarts[n] up to, not including, lineStarts[n + 1]. Drawing methods bracket their glyph loop
 * with saveClip and restoreClip.
 */
import javax.microedition.lcdui.Image;

// Character codes: -1 is a space, -2 a line break, -3 a placeholder;
// codes of -8 and below stand for glyphs 128 and up.
public final class TextRenderer {
	/**
	 * Indexed by alignment mode for shiftFor: mode 1 halves the size (centre), mode 2 uses it
	 * whole (right or bottom), and mode 0 shifts by 31, which is 0 for any non-negative size.
	 */
	private static final byte[] shifts = { 31, 1, 0 };

	/**
	 * Top-left corner of each glyph in the font image; drawing offsets the image by these.
	 */
	private static int[] glyphX;
	private static int[] glyphY;
	private static byte[] charWidths;
	private static byte lineHeight;
	private static byte spaceWidth;
	private static byte letterSpacing;
	/**
	 * Character map; replaceGlyphs takes a character's glyph index as the number of newlines that
	 * precede it.
	 */
	private static String charTable;
	private static byte[] charCodes;
	private static short[] lineStarts;
	private static Image fontImage = null;
	private static int pageIndex = 0;
	private static int pageCount = 0;
	/**
	 * Offsets into pageData bounding a second set of lines, read by getLineBytes independently of
	 * the loaded page.
	 */
	private static short[] pageOffsets;
	private static byte[] pageData;
	private static String resourceName;

	public static final void loadText(String name) {
		try {
			resourceName = name;
			DataIo.openResource(name);
			DataIo.readInt();
			byte count;
			// The table holds count offsets, giving count - 1 segments.
			pageCount = (count = DataIo.readByte()) - 1;
			pageOffsets = DataIo.readShorts(count);
			pageData = DataIo.readBytes(DataIo.readShort());
			pageIndex = 0;
			DataIo.closeInput();
			DataIo.openResource("/f1.def");
			int glyphCount;
			glyphX = DataIo.readUnsignedBytes(glyphCount = DataIo.readUnsignedByte());
			glyphY = DataIo.readUnsignedBytes(glyphCount);
			charWidths = DataIo.readBytes(glyphCount);
			lineHeight = DataIo.readByte();
			spaceWidth = DataIo.readByte();
			letterSpacing = DataIo.readByte();
			// The value read is replaced by 0, so glyphs are drawn with no extra gap between them.
			letterSpacing = 0;
			DataIo.closeInput();
			fontImage = GraphicsUtil.loadImage("/f1");
			DataIo.openResource("/f1.map");
			DataIo.skipBytes(2L);
			StringBuffer buffer = new StringBuffer();

			// Reads one map line per glyph, in glyph order.
			for (int index = 0; index < glyphX.length; ++index) {
				buffer.append(DataIo.readLine());
			}

			charTable = buffer.toString();
			DataIo.closeInput();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The resource holds a leading length-prefixed block and then one length-prefixed block per
	 * page; page 2, for example, skips the leading block and two page blocks.
	 */
	public static final void loadPage(int page) {
		try {
			DataIo.openResource(resourceName);
			DataIo.skipBytes(DataIo.readInt());

			for (int index = 0; index < page; ++index) {
				DataIo.skipBytes(DataIo.readInt());
			}

			DataIo.readInt();
			lineStarts = DataIo.readShorts(DataIo.readShort());
			charCodes = DataIo.readBytes(DataIo.readShort());
			DataIo.closeInput();
			pageIndex = page;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final int getPageCount() {
		return pageCount;
	}

	public static final int getPageIndex() {
		return pageIndex;
	}

	/**
	 * Indexes the segment table from loadText, not the current page's lines.
	 */
	public static final byte[] getLineBytes(int line) {
		short start = pageOffsets[line];
		int length = pageOffsets[line + 1] - start;
		return ArrayUtil.copyRange(pageData, start, length);
	}

	/**
	 * Sums glyph widths plus spacing and removes the trailing spacing; widths 5 and 4 with spacing
	 * 1 give 5 + 1 + 4 + 1 - 1 = 10.
	 */
	public static int measureLine(int line) {
		int width = 0;

		for (int pos = lineStarts[line]; pos < lineStarts[line + 1]; ++pos) {
			int code = normalizeCode(charCodes[pos]);
			// Negative codes (space, break, placeholder) all take the space width.
			width += (code < 0 ? spaceWidth : charWidths[code]) + letterSpacing;
		}

		return width - letterSpacing;
	}

	public static int measureBytes(byte[] bytes) {
		int width = 0;

		for (int index = 0; index < bytes.length; ++index) {
			int code = normalizeCode(bytes[index]);
			width += (code < 0 ? spaceWidth : charWidths[code]) + letterSpacing;
		}

		return width - letterSpacing;
	}

	public static byte getLineSpacing() {
		return lineHeight;
	}

	/**
	 * One more than the number of breaks in the wrapped output, so text with no breaks counts as a
	 * single line.
	 */
	public static final int countLines(int line, int maxWidth) {
		int count = 1;
		byte[] wrapped;

		for (int length = (wrapped = wrapLine(line, maxWidth)).length, index = 0; index < length; ++index) {
			if (wrapped[index] == -2) {
				++count;
			}
		}

		return count;
	}

	// Inserts line breaks (-2) so that no wrapped line exceeds maxWidth.
	private static byte[] wrapLine(int line, int maxWidth) {
		int width = 0;
		byte[] wrapped = new byte[0];

		// Greedy fill: whole words are appended while the running width fits; a word that does not
		// fit is retried on a new line.
		nextChar: for (int pos = lineStarts[line]; pos < lineStarts[line + 1]; ++pos) {
			if (charCodes[pos] == -2) {
				width = 0;
				wrapped = ArrayUtil.appendByte(wrapped, (byte) -2);
			} else {
				short end = lineStarts[line + 1];
				int[] word = measureWord(pos, end);
				// The width == word[0] case accepts the first word of a line even if it is too
				// wide, so a long word cannot loop forever.
				if ((width += word[0]) <= maxWidth || width == word[0]) {
					// A word's width includes its trailing space, so it is split only when it
					// exceeds the line by more than that space.
					if (width > maxWidth + spaceWidth + letterSpacing && width == word[0]) {
						// A single word wider than the line is split where it overflows.
						int runWidth = 0;

						for (int scan = pos; scan < end; ++scan) {
							int code;
							if ((code = charCodes[scan]) <= -8) {
								code = 128 - (code - -8);
							}

							if (code >= 0 && (runWidth += charWidths[code] + letterSpacing) > maxWidth) {
								for (int copy = pos; copy < scan; ++copy) {
									wrapped = ArrayUtil.appendByte(wrapped, charCodes[copy]);
								}

								wrapped = ArrayUtil.appendByte(wrapped, (byte) -2);
								width = 0;
								// Set one short so the loop increment resumes at the character
								// that overflowed.
								pos = scan - 1;
								continue nextChar;
							}
						}

						continue nextChar;
					}

					for (int copy = pos; copy < word[1]; ++copy) {
						wrapped = ArrayUtil.appendByte(wrapped, charCodes[copy]);
					}

					width += spaceWidth + letterSpacing;
					// Copies the word's terminating space or break as well; a break also restarts
					// the width count.
					pos = word[1];
					wrapped = ArrayUtil.appendByte(wrapped, charCodes[pos]);
					if (charCodes[pos] == -2) {
						width = 0;
					}
				} else {
					// Steps back so the same word is measured again at the start of the new line.
					--pos;
					width = 0;
					wrapped = ArrayUtil.appendByte(wrapped, (byte) -2);
				}
			}
		}

		return wrapped;
	}

	/**
	 * The low two bits of align give the horizontal mode and the higher bits the vertical mode;
	 * align 5 centres the line both ways.
	 */
	public static final void drawLine(int line, int x, int y, int align) {
		if ((align & 3) != 0) {
			x += shiftFor(align & 3, measureLine(line));
		}

		if (align > 3) {
			y += shiftFor(align >>> 2, lineHeight);
		}

		GraphicsUtil.saveClip();

		for (int pos = lineStarts[line]; pos < lineStarts[line + 1]; ++pos) {
			x += drawGlyph(charCodes[pos], x, y);
		}

		GraphicsUtil.restoreClip();
	}

	/**
	 * Returns digit values, not character codes, most significant first: 305 gives {3, 0, 5} and 0
	 * gives {0}.
	 */
	public static final byte[] toDigits(int value) {
		int digitCount = 0;

		for (int rest = value; rest > 0; ++digitCount) {
			rest /= 10;
		}

		int rest = value;
		byte[] digits = new byte[value == 0 ? 1 : digitCount];

		while (--digitCount >= 0) {
			digits[digitCount] = (byte) (rest % 10);
			rest /= 10;
		}

		return digits;
	}

	/**
	 * firstLine is 1-based and counts wrapped lines; only lines firstLine to firstLine +
	 * visibleLines - 1 are drawn, each centred on centerX.
	 */
	public static final void drawWrapped(int line, int firstLine, int visibleLines, int maxWidth, int centerX, int y, int reserved) {
		int endLine = firstLine + visibleLines;
		int lineNumber = 1;
		byte[] wrapped;
		int length = (wrapped = wrapLine(line, maxWidth)).length;
		int[] lineX = new int[countLines(line, maxWidth)];

		for (int index = 0; index < lineX.length; ++index) {
			lineX[index] = 0;
		}

		int lineIndex = 0;

		// Widths are measured per wrapped line first, so each line can be centred before any glyph
		// is drawn.
		for (int index = 0; index < length; ++index) {
			if (wrapped[index] != -2) {
				int code = normalizeCode(wrapped[index]);
				lineX[lineIndex] += (code < 0 ? spaceWidth : charWidths[code]) + letterSpacing;
			} else {
				++lineIndex;
			}
		}

		for (int index = 0; index < lineX.length; ++index) {
			lineX[index] = centerX + shiftFor(1, lineX[index]);
		}

		int x = lineX[0];
		int lineY = y;
		GraphicsUtil.saveClip();

		for (int index = 0; index < length; ++index) {
			if (lineNumber >= firstLine && lineNumber < endLine) {
				int advance;
				// drawGlyph returns -8 only for a break, which here means move down to the next
				// wrapped line.
				if ((advance = drawGlyph(wrapped[index], x, lineY)) != -8) {
					x += advance;
				} else {
					++lineNumber;
					lineY += lineHeight;
					x = lineX[lineNumber - 1];
				}
			} else if (lineNumber < firstLine && wrapped[index] == -2) {
				++lineNumber;
				x = lineX[lineNumber - 1];
			} else if (lineNumber >= endLine) {
				break;
			}
		}

		GraphicsUtil.restoreClip();
	}

	// Returns the width up to and including the next space or break, and that position.
	private static int[] measureWord(int start, int end) {
		int width = 0;
		// If no space or break follows, the word runs to end - 1.
		int stop = end - 1;
		int[] result = new int[2];

		try {
			for (int pos = start; pos < end; ++pos) {
				int code;
				if ((code = charCodes[pos]) <= -8) {
					code = 128 - (code - -8);
				}

				if (code < 0) {
					width += spaceWidth + letterSpacing;
					stop = pos;
					break;
				}

				width += charWidths[code] + letterSpacing;
			}
		} catch (Exception e) {
		}

		result[0] = width;
		result[1] = stop;
		return result;
	}

	/**
	 * Maps codes of -8 and below to glyphs from 128 up: -8 gives 128 and -9 gives 129; other codes
	 * pass through unchanged.
	 */
	private static final int normalizeCode(int code) {
		int normalized = code;
		if (code <= -8) {
			normalized = 128 - (code - -8);
		}

		return normalized;
	}

	/**
	 * Returns how far to advance x: a glyph's width plus spacing, the space width for code -1, or
	 * -8 to signal a line break.
	 */
	private static final int drawGlyph(int code, int x, int y) {
		int glyph;
		if ((glyph = normalizeCode(code)) >= 0) {
			// Clips to the glyph cell so only that glyph of the shared font image is drawn; the
			// tracked clip is reset first, or the cell would be narrowed against the previous glyph.
			GraphicsUtil.resetClip();
			GraphicsUtil.setClipRect(x, y, charWidths[glyph], lineHeight);
			GraphicsUtil.drawImage(fontImage, x - glyphX[glyph], y - glyphY[glyph], 0);
		}

		if (glyph >= 0) {
			return charWidths[glyph] + letterSpacing;
		} else if (glyph > -2) {
			return spaceWidth;
		} else if (glyph == -2) {
			return -8;
		} else if (glyph == -1) {
			return spaceWidth;
		} else {
			return 0;
		}
	}

	/**
	 * Values below -1 select a segment from the page table instead: -2 selects segment 0 and -3
	 * segment 1.
	 */
	public static final byte[] getLineData(int line) {
		if (line < -1) {
			return getLineBytes(-line - 2);
		}

		int length = lineStarts[line + 1] - lineStarts[line];
		return ArrayUtil.copyRange(charCodes, lineStarts[line], length);
	}

	public static final void drawBytes(byte[] bytes, int x, int y, int anchor) {
		byte spacing = letterSpacing;
		// Fixed at 4: vertical mode 1 centres the text on y, and no horizontal shift is applied.
		int align = 4;
		int length = bytes.length;
		int width = measureBytes(bytes) + spacing * length;
		if ((align & 3) != 0) {
			x += shiftFor(align & 3, width);
		}

		if (align > 3) {
			y += shiftFor(align >>> 2, lineHeight);
		}

		GraphicsUtil.saveClip();

		for (int index = 0; index < length; ++index) {
			x += drawGlyph(bytes[index], x, y) - letterSpacing + spacing;
		}

		GraphicsUtil.restoreClip();
	}

	/**
	 * Example: mode 1 with width 30 returns -15.
	 */
	private static int shiftFor(int mode, int size) {
		return -(size >>> shifts[mode]);
	}

	// Splices the text into line 21 at its -3 placeholder.
	public static void replaceGlyphs(int line, short slot, String text) {
		try {
			int length = text.length();
			byte[] codes = new byte[length];

			// Characters missing from the map keep code 0.
			for (int index = 0; index < length; ++index) {
				if (text.charAt(index) == ' ') {
					codes[index] = -1;
				} else if (text.charAt(index) == '\n') {
					codes[index] = -2;
				} else {
					short glyph = 0;
					int found;
					if ((found = charTable.indexOf(text.charAt(index))) != -1) {
						for (int pos = found; pos > 0; --pos) {
							if (charTable.charAt(pos) == '\n') {
								++glyph;
							}
						}

						// Glyphs from 128 up are stored as -(8 + (glyph - 128)), the inverse of
						// normalizeCode; glyph 130 becomes -10, which maps back to 130.
						codes[index] = (byte) (glyph < 128 ? (int) glyph : -(8 + (glyph - 128)));
					}
				}
			}

			byte[] inserted = new byte[length];
			System.arraycopy(codes, 0, inserted, 0, length);
			int insertedLength = inserted.length;
			int segmentLength = lineStarts[22] - lineStarts[21];
			byte[] segment = new byte[segmentLength];
			System.arraycopy(charCodes, lineStarts[21], segment, 0, segmentLength);

			int pos = 0;
			while (pos < segmentLength) {
				if (segment[pos] != -3) {
					++pos;
					continue;
				}

				// Only the first placeholder is replaced; the segment grows by insertedLength - 1
				// because the placeholder itself is dropped.
				byte[] expanded = new byte[segmentLength + insertedLength - 1];
				System.arraycopy(segment, 0, expanded, 0, pos);
				System.arraycopy(inserted, 0, expanded, pos, insertedLength);
				System.arraycopy(segment, pos + 1, expanded, pos + insertedLength, segmentLength - pos - 1);
				segment = expanded;
				break;
			}

			// pos is left below segmentLength only when a placeholder was found and spliced.
			if (pos != segmentLength) {
				byte[] merged = new byte[charCodes.length - 1 + insertedLength];
				System.arraycopy(charCodes, 0, merged, 0, lineStarts[21]);
				System.arraycopy(segment, 0, merged, lineStarts[21], segment.length);
				System.arraycopy(charCodes, lineStarts[22], merged, lineStarts[21] + segment.length, charCodes.length - lineStarts[22]);
				charCodes = merged;

				for (int index = 22; index < lineStarts.length; ++index) {
					lineStarts[index] += (short) (insertedLength - 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
