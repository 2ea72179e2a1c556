/*
 * Stand-in for the target's "file" service (client: TargetServiceFile), over the folder the
 * stand-in serves. Fields are ':' separated, strings quoted, numbers hex; replies start with o
 * (ok) or e (error).
 */
package com.alrarix.tools.target.standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.AccessDeniedException;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.NotDirectoryException;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

final class FileService {

	private static final int S_IFMT = 0xf000, S_IFDIR = 0x4000, S_IFLNK = 0xa000, S_IFIFO = 0x1000;
	private static final int O_APPEND = 0x8, O_CREAT = 0x100, O_TRUNC = 0x200, O_EXCL = 0x400;

	/** An open handle: a file channel, or the bytes of a listing or link text, or a FIFO, or a path only. */
	private static final class Handle {
		Path path;
		FileChannel channel;
		byte[] content;
		FileInputStream fifo;
	}

	private final TargetStandIn.Session session;
	private final Map<String, Handle> handles = new HashMap<String, Handle>();
	private int next = 1;

	FileService(TargetStandIn.Session session) {
		this.session = session;
	}

	void run() throws IOException {
		String line;
		try {
			while ((line = session.readLine()) != null) {
				List<String> f = fields(line);
				String cmd = f.get(0);
				if (cmd.equals("q"))
					return;
				String reply;
				try {
					reply = command(cmd, f);
				} catch (IOException | RuntimeException e) {
					reply = "e:" + message(e);
				}
				if (reply != null)
					session.reply(reply);
			}
		} finally {
			for (Handle h : handles.values()) {
				if (h.channel != null)
					h.channel.close();
				if (h.fifo != null)
					h.fifo.close();
			}
		}
	}

	private String command(String cmd, List<String> f) throws IOException {
		switch (cmd) {
		case "o":
			return open(f.get(1), hex(f.get(2)), f.size() > 3 ? hex(f.get(3)) : -1);
		case "oc":
			Path p = path(f.get(1));
			if (!Files.exists(p, LinkOption.NOFOLLOW_LINKS))
				throw new NoSuchFileException(f.get(1));
			return opened(add(p, null, null), mode(p), Files.size(p), p);
		case "s":
			return stat(handle(f.get(1)).path);
		case "r":
			return read(handle(f.get(1)), Long.parseLong(f.get(2), 16), hex(f.get(3)));
		case "w":
			return write(f);
		case "c":
			Handle h = handles.remove(f.get(1));
			if (h != null && h.channel != null)
				h.channel.close();
			if (h != null && h.fifo != null)
				h.fifo.close();
			return "o";
		case "d":
			remove(path(f.get(1)), f.size() > 2 && f.get(2).equals("1"));
			return "o";
		case "m":
			Files.move(path(f.get(1)), path(f.get(2)), StandardCopyOption.ATOMIC_MOVE);
			return "o";
		case "a":
			Files.setAttribute(handle(f.get(1)).path, "unix:mode", Integer.valueOf(hex(f.get(2)) & 07777));
			return "o";
		case "u":
			Path up = handle(f.get(1)).path;
			Files.setAttribute(up, "unix:uid", Integer.valueOf(hex(f.get(2))));
			Files.setAttribute(up, "unix:gid", Integer.valueOf(hex(f.get(3))));
			return "o";
		case "p":
			String mode = Integer.toOctalString(f.size() > 2 ? hex(f.get(2)) & 07777 : 0666);
			String error = ProcessServices.runTool("mkfifo", "-m", mode, path(f.get(1)).toString());
			return error == null ? "o" : "e:" + error;
		default:
			return "e:Unknown command";
		}
	}

