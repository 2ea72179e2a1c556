/*
 * Reads gcda-style coverage records and copies their arc counters into matching GcovFunction
 * objects, and merges a second data file into this one. readDataFile walks the record stream,
 * tracking the current function by ident and filling its counters. It also records the file's
 * modification time, which hasChangedSinceLastRead compares against. merge reads the existing file
 * fully into memory, then rewrites it from a source file, summing arc counters with the existing
 * records that follow a matching function record. getTimeStamp reads and caches the header
 * timestamp, which merge uses to refuse data whose timestamp differs.
 */
package com.alrarix.tools.ide.coverage.internal.core.gcc;

import com.alrarix.tools.ide.coverage.core.CoverageCorePlugin;
import com.alrarix.tools.ide.coverage.core.DataMismatchEvent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

public class GcovDataInfo extends GCCCoverageConstants
{
    public static final byte[] GCOV_DATA_MAGIC = { 0x67, 0x63, 0x64, 0x61 };

    public static final String FILE_EXT = "gcda"; //$NON-NLS-1$

    private final IFileStore gcdaFile;
    /**
     * Header timestamp cache. 0 means not yet read or the file was missing, so getTimeStamp
     * retries the read on every call while it is 0.
     */
    private long timeStamp;
    /**
     * Modification time taken at the start of the last readDataFile. It is 0 before any read, so
     * hasChangedSinceLastRead returns true for any file with a later time.
     */
    private long lastModified;

    public GcovDataInfo(IFileStore fileStore)
    {
        super();
        gcdaFile = fileStore;
    }

    /*
     * returns TRUE if file has changed since last read (if any)
     */
    public boolean hasChangedSinceLastRead()
    {
        if (lastModified < gcdaFile.fetchInfo().getLastModified())
            return true;
        return false;
    }

    public long getTimeStamp() throws CoreException
    {
        if (timeStamp == 0)
            timeStamp = readTimeStamp();
        return timeStamp;
    }

    /**
     * Reads the timestamp from a gcda file
     * 
     * @return the timestamp, or 0 if the file does not exist
     */
    private long readTimeStamp() throws CoreException
    {
        GcovInput_3_4 input = null;
        try
        {
            input = new GcovInput_3_4(gcdaFile.openInputStream(EFS.NONE, null), GCOV_DATA_MAGIC);
            return input.getTimeStamp();
        }        
        catch (CoreException e)
        {
            // may not exist yet.
            if (e.getStatus().getException() instanceof FileNotFoundException)
            {
                return 0;
            }
            else
            {
                throw e;
            }            
        }
        catch (IOException e)
        {
            throw new CoreException(new Status(IStatus.ERROR, CoverageCorePlugin
                    .getUniqueIdentifier(), -1, "Error reading data file", e)); //$NON-NLS-1$
        } finally
        {
            try
            {
                if (input != null)
                    input.close();
            } catch (IOException e)
            {
            }
        }
    }

    public IPath getPath()
    {
        return new Path(gcdaFile.toURI().getPath());
    }

