package com.alrarix.tools.bbt.internal.core.packaging;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.content.IContentDescriber;
import org.eclipse.core.runtime.content.IContentDescription;

/**
 * BAR content describer implementation.
 */
public class BARContentDescriber implements IContentDescriber {

	/**
	 * Supported options.
	 */
	private static final QualifiedName[] OPTIONS = {};

	/**
	 * Signatures that are checked. The longest signature is the last one.
	 */
	private static final byte[][] MAGIC_NUMBERS = {
			new byte[] { 0x5f, 0x27, (byte) 0xa8, (byte) 0x89 },
			new byte[] { 0x50, 0x4b, 0x3, 0x4 },
			new byte[] { 0x50, 0x4b, 0x30, 0x30, 0x50, 0x4b, 0x03, 0x04 }, };

	/**
	 * Longest magic number in our list.
	 */
	private static final int LONGEST_MAGIC = MAGIC_NUMBERS[MAGIC_NUMBERS.length - 1].length;

	/**
	 * Create a new instance.
	 */
	public BARContentDescriber() {
		super();
	}

	@Override
	public int describe(final InputStream contents,
			final IContentDescription description) throws IOException {
		// Sized to the longest signature (8 bytes), so one read can cover every candidate.
		ByteBuffer magic = ByteBuffer.allocate(LONGEST_MAGIC);

		ReadableByteChannel input = Channels.newChannel(contents);
		// A single read may return fewer bytes than requested. Only the bytes actually read are
		// compared.
		input.read(magic);

		// Switches the buffer from filling to reading, limiting it to the bytes obtained.
		magic.flip();
		return match(magic) != null ? IContentDescriber.VALID
				: IContentDescriber.INVALID;
	}

	@Override
	public QualifiedName[] getSupportedOptions() {
		return OPTIONS;
	}

	/**
	 * Match the buffer to a magic number and return the magic number.
	 * 
	 * @param magic
	 * @return the matched signature or <code>null</code> if it didn't match
	 */
	private byte[] match(final ByteBuffer magic) {
		List<byte[]> magicNumbers = new ArrayList<byte[]>(
				Arrays.asList(MAGIC_NUMBERS));

		while (!magicNumbers.isEmpty() && magic.hasRemaining()) {
			int pos = magic.position();
			byte next = magic.get();

			// strip out any that don't match the current position
			for (Iterator<byte[]> iter = magicNumbers.iterator(); iter
					.hasNext();) {
				byte[] matchOn = iter.next();

				// A signature is dropped only on a differing byte. Bytes past a signature's own
				// length never remove it, so a fully matched shorter signature survives.
				if (matchOn.length > pos && matchOn[pos] != next) {
					iter.remove();
				}
			}
		}

		// drop any signature longer than the bytes that were compared
		int compared = magic.position();
		for (Iterator<byte[]> iter = magicNumbers.iterator(); iter.hasNext();) {
			if (iter.next().length > compared) {
				iter.remove();
			}
		}

		// the last remaining sequence is the sequence we matched
		return magicNumbers.isEmpty() ? null : magicNumbers.get(magicNumbers
				.size() - 1);
	}
}