	private String open(String name, int flags, int mode) throws IOException {
		Path p = path(name);
		int type = mode == -1 ? 0 : mode & S_IFMT;
		if (type == S_IFDIR && (flags & O_CREAT) != 0) {
			Files.createDirectory(p);
			Files.setAttribute(p, "unix:mode", Integer.valueOf(mode & 0777));
			return opened(add(p, null, null), mode(p), 0, p);
		}
		if (type == S_IFDIR) {
			if (!Files.isDirectory(p))
				throw new NotDirectoryException(name);
			StringBuilder list = new StringBuilder(".\r\n..\r\n");
			try (Stream<Path> children = Files.list(p)) {
				children.map(c -> c.getFileName().toString()).sorted().forEach(n -> list.append(n).append("\r\n"));
			}
			byte[] names = list.toString().getBytes(StandardCharsets.UTF_8);
			return opened(add(p, null, names), mode(p), names.length, p);
		}
		if (type == S_IFLNK) {
			byte[] text = Files.isSymbolicLink(p) ? Files.readSymbolicLink(p).toString().getBytes(StandardCharsets.UTF_8) : new byte[0];
			int lmode = ((Integer) Files.getAttribute(p, "unix:mode", LinkOption.NOFOLLOW_LINKS)).intValue();
			return opened(add(p, null, text), lmode, text.length, p);
		}
		if (Files.exists(p) && (mode(p) & S_IFMT) == S_IFIFO) {
			// the target opens a FIFO without waiting for its writer and reads what it holds; read-write
			// here, so that the open waits for no writer (Linux), and reads go by what is available
			String id = add(p, null, null);
			handles.get(id).fifo = new FileInputStream(new RandomAccessFile(p.toFile(), "rw").getFD());
			return opened(id, mode(p), 0, p);
		}
		Set<OpenOption> options = new HashSet<OpenOption>();
		int access = flags & 3;
		if (access != 1)
			options.add(StandardOpenOption.READ);
		if (access != 0)
			options.add(StandardOpenOption.WRITE);
		if ((flags & O_APPEND) != 0)
			options.add(StandardOpenOption.APPEND);
		if ((flags & O_TRUNC) != 0)
			options.add(StandardOpenOption.TRUNCATE_EXISTING);
		if ((flags & O_CREAT) != 0)
			options.add((flags & O_EXCL) != 0 ? StandardOpenOption.CREATE_NEW : StandardOpenOption.CREATE);
		boolean created = !Files.exists(p);
		if (Files.isDirectory(p))
			throw new IOException("Is a directory");
		FileChannel channel = FileChannel.open(p, options);
		if (created && mode != -1)
			Files.setAttribute(p, "unix:mode", Integer.valueOf(mode & 07777));
		return opened(add(p, channel, null), mode(p), Files.size(p), p);
	}

	/** Registers a handle and returns its id. */
	private String add(Path p, FileChannel channel, byte[] content) {
		Handle h = new Handle();
		h.path = p;
		h.channel = channel;
		h.content = content;
		String id = Integer.toHexString(next++);
		handles.put(id, h);
		return id;
	}

	/** The open reply: o:handle:mode:size:realpath. */
	private String opened(String id, int mode, long size, Path p) {
		return "o:" + id + ":" + Integer.toHexString(mode) + ":" + Long.toHexString(size) + ":" + quote(p);
	}

	private String stat(Path p) throws IOException {
		LinkOption[] follow = Files.exists(p) ? new LinkOption[0] : new LinkOption[] { LinkOption.NOFOLLOW_LINKS };
		Map<String, Object> a = Files.readAttributes(p, "unix:*", follow);
		long size = (Long) a.get("size");
		long blocks = (size + 511) / 512;
		Object[] v = { a.get("ino"), size, a.get("dev"), a.get("rdev"), a.get("uid"), a.get("gid"), seconds(a.get("lastModifiedTime")),
				seconds(a.get("lastAccessTime")), seconds(a.get("ctime")), a.get("mode"), a.get("nlink"), 512, blocks, 4096, blocks };
		StringBuilder b = new StringBuilder("o");
		for (Object o : v)
			b.append(':').append(Long.toHexString(((Number) o).longValue()));
		return b.toString();
	}

	private static long seconds(Object time) {
		return ((FileTime) time).toMillis() / 1000;
	}