    /**
     * Reads a gcda file and loads data into the gcov functions corresponding to its ident.
     * 
     * @param functions
     * @throws CoreException
     */
    public void readDataFile(GcovFunction functions[]) throws CoreException
    {
        GcovInput_3_4 input = null;
        // Taken before reading, so a write that lands during the read still makes the file look
        // changed afterwards.
        lastModified = gcdaFile.fetchInfo().getLastModified();
        try
        {
            input = new GcovInput_3_4(gcdaFile.openInputStream(EFS.NONE, null), GCOV_DATA_MAGIC);
            GcovFunction function = null;
            GcovIO.GcovRecord record = input.readRecord();
            long tag = 0;
            // Tag of the function record whose subrecords are being read, or 0 when none.
            long current_tag = 0;

            while (record != null)
            {
                tag = record.getTag();
                // Summary records leave function and current_tag as they were.
                if (tag == GCOV_TAG_OBJECT_SUMMARY || tag == GCOV_TAG_PROGRAM_SUMMARY)
                {
                    //
                    // we skip these
                    //
                } else if (tag == GCOV_TAG_FUNCTION)

                {
                    long ident = record.readUnsigned();
                    function = null;
                    // Linear search by ident. With no match, function stays null, so the following
                    // counter records are skipped.
                    for (int i = 0; i < functions.length; i++)
                    {
                        if (functions[i].getIdent() == ident)
                        {
                            function = functions[i];
                            break;
                        }
                    }
                    if (function != null)
                    {
                        // Reading advances past the checksum even though it is not checked against
                        // getChecksum.
                        record.readUnsigned(); // checksum, not compared
                    } else
                    {
                        // not found. ignore
                        System.out.println("Function ident= " + ident + " was not found");
                    }
                    current_tag = tag; // update tag if found or not
                } else if (tag == GCOV_TAG_FOR_COUNTER(GCOV_COUNTER_ARCS) && function != null)
                {
                    // The record length must equal the encoded length of getNumCounts counters, so
                    // setNumCount must have been called beforehand. Otherwise listeners are told
                    // through SessionManager before the read fails.
                    if (record.getLength() != GCOV_TAG_COUNTER_LENGTH(function.getNumCounts()))
                    {
                        SessionManager.getDefault().handleDataMismatchEvent(
                                new DataMismatchEvent(this,
                                        new Status(
                                                IStatus.ERROR,
                                                CoverageCorePlugin.getUniqueIdentifier(),
                                                "Code Coverage Data and Notes file mismatch")));
                        throw new CoreException(new Status(IStatus.ERROR, CoverageCorePlugin
                                .getUniqueIdentifier(),
                                "Code Coverage Data and Notes file mismatch")); //$NON-NLS-1$
                    }
                    // Counters are stored from index 0 upward, matching how setCounts inserts by
                    // index.
                    for (int i = 0; i < function.getNumCounts(); i++)
                        function.setCounts(i, record.readCounter());
                } else
                {
                    // A record that is not a subtag of the current function ends it, so later
                    // counter records are not given to that function.
                    if (current_tag != 0 && !GCOV_TAG_IS_SUBTAG(current_tag, tag))
                    {
                        // If it is not the first recursion and it is not some sub element of tag, we
                        // clear the current tag
                        function = null;
                        current_tag = 0;
                    }
                }
                record = input.readRecord();
            }
        } catch (IOException e)
        {
            throw new CoreException(new Status(IStatus.ERROR, CoverageCorePlugin
                    .getUniqueIdentifier(), -1, "Error reading data file", e)); //$NON-NLS-1$
        } finally
        {
            try
            {
                if (input != null)
                    input.close();
            } catch (IOException e)
            {
            }
        }
    }

    public static boolean isGCDAFile(IPath path)
    {
        String ext = path.getFileExtension();
        return (ext != null) ? ext.equals(FILE_EXT) : false;
    }

