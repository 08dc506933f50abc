/*
 * Reads characters one at a time, forward or backward, from a text file through a byte window of
 * fixed capacity. The window starts at text position bufHeadTxtPos and holds bufSize bytes, and
 * curBufPos is a cursor inside it, so a bookmark is their sum. open must run before any reading.
 * next reloads the window from the cursor when it nears the end, while prev and setBookmark reload
 * it centred on a position. Encoder types 2 and 3 are decoded inline, and other types go through
 * the encoder's nextChar or prevChar.
 */
package com.torsaza.framework.model.viewer;

import com.torsaza.framework.model.file.CharsetConvertArg;
import com.torsaza.framework.model.file.encoding.ITextEncoding;
import com.torsaza.framework.model.file.encoding.TextEncoding;
import com.torsaza.framework.model.file.format.txt.IKJTextFile;

public final class TextStream implements ITextStream {

	/**
	 * Default window capacity in bytes, which is 16384.
	 */
	public static int DEF_BUF_SIZE = 1024 * 16;

	protected IKJTextFile file;
	protected byte[] byteBuf;
	protected long curBufPos;
	protected long bufSize;
	protected long bufCap;
	protected long bufHeadTxtPos;

	private ITextEncoding encoder;
	private byte encoderType;
	/**
	 * Largest byte count of one character in the current encoding. next reloads once fewer than
	 * this many bytes remain past the cursor.
	 */
	private byte readBytes = 2;
	private CharsetConvertArg arg = new CharsetConvertArg();

	public TextStream() {
	}

	@Override
	protected void finalize() throws Throwable {
		clear();
		super.finalize();
	}

	public boolean open(IKJTextFile txtFile) {
		return open(txtFile, DEF_BUF_SIZE);
	}

	@Override
	public boolean open(IKJTextFile txtFile, int bufSize) {
		clear();
		file = txtFile;
		bufCap = bufSize;
		encoder = file.getEncoder();
		// Caches the encoder's width and type so that next does not query the encoder on every
		// character.
		readBytes = (byte) encoder.getMaxByteCount();
		byteBuf = new byte[bufSize];
		encoderType = encoder.getType();

		return true;
	}

	@Override
	public boolean isOpen() {
		return file != null ? file.isOpen() : false;
	}

	@Override
	public boolean close() {
		if (file != null && file.close()) {
			clear();
			return true;
		}
		return false;
	}

	@Override
	public IKJTextFile getTextFile() {
		return file;
	}

	@Override
	public boolean isValidBookmark(long textPos) {
		return file != null && textPos <= file.getTextLength();
	}

	@Override
	public long getBookmark() {
		return bufHeadTxtPos + curBufPos;
	}

	@Override
	public boolean setBookmark(long pos) {
		if (!isValidBookmark(pos)) {
			return false;
		} else if (inBuf(pos)) {
			curBufPos = pos - bufHeadTxtPos;
			return true;
		}
		return loadRandomBuf(pos);
	}

	@Override
	public void clearBuf() {
		curBufPos = 0;
		bufSize = 0;
		bufHeadTxtPos = 0;
		if (file != null) {
			encoder = file.getEncoder();
			readBytes = (byte) encoder.getMaxByteCount();
			encoderType = encoder.getType();
		}
	}

	@Override
	public boolean next(char[] outChars) {

		// With bufSize 16384 and readBytes 2, a reload starts when the cursor reaches 16382.
		// Because the reload starts the window at the cursor, a character cut off at the window's
		// end is read again whole.
		if (curBufPos + readBytes >= bufSize) {
			if (isEof() || !loadNextBuf()) {
				return false;

			}
		}
		// types 2 and 3 are two-byte encodings with opposite byte order
		switch (encoderType) {
		case 2:
			outChars[0] = TextEncoding.byte2char(byteBuf[(int) curBufPos], byteBuf[(int) (curBufPos + 1)]);
			curBufPos += 2;
			break;
		case 3:
			outChars[0] = TextEncoding.byte2char(byteBuf[(int) (curBufPos + 1)], byteBuf[(int) curBufPos]);
			curBufPos += 2;
			break;
		default:
			// Other encodings decode a variable number of bytes and report the next cursor in
			// arg.nextPos.
			arg.init(byteBuf, (int) curBufPos);
			if ((encoder.nextChar(arg))) {
				outChars[0] = arg.result;
				curBufPos = arg.nextPos;
			} else {
				return false;
			}
			break;
		}
		return true;
	}