	/** Sends the reply line and the bytes read itself; returns null. */
	private String read(Handle h, long offset, int len) throws IOException {
		byte[] data;
		if (h.content != null) {
			int from = (int) Math.min(offset, h.content.length);
			data = java.util.Arrays.copyOfRange(h.content, from, (int) Math.min(h.content.length, from + (long) len));
		} else if (h.channel != null) {
			ByteBuffer buf = ByteBuffer.allocate(len);
			while (buf.hasRemaining() && h.channel.read(buf, offset + buf.position()) > 0) {
				// fill the buffer
			}
			data = java.util.Arrays.copyOf(buf.array(), buf.position());
		} else if (h.fifo != null) {
			int n = Math.min(h.fifo.available(), len);
			if (n == 0)
				throw new IOException("Resource temporarily unavailable");
			data = new byte[n];
			data = java.util.Arrays.copyOf(data, h.fifo.read(data));
		} else {
			throw new IOException("Bad file descriptor");
		}
		String n = Integer.toHexString(data.length);
		session.write("o:" + n + ":" + n + ":" + Long.toHexString(offset + data.length) + "\n");
		session.out.write(data);
		session.out.flush();
		return null;
	}

	private String write(List<String> f) throws IOException {
		int len = hex(f.get(3));
		byte[] data = session.readBytes(len);
		Handle h = handle(f.get(1));
		if (h.channel == null)
			throw new IOException("Bad file descriptor");
		long offset = Long.parseLong(f.get(2), 16);
		ByteBuffer buf = ByteBuffer.wrap(data);
		while (buf.hasRemaining())
			h.channel.write(buf, offset + buf.position());
		return "o:" + Integer.toHexString(len) + ":" + Long.toHexString(offset + len);
	}

	private static void remove(Path p, boolean recursive) throws IOException {
		if (recursive && Files.isDirectory(p, LinkOption.NOFOLLOW_LINKS)) {
			try (Stream<Path> all = Files.walk(p)) {
				for (Path c : (Iterable<Path>) all.sorted(Comparator.reverseOrder())::iterator)
					Files.delete(c);
			}
		} else {
			Files.delete(p);
		}
	}

	private Handle handle(String id) throws IOException {
		Handle h = handles.get(id);
		if (h == null)
			throw new IOException("Bad file descriptor");
		return h;
	}

	private Path path(String name) {
		return session.target.map(name);
	}

	private String quote(Path p) {
		return '"' + session.target.targetPath(p) + '"';
	}

	/** File type and permission bits of the path; a dangling link is the link itself. */
	private static int mode(Path p) throws IOException {
		LinkOption[] follow = Files.exists(p) ? new LinkOption[0] : new LinkOption[] { LinkOption.NOFOLLOW_LINKS };
		return ((Integer) Files.getAttribute(p, "unix:mode", follow)).intValue();
	}

	private static int hex(String s) {
		return (int) Long.parseLong(s, 16);
	}

	/** Splits a command at ':' outside double quotes, dropping the quotes. */
	static List<String> fields(String line) {
		List<String> result = new ArrayList<String>();
		StringBuilder b = new StringBuilder();
		boolean quoted = false;
		for (char c : line.toCharArray()) {
			if (c == '"')
				quoted = !quoted;
			else if (c == ':' && !quoted) {
				result.add(b.toString());
				b.setLength(0);
			} else
				b.append(c);
		}
		result.add(b.toString());
		return result;
	}

	private static String message(Exception e) {
		if (e instanceof NoSuchFileException)
			return "No such file or directory";
		if (e instanceof FileAlreadyExistsException)
			return "File exists";
		if (e instanceof AccessDeniedException)
			return "Permission denied";
		if (e instanceof DirectoryNotEmptyException)
			return "Directory not empty";
		if (e instanceof NotDirectoryException)
			return "Not a directory";
		String m = e.getMessage() != null ? e.getMessage() : e.toString();
		return m.replace(':', ' ').replace(',', ' ');
	}
}