    /**
     * Phase one must finish and close its input before phase two opens an output stream on the
     * same file, because that stream rewrites what was being read.
     */
    public void merge(IFileStore srcInfo) throws CoreException
    {
        GcovInput_3_4 input = null;
        GcovOutput_3_4 output = null;

        // Stays null when the current file is missing or unreadable. Every later step then copies
        // the source records unchanged.
        GcovIO.GcovRecord[] records = null; // this is the collection of records that make up the merge

        /**
         * read the current file contents first so they can be merged
         */
        try
        {
            input = new GcovInput_3_4(gcdaFile.openInputStream(EFS.NONE, null), GCOV_DATA_MAGIC);
            ArrayList recordList = new ArrayList();
            GcovIO.GcovRecord record = input.readRecord();
            while (record != null)
            {
                recordList.add(record);
                record = input.readRecord();
            }
            records = (GcovIO.GcovRecord[]) recordList.toArray(new GcovIO.GcovRecord[recordList.size()]);
        } catch (CoreException e)
        {
            /*
             * this will throw an exception if the original file does not exist
             */
        } catch (IOException e)
        {
        } finally
        {
            try
            {
                if (input != null)
                {
                    input.close();
                    input = null;
                }
            } catch (IOException e)
            {
            }
        }

        /**
         * now lets add the merge file contents to the records
         */
        try
        {
            boolean recordIsReady = false;
            // A missing source file fails here with a CoreException, unlike the target file in
            // phase one.
            input = new GcovInput_3_4(srcInfo.openInputStream(EFS.NONE, null), GCOV_DATA_MAGIC);

            // A zero target timestamp means the target has no data yet, so no check is made.
            // Otherwise the two header timestamps must be equal.
            if (getTimeStamp() != 0 && input.getTimeStamp() != getTimeStamp())
            {
                throw new CoreException(new Status(IStatus.ERROR, CoverageCorePlugin
                        .getUniqueIdentifier(), -1, "Timestamp mismatch for: " + gcdaFile, null));
            }

            // The rewritten header takes its timestamp, version and byte order from the source
            // file.
            output = new GcovOutput_3_4(gcdaFile.openOutputStream(EFS.NONE, null),
                    GCOV_DATA_MAGIC, input.getTimeStamp(), input.getGCCVersion(), input.isLittleEndian());

            GcovIO.GcovRecord record = input.readRecord();
            while (record != null)
            {
                recordIsReady = false;

                long tag = record.getTag();
                if (tag == GCOV_TAG_OBJECT_SUMMARY)
                {
                    // Summary records are written only when the merge helper returns one.
                    record = mergeObjectSummary(record, records);
                    if (record != null)
                        output.writeRecord(record);
                } else if (tag == GCOV_TAG_PROGRAM_SUMMARY)
                {
                    record = mergeProgramSummary(record, records);
                    if (record != null)
                        output.writeRecord(record);
                } else if (tag == GCOV_TAG_FUNCTION)
                {
                    int recordndx = -1;
                    // Without existing records, recordndx stays -1, and the source function record
                    // and its arcs are copied as read.
                    if (records != null)
                    {
                        // Each record is reset before reading so that ident and checksum are read
                        // from its first fields. Each candidate is reset too, because earlier
                        // comparisons may have consumed its fields.
                        record.reset();
                        long indent = record.readUnsigned();
                        long checkSum = record.readUnsigned();
                        // A match needs equal tag, length, ident and checksum. The && order means
                        // the ident and checksum reads happen only when tag and length already
                        // agree.
                        for (int i = 0; i < records.length; i++)
                        {
                            records[i].reset();
                            if (records[i].getTag() == tag
                                    && records[i].getLength() == record.getLength()
                                    && records[i].readUnsigned() == indent
                                    && records[i].readUnsigned() == checkSum)
                            {
                                recordndx = i;
                                break;
                            }
                        }
                        if (recordndx == -1)
                            throw new CoreException(new Status(IStatus.ERROR,
                                    CoverageCorePlugin.getUniqueIdentifier(), -1,
                                    "Function merge mismatch for: " + gcdaFile, null));
                    }

                    //
                    // this writes the function record (based on the indent)
                    //
                    output.writeRecord(recordndx == -1 ? record : records[recordndx]);
                    // The function record written is the existing one when found, else the
                    // source's one. Reading on moves to its subrecords.
                    record = input.readRecord();

                    //
                    // this writes all of the tag_arcs for the above function
                    //
                    while (record != null)
                    {
                        tag = record.getTag();
                        // Subrecords other than arc counters are read past without being written.
                        if (tag == GCOV_TAG_FOR_COUNTER(GCOV_COUNTER_ARCS))
                        {
                            if (records == null)
                            {
                                output.writeRecord(record);
                            } else
                            {
                                // The existing arc record is paired by position. It must sit
                                // straight after the matched function record, and each further arc
                                // record takes the next one.
                                recordndx++;
                                if (tag != records[recordndx].getTag()
                                        || record.getLength() != records[recordndx].getLength())
                                    throw new CoreException(new Status(IStatus.ERROR,
                                            CoverageCorePlugin.getUniqueIdentifier(), -1,
                                            "Function merge mismatch for: " + gcdaFile, null));

                                record = mergeArc(record, records[recordndx]);
                                output.writeRecord(record);
                            }
                        }
                        //
                        // we read all subtags of function that have not been handled above
                        // once we hit something no longer a sub tag of function, we stop
                        if (!GCOV_TAG_IS_SUBTAG(GCOV_TAG_FUNCTION, tag))
                        {
                            // The first non-subtag record is kept for the outer loop, and
                            // recordIsReady stops that loop from reading past it unprocessed.
                            recordIsReady = true;
                            break;
                        }
                        record = input.readRecord();
                    }

                }
                if (!recordIsReady)
                    record = input.readRecord();
            }
        } catch (IOException e)
        {
            throw new CoreException(new Status(IStatus.ERROR, CoverageCorePlugin
                    .getUniqueIdentifier(), -1, "Error merging data file: " + gcdaFile, e)); //$NON-NLS-1$
        } finally
        {
            try
            {
                if (input != null)
                    input.close();
                if (output != null)
                    output.close();
            } catch (IOException e)
            {
            }
        }
    }

    /*
     * merges two records with the same tag
     */
    private GcovIO.GcovRecord mergeArc(GcovIO.GcovRecord p1, GcovIO.GcovRecord p2)
    {
        // With no existing record, p1 is returned as it is.
        if (p2 == null)
            return p1;
        p1.reset();
        p2.reset();

        // The result takes p1's tag and length. The caller has already checked that both lengths
        // match, so each p2 counter has a p1 partner.
        GcovIO.GcovRecord ret = new GcovIO.GcovRecord(p1.getTag(), (int) p1.getLength(), p1
                .isLittleEndian());

        // Sums counters pairwise until p2 runs out; for example, p1 {3, 5} and p2 {1, 2} give {4,
        // 7}.
        BigInteger c2 = p2.readCounter();
        while (c2 != null)
        {
            BigInteger c1 = p1.readCounter();
            c2 = c2.add(c1);
            ret.writeCounter(c2);
            c2 = p2.readCounter();
        }
        return ret;
    }

    private GcovIO.GcovRecord mergeProgramSummary(GcovIO.GcovRecord record, GcovIO.GcovRecord[] records)
    {
        return null;
    }

    private GcovIO.GcovRecord mergeObjectSummary(GcovIO.GcovRecord record, GcovIO.GcovRecord[] records)
    {
        return null;
    }

    public IFileStore getStore()
    {
        return gcdaFile;
    }
}