	@Override
	public boolean prev(char[] outChars) {
		ITextEncoding encoder = file.getEncoder();
		int readBytes = encoder.getMaxByteCount();
		// Fewer than one character's width of bytes lies before the cursor, so prevChar cannot
		// step back inside this window.
		if (curBufPos < readBytes) {
			// At the start of the text, the character is decoded from offset 0, a space is used if
			// decoding fails, and the cursor moves to 0.
			if (bufHeadTxtPos == 0) {
				if (curBufPos == 0) {
					return false;
				} else {
					arg.init(byteBuf, 0);
					if (encoder.nextChar(arg)) {
						outChars[0] = arg.result;
					} else {
						outChars[0] = ' ';
					}
					curBufPos = 0;
					return true;
				}
			} else if (!loadPrevBuf()) {
				return false;
			}
		}
		arg.init(byteBuf, (int) curBufPos);
		if (encoder.prevChar(arg)) {
			outChars[0] = arg.result;
			curBufPos = arg.nextPos;
			return true;
		}
		return false;
	}

	@Override
	public boolean isEof() {
		return bufHeadTxtPos + curBufPos >= file.getTextLength();
	}

	@Override
	public boolean isBof() {
		return bufHeadTxtPos + curBufPos == 0;
	}

	protected boolean inFirstPage() {
		// Compares against the smaller of the window capacity and the text length.
		return bufHeadTxtPos + curBufPos < (bufCap < file.getTextLength() ? bufCap : file.getTextLength());
	}

	protected boolean isEmpty() {
		return bufSize == 0;
	}

	protected long getBufHeadPos() {
		return bufHeadTxtPos;
	}

	protected long getBufTailPos() {
		return bufHeadTxtPos + bufSize;
	}

	protected void clear() {
		byteBuf = null;
		file = null;
		curBufPos = bufSize = bufCap = bufHeadTxtPos = 0;
	}

	protected boolean loadBuf(long textPos) {
		if (byteBuf == null) {
			return false;
		}
		bufSize = 0;
		curBufPos = 0;
		bufHeadTxtPos = textPos;
		file.setTextPos(bufHeadTxtPos);
		// bufSize becomes the number of bytes that file.read reports, which can be less than the
		// capacity near the end of the text.
		bufSize = file.read(byteBuf);
		curBufPos = textPos - bufHeadTxtPos;
		return true;
	}

	protected boolean inBuf(long textPos) {
		// A half-open range, so the tail position itself counts as outside the window.
		return textPos >= bufHeadTxtPos && textPos < bufHeadTxtPos + bufSize;
	}

	protected boolean loadPrevBuf() {
		return loadRandomBuf(getBookmark());
	}

	protected boolean loadNextBuf() {
		return loadBuf(bufHeadTxtPos + curBufPos);
	}

	protected boolean loadRandomBuf(long pos) {
		long centerPos = pos;
		long headPos = 0;

		// With bufCap 16384 and pos 20000, the head is 11808 and the cursor is 8192. With pos
		// 5000, the head stays 0 and the cursor is 5000.
		long half = bufCap / 2;
		if (centerPos >= half) {
			headPos = centerPos - half;
		}

		long gP = centerPos - headPos;

		boolean rt = loadBuf(headPos);
		if (!rt) {
			return false;
		}
		curBufPos = gP;
		return true;
	}

}
