/*
 * Reads DWARF abbreviation lists from the .debug_abbrev bytes of a file, given the section's file
 * offset and size. getEntries seeks to one list and parses the code, tag, children byte and
 * name/form pairs of each abbreviation. It caches the result by list offset in tables, so units
 * that share a list parse it only once. Each uncached call opens and closes its own
 * RandomAccessDataFile on path.
 */
package com.tencent.bugly.symtabtool.proguard;

import com.tencent.bugly.symtabtool.common.file.RandomAccessDataFile;
import com.tencent.bugly.symtabtool.common.utils.ErrorLog;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The .debug_abbrev section of a file. Each unit of .debug_info names the offset of its own
 * abbreviation list; getEntries reads that list once and keeps it.
 */
public final class AbbrevTable
{
    private final String path;
    private final long sectionOffset;
    private final long sectionSize;
    /**
     * List offset to that list's code-to-entry map; failed reads are cached as empty maps too.
     */
    private final HashMap<Long, HashMap<Long, AbbrevEntry>> tables = new HashMap<Long, HashMap<Long, AbbrevEntry>>();

    // One abbreviation: the entry's tag, whether it has children, and its attributes in order.
    public static final class AbbrevEntry
    {
        private final long tag;
        private final int childrenFlag;
        private final List<AbbrevAttribute> attributes = new ArrayList<AbbrevAttribute>();

        AbbrevEntry(long tag, int childrenFlag)
        {
            this.tag = tag;
            this.childrenFlag = childrenFlag;
        }

        public long getTag()
        {
            return tag;
        }

        public int getChildrenFlag()
        {
            return childrenFlag;
        }

        public List<AbbrevAttribute> getAttributes()
        {
            // The live list, filled by getEntries while parsing.
            return attributes;
        }
    }

    // An attribute's name (DW_AT_*) and the form (DW_FORM_*) its value is written in.
    public static final class AbbrevAttribute
    {
        private final long name;
        private final long form;

        AbbrevAttribute(long name, long form)
        {
            this.name = name;
            this.form = form;
        }

        public long getName()
        {
            return name;
        }

        public long getForm()
        {
            return form;
        }
    }

    public AbbrevTable(String path, long sectionOffset, long sectionSize)
    {
        this.path = path;
        this.sectionOffset = sectionOffset;
        this.sectionSize = sectionSize;
    }

    // Abbreviation code to entry, for the list at abbrevOffset in the section. A list that can't
    // be read gives an empty map, after an error line.
    public HashMap<Long, AbbrevEntry> getEntries(long abbrevOffset)
    {
        // Callers receive the cached map itself, so a change to it shows in every later call for
        // that offset.
        HashMap<Long, AbbrevEntry> entries = tables.get(abbrevOffset);
        if (null != entries) {
            return entries;
        }
        entries = new HashMap<Long, AbbrevEntry>();
        RandomAccessDataFile file = null;
        try
        {
            // An offset equal to or past the section size is rejected before the file is opened.
            if (abbrevOffset < 0 || abbrevOffset >= sectionSize) {
                throw new IOException("Abbrev offset out of the section: " + abbrevOffset);
            }
            file = new RandomAccessDataFile(path);
            file.seek(sectionOffset + abbrevOffset);
            // A list ends with code 0, an attribute list with name 0 and form 0.
            while (file.getPosition() < sectionOffset + sectionSize) {
                // Reaching the section end without a 0 code also ends the list, keeping the
                // entries read so far.
                long code = CommonUtils.readUleb128(file);
                if (0 == code) {
                    break;
                }
                // The tag is a ULEB128 number and the children flag a single byte, in that order
                // after the code: bytes 01 05 01 give code 1, tag 5, children flag 1.
                AbbrevEntry entry = new AbbrevEntry(CommonUtils.readUleb128(file), file.readUnsignedByte());
                while (true) {
                    long name = CommonUtils.readUleb128(file);
                    long form = CommonUtils.readUleb128(file);
                    if (0 == name && 0 == form) {
                        break;
                    }
                    entry.attributes.add(new AbbrevAttribute(name, form));
                }
                // A duplicate code in one list replaces the earlier entry.
                entries.put(code, entry);
            }
        } catch (IOException e) {
            ErrorLog.error("Failed to read abbrev table at 0x%x: %s", abbrevOffset, e.getMessage());
            // Partial entries are dropped so a failed list never looks half-valid, and the empty
            // map is cached, so the error is logged once per offset.
            entries.clear();
        } finally {
            if (null != file) {
                file.close();
            }
        }
        tables.put(abbrevOffset, entries);
        return entries;
    }
}
