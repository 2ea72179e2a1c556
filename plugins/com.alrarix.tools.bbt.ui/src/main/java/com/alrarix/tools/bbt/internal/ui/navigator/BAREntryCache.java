/*
 * Extracts single entries from BAR archives, read as zip files, into temporary directories under
 * the plug-in's state location, one directory per entry, and maps each entry to its extracted file
 * so repeated requests reuse it. The single INSTANCE empties that location when it is created and
 * again from a shutdown hook, so extracted files last only one session. extract builds a key from
 * the archive, the entry and the archive's timestamp; on a miss it extracts and keeps whichever
 * result reached the map first. purge removes a file from the map and deletes it with its
 * directory.
 */
package com.alrarix.tools.bbt.internal.ui.navigator;

import com.alrarix.tools.bbt.internal.ui.Activator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.URIUtil;

public class BAREntryCache {

    static final BAREntryCache INSTANCE = new BAREntryCache();

    private final File cacheDir;
    /**
     * Maps each key URI to its extracted file. Its lock also guards the creation of temporary
     * directories.
     */
    private final Map<URI, File> cache = new HashMap<URI, File>();

    private BAREntryCache() {
        cacheDir = Activator.getDefault().getStateLocation().append("barext").toFile();
        cacheDir.mkdir();
        cleanUp(cacheDir);
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            public void run() {
                cleanUp(cacheDir);
            }
        }, "BAREntryCache-cleanup"));
    }

    /**
     * Deletes depth-first, so a directory is emptied before it is deleted itself; the top
     * directory passed in is kept.
     */
    private void cleanUp(File dir) {
        for(File next : dir.listFiles()) {
            if(next.isDirectory())
                cleanUp(next);
            next.delete();
        }
    }

    /**
     * Returns null when the archive has no such entry. The copy runs outside the lock; if another
     * thread cached the same key in the meantime, this copy is deleted and the cached one is
     * returned.
     */
    public URI extract(IPath bar, IPath entry) throws IOException {
        File barFile = bar.toFile();
        URI entryURI = getKeyURI(barFile, entry);

        File result;
        synchronized(cache) {
            result = cache.get(entryURI);
        }

        if(result == null) {
            result = extract(barFile, entry);
            if(result != null) {
                synchronized(cache) {
                    File somebodyElses = cache.get(entryURI);
                    if(somebodyElses != null) {
                        deleteTempFile(result);
                        result = somebodyElses;
                    }
                    else {
                        cache.put(entryURI, result);
                    }
                }
            }
        }
        return result == null ? null : result.toURI();
    }

    /**
     * Because the timestamp is part of the key, a rewritten archive misses and is extracted again,
     * while the older entries stay mapped until they are purged.
     */
    private URI getKeyURI(File bar, IPath entry) {
        // tack on a string representing the last modified date of the bar file
        return URI.create(new StringBuilder(URIUtil.toJarURI(bar.toURI(), entry).toString()).append('#').append(Long.toHexString(bar.lastModified())).toString());
    }

    /**
     * Returns null when the entry is missing. Flip and compact keep any bytes a write left behind,
     * and the loop ends when read returns -1. Errors while closing are logged rather than thrown,
     * so a file that was written is still returned.
     */
    private File extract(File barFile, IPath entry) throws IOException {
        File result = null;
        ZipFile zip = new ZipFile(barFile);
        ReadableByteChannel in = null;
        WritableByteChannel out = null;
        try {
            ZipEntry zipEntry = zip.getEntry(entry.toString());
            if(zipEntry != null) {
                result = new File(createTempDir(barFile, entry), entry.lastSegment());
                in = Channels.newChannel(zip.getInputStream(zipEntry));
                out = Channels.newChannel(new FileOutputStream(result));
                ByteBuffer buf = ByteBuffer.allocate(4096);
                while(in.read(buf) >= 0) {
                    buf.flip();
                    out.write(buf);
                    buf.compact();
                }
                result.setReadOnly();
            }
        }
        finally {
            try {
                if(in != null)
                    in.close();
            }
            catch(IOException hopeless) {
                Activator.error(hopeless);
            }
            try {
                if(out != null)
                    out.close();
            }
            catch(IOException hopeless) {
                Activator.error(hopeless);
            }
            try {
                zip.close();
            }
            catch(IOException hopeless) {
                Activator.error(hopeless);
            }
        }
        return result;
    }

    /**
     * The directory name is the hash in hex. If that name exists, the hash is mixed with random
     * bytes until a free name turns up. The check and the mkdir happen under the cache lock, so
     * two callers cannot claim the same directory.
     */
    private File createTempDir(File barFile, IPath entry) {
        int hash = (37 * barFile.hashCode()) ^ entry.hashCode();
        File result = new File(cacheDir, Integer.toHexString(hash));
        synchronized(cache) {
            if(result.exists()) {
                // be wary of hash collisions
                byte[] multipliers = new byte[11];
                Random random = new Random(System.currentTimeMillis());
                while(result.exists()) {
                    random.nextBytes(multipliers);
                    for(int i = 0; i < multipliers.length; i++) {
                        hash ^= multipliers[i] * entry.hashCode();
                    }
                    result = new File(cacheDir, Integer.toHexString(hash));
                }
            }
            result.mkdir();
        }
        return result;
    }

    /**
     * Finds the file among the cached values by equality and drops only the first match. The file
     * is deleted even if it was not cached, and a URI that does not map to a local file is
     * ignored.
     */
    public void purge(URI extractedFile) {
        File file = URIUtil.toFile(extractedFile);
        if(file != null) {
            synchronized(cache) {
                for(Iterator<File> iter = cache.values().iterator(); iter.hasNext();) {
                    if(file.equals(iter.next())) {
                        iter.remove();
                        break;
                    }
                }
            }
            deleteTempFile(file);
        }
    }

    /**
     * Removing the parent works because each temporary directory holds only the one extracted
     * file.
     */
    private void deleteTempFile(File file) {
        if(file.exists()) {
            file.delete();
            file.getParentFile().delete();
        }
    }

}
