/*
 * Reads DWARF debug-info units from a section of a file and turns each unit's entries into
 * DebugInfoEntry objects. A call to parseEntries, or to parseEntriesAt, which first reopens the
 * file and seeks, uses UnitHeaderReader to read the unit header at the current file position and
 * converts its offset and address widths to bits. parseDebugInfo then decodes entries by looking
 * up each abbreviation code in the AbbrevTable and reading every attribute in its form. The open
 * file, its position and read count, the header and the result map are shared instance state, so a
 * call resumes where the previous unit ended, and close releases the file.
 */
package com.tencent.bugly.symtabtool.proguard;

import com.tencent.bugly.symtabtool.common.file.RandomAccessDataFile;
import com.tencent.bugly.symtabtool.common.utils.ErrorLog;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

public final class DebugInfoParser
{
    /**
     * File path, reopened by openFile whenever a fresh handle is needed.
     */
    private String path = null;
    /**
     * Absolute file position of the section start; positions minus this give offsets within the
     * section.
     */
    private long sectionOffset = 0;
    /**
     * Section length in bytes; a value of 0 or less makes openFile and parseEntriesAt fail at
     * once.
     */
    private long sectionSize = 0;
    /**
     * Address width in bits (32 or 64), or 0 before a header is accepted.
     */
    private long addressSize = 0;
    /**
     * Offset width in bits (32 or 64), fixed by the unit_length escape.
     */
    private long offsetSize = 0;
    private RandomAccessDataFile file = null;
    private UnitHeaderReader headerReader = null;
    /**
     * The current unit's entries, keyed by offset from unitStart and kept in file order.
     */
    private LinkedHashMap<Long, DebugInfoEntry> entries = null;
    /**
     * Length in bytes of the current unit's header, i.e. where the first entry starts relative to
     * unitStart.
     */
    private long unitOffset = 0;
    /**
     * Absolute file position of the current unit's header, the base for entry keys and unitOffset.
     */
    private long unitStart = 0;


    // Debug信息条目
    public static final class DebugInfoEntry
    {
        /**
         * DWARF tag code copied from the entry's abbreviation.
         */
        private long tag = 0;
        /**
         * Nesting level in the unit, 0 for the top entry.
         */
        private int depth = 0;
        /**
         * Keyed by attribute name code; numeric forms are stored as lowercase hex without a
         * prefix, inline strings as their text.
         */
        private HashMap<Long, String> attributes = null;

        public DebugInfoEntry()
        {
            tag = 0;
            attributes = new HashMap<Long, String>();
        }

        public long getTag()
        {
            return tag;
        }

        public int getDepth()
        {
            return depth;
        }

        public String getAttribute(long key)
        {
            // Null when the attribute is absent, and also for block, flag-present and empty-string
            // attributes, which are never stored.
            return attributes.get(key);
        }

        public void setDepth(int depth)
        {
            this.depth = depth;
        }

        public void setTag(long tag)
        {
            this.tag = tag;
        }

        public void putAttribute(long key, String value)
        {
            attributes.put(key, value);
        }

    }

    /**
     * Only records the location; nothing is opened until parseEntries or parseEntriesAt runs.
     */
    public DebugInfoParser(String path, long sectionOffset, long sectionSize)
    {
        this.path = path;
        this.sectionOffset = sectionOffset;
        this.sectionSize = sectionSize;
    }

    // Parse and get all entries
    public LinkedHashMap<Long, DebugInfoEntry> parseEntries(AbbrevTable abbrevTable)
    {
        // The first call opens the file at the section start; later calls keep the current
        // position, so repeated calls return successive units until the section is used up.
        if (null == file) {
            if (!openFile()) {
                return null;
            }
        }
        long offset = file.getPosition() - sectionOffset;
        // Reaching or passing the section end returns null, which is how a caller looping over
        // units knows to stop.
        if (sectionSize - offset <= 0) {
            return null;
        }
        headerReader = null;
        entries = null;
        long size = 0;
        // This do/while(false) is a breakable block. A size of 0 when leaving it means
        // failure, including when the header fails to parse.
        do
        {
            // readUnitLength resets the count again after the length field; parseDebugInfo's loop
            // bound depends on that second reset, not this one.
            file.resetReadCount();
            unitStart = file.getPosition();
            entries = new LinkedHashMap<Long, DebugInfoEntry>();
            headerReader = new UnitHeaderReader(file);
            if (!headerReader.parse()) {
                break;
            }
            // The header gives the offset width in bits but the address width in bytes; both
            // switches accept either unit and store bits, e.g. an address size of 8 becomes 64 and
            // an offset size of 32 stays 32.
            size = headerReader.getOffsetSize();
            switch ((int) size)
            {
                case 32:
                    offsetSize = 32;
                    break;
                case 64:
                    offsetSize = 64;
                    break;
                case 4:
                    offsetSize = 32;
                    break;
                case 8:
                    offsetSize = 64;
                    break;
                default:
                    ErrorLog.error("File format error: %d", size);
                    size = 0;
                    break;
            }
            if (0 == size) {
                break;
            }
            size = headerReader.getAddressSize();
            switch ((int) size)
            {
                case 32:
                    addressSize = 32;
                    break;
                case 64:
                    addressSize = 64;
                    break;
                case 4:
                    addressSize = 32;
                    break;
                case 8:
                    addressSize = 64;
                    break;
                default:
                    ErrorLog.warn("Address bits error: %d", size);
                    size = 0;
                    break;
            }
            if (0 == size) {
                break;
            }
            // Any failure drops the partly filled map, and the file stays wherever reading
            // stopped.
            if (!parseDebugInfo(abbrevTable)) {
                ErrorLog.error("Failed to parse debug info table");
                size = 0;
                break;
            }
        } while (false);
        if (0 == size) {
            return null;
        }
        return entries;
    }

    // Reopen the file, seek to the unit at offset (from the section start) and parse its entries
    public LinkedHashMap<Long, DebugInfoEntry> parseEntriesAt(AbbrevTable abbrevTable, long offset)
    {
        // offset counts from the section start; the file is always reopened, which discards any
        // earlier position.
        if (0 >= sectionSize) {
            return null;
        }
        if (!openFile()) {
            close();
            return null;
        }
        if (!file.seek(sectionOffset + offset)) {
            close();
            return null;
        }
        return parseEntries(abbrevTable);
    }

    // Close file
    public void close()
    {
        if (null == file) {
            return;
        }
        // When closing fails the handle stays set, so a later close can try again.
        if (!file.close()) {
            ErrorLog.error("Failed to close file: %s", path);
            return;
        }
        file = null;
    }

    // Get unit offset
    public long getUnitOffset()
    {
        return unitOffset;
    }

    // Get address size
    public long getAddressSize()
    {
        return addressSize;
    }

    // Parse debug info entries
    private boolean parseDebugInfo(AbbrevTable abbrevTable)
    {
        unitOffset = file.getPosition() - unitStart;
        int tagDepth = 0;
        // The unit's abbreviations, chosen by the header's abbrev offset and keyed by abbreviation
        // code.
        HashMap<Long, AbbrevTable.AbbrevEntry> abbrevMap = abbrevTable.getEntries(headerReader.getAbbrevOffset());
        try
        {
            // The read count restarts right after the length field, where unitLength starts
            // counting, so the loop stops at the unit's end.
            while (headerReader.getUnitLength() - file.getReadCount() > 0) {
                long offset = file.getPosition() - unitStart;
                long abbrCode = CommonUtils.readUleb128(file);
                if (0 == abbrCode) {
                    // Code 0 is a null entry ending a sibling list: depth drops by one and nothing
                    // is stored.
                    tagDepth--;
                    continue;
                }
                AbbrevTable.AbbrevEntry abbrevEntry = abbrevMap.get(abbrCode);
                if (null == abbrevEntry) {
                    ErrorLog.error("Failed to get abbrev entry, abbrev code：%d", abbrCode);
                    return false;
                }
                DebugInfoEntry entry = new DebugInfoEntry();
                entry.setTag(abbrevEntry.getTag());
                // Attributes are read in the order the abbreviation lists them; each reader must
                // consume exactly its form's bytes, or every following attribute and entry is
                // misread.
                for (AbbrevTable.AbbrevAttribute attribute : abbrevEntry.getAttributes()) {
                    long form = attribute.getForm();
                    // 22 is DW_FORM_indirect: the attribute's form is a ULEB128 before its value.
                    while (22 == form) {
                        form = CommonUtils.readUleb128(file);
                    }

                    String value = null;

                    // Readers return a hex string for numbers, text for strings, an empty string
                    // for data that is skipped, and null on failure.
                    switch ((int) form)
                    {
                        case 1: // Address
                            value = readAddress();
                            break;
                        case 3: // Block2
                        case 4: // Block4
                        case 9: // Block
                        case 10: // Block1
                        // Form 24 is read like Block: a ULEB128 length followed by that many
                        // bytes.
                        case 24:
                            value = readBlock(form);
                            break;
                        case 5: // Data2
                        case 6: // Data4
                        case 7: // Data8
                        case 11: // Data1
                        case 13: // SData
                        case 15: // UData
                            value = readConstant(form);
                            break;
                        case 8: // String
                            value = readString();
                            break;
                        case 12: // Flag
                            value = readFlag();
                            break;
                        case 14: // Section offset of .debug_str
                            value = readStrp();
                            break;
                        case 16: // Reference address
                            value = readRefAddr();
                            break;
                        case 17: // Reference1
                        case 18: // Reference2
                        case 19: // Reference4
                        case 20: // Reference8
                        case 21: // RefUData
                        case 32:
                            value = readReference(form);
                            break;
                        case 23:
                            value = readSecOffset();
                            break;
                        case 25: // Flag present, corresponding value is implictly '1'
                            value = new String();
                            break;
                        default:
                            // An unknown form leaves value null and fails the unit, because its
                            // width is unknown.
                            ErrorLog.error("Form of attribute value error：0x%x", form);
                            break;
                    }

                    if (null == value) {
                        ErrorLog.error("Faile to parse attribute of debug info entry");
                        entry = null;
                        break;
                    }

                    // This covers blocks, flag-present and zero-length inline strings: their bytes
                    // are consumed and nothing is stored.
                    if (value.isEmpty()) {
                        continue;
                    }

                    entry.putAttribute(attribute.getName(), value);
                }

                if (null == entry) {
                    ErrorLog.error("Failed to parse debug info entry");
                    return false;
                }

                // The entry is given the depth before it is increased, so an entry with
                // children sits one level above them.
                entry.setDepth(tagDepth);

                // 如果有子节点，子节点深度+1
                if (1 == abbrevEntry.getChildrenFlag()) {
                    // Example: a top entry with children gets depth 0 and raises tagDepth to 1,
                    // its childless children get 1, and the null entry after them brings tagDepth
                    // back to 0.
                    tagDepth++;
                }

                // Keys are offsets from the unit header start, the same base as the unit-relative
                // reference forms 17 to 21, so such a reference parsed from hex gives the key of
                // its target.
                entries.put(offset, entry);

            }
        } catch (IOException e) {
            ErrorLog.exception(e);
            return false;
        }

        return true;
    }

    // Open file with path
    private boolean openFile()
    {
        // Requires a nonnegative section offset and a positive size before touching the file.
        boolean res = sectionOffset >= 0 && sectionSize > 0;
        if (!res) {
            return false;
        }
        if (null != file) {
            // An earlier handle is closed before being replaced.
            close();
        }
        try
        {
            file = new RandomAccessDataFile(path);
        } catch (Exception e) {
            ErrorLog.exception(e);
            return false;
        }
        // Leaves the new handle at the section start; a failed seek closes it and reports failure.
        if (!file.seek(sectionOffset)) {
            close();
            return false;
        }
        return true;
    }

    // 读取Uleb128格式的数据
    private String readUleb128()
    {
        long uleb128 = 0;
        try {
            uleb128 = CommonUtils.readUleb128(file);
        } catch (IOException e) {
            ErrorLog.exception(e);
            return null;
        }
        return Long.toHexString(uleb128);
    }

    // 读取DW_FORM_sec_offset
    private String readSecOffset()
    {
        long secOffset = 0;
        try
        {
            // Width follows the unit's offset size: 4 bytes unsigned for 32-bit units, 8 for
            // 64-bit; e.g. 0x1f0 is returned as "1f0".
            switch ((int) offsetSize)
            {
                case 32:
                    secOffset = file.readUnsignedInt();
                    break;
                case 64:
                    secOffset = file.readLong();
                    break;
                default:
                    secOffset = 0;
                    break;
            }
        } catch (IOException e) {
            ErrorLog.exception(e);
            return null;
        }
        return Long.toHexString(secOffset);
    }

    // 读取无符号常量
    private String readFlag()
    {
        long flag = 0;
        try {
            // Reads one unsigned byte, e.g. 1 gives "1"; "0" is not empty, so a false flag is
            // still stored.
            flag = file.readUnsignedByte();
        } catch (IOException e) {
            ErrorLog.exception(e);
            return null;
        }
        return Long.toHexString(flag);
    }

    // 读取偏移
    private String readStrp()
    {
        long offset = 0;
        try
        {
            // Returns only the offset into the string section as hex; the string itself is not
            // read here.
            switch ((int) offsetSize)
            {
                case 32:
                    offset = file.readUnsignedInt();
                    break;
                case 64:
                    offset = file.readLong();
                    break;
                default:
                    offset = 0;
                    break;
            }
        } catch (IOException e) {
            ErrorLog.exception(e);
            return null;
        }
        return Long.toHexString(offset);
    }

    // 读取地址
    private String readRefAddr()
    {
        long refAddr = 0;
        try
        {
            // In version 2 units this value is address-sized and in later versions offset-sized,
            // so the same form can take 4 or 8 bytes depending on the header.
            if (2 == headerReader.getVersion())
            {
                switch ((int) addressSize)
                {
                    case 32:
                        refAddr = file.readUnsignedInt();
                        break;
                    case 64:
                        refAddr = file.readLong();
                        break;
                    default:
                        ErrorLog.error("Address bits error");
                        return null;
                }
            } else {
                switch ((int) offsetSize)
                {
                    case 32:
                        refAddr = file.readUnsignedInt();
                        break;
                    case 64:
                        refAddr = file.readLong();
                        break;
                    default:
                        ErrorLog.warn("Debug_info 地址位数（%d位）错误", addressSize);
                        return null;
                }
            }
        } catch (IOException e) {
            ErrorLog.exception(e);
            return null;
        }
        return Long.toHexString(refAddr);
    }

    // 读取一个引用
    private String readReference(long form)
    {
        long refValue = 0;
        try
        {
            // Byte widths: 17 → 1, 18 → 2, 19 → 4, 20 and 32 → 8, 21 → ULEB128; the value comes
            // back as hex.
            switch ((int) form)
            {
                case 17:
                    refValue = file.readUnsignedByte();
                    break;
                case 18:
                    refValue = file.readUnsignedShort();
                    break;
                case 19:
                    refValue = file.readUnsignedInt();
                    break;
                case 20:
                    refValue = file.readLong();
                    break;
                case 21:
                    refValue = CommonUtils.readUleb128(file);
                    break;
                case 32:
                    refValue = file.readLong();
                    break;
            }
        } catch (IOException e) {
            ErrorLog.exception(e);
            return null;
        }
        return Long.toHexString(refValue);
    }

    // 读取地址
    private String readAddress()
    {
        long address = 0;
        try
        {
            // readLong is signed, but Long.toHexString prints it as unsigned, so an all-ones
            // 64-bit address becomes "ffffffffffffffff"; 32-bit addresses are read unsigned into
            // the long.
            switch ((int) addressSize)
            {
                case 32:
                    address = file.readUnsignedInt();
                    break;
                case 64:
                    address = file.readLong();
                    break;
                default:
                    ErrorLog.error("Address bits error");
                    return null;
            }
        } catch (IOException e) {
            ErrorLog.exception(e);
            return null;
        }
        return Long.toHexString(address);
    }

    // 读取数据块
    private String readBlock(long form)
    {
        long blockLength = 0;
        byte[] block = null;
        try
        {
            // The length prefix width depends on the form: Block2 two bytes, Block4 four, Block1
            // one, and Block and form 24 a ULEB128.
            switch ((int) form)
            {
                case 3: // Block2
                    blockLength = file.readUnsignedShort();
                    break;
                case 4: // Block4
                    blockLength = file.readUnsignedInt();
                    break;
                case 9: // Block
                    blockLength = CommonUtils.readUleb128(file);
                    break;
                case 10: // Block1
                    blockLength = file.readUnsignedByte();
                    break;
                case 24:
                    blockLength = CommonUtils.readUleb128(file);
                    break;
                default:
                    blockLength = 0;
                    break;
            }
        } catch (IOException e) {
            ErrorLog.exception(e);
            return null;
        }
        long remaining = headerReader.getUnitLength() - file.getReadCount();
        // Checked before allocating: a length beyond the unit's remaining bytes or the int range
        // is rejected, e.g. a Block4 length of 0x10000000 with 200 bytes left fails instead of
        // allocating 256 MiB.
        if (blockLength < 0 || blockLength > remaining || blockLength > Integer.MAX_VALUE) {
            ErrorLog.error("Block length error: %d", blockLength);
            return null;
        }
        block = new byte[(int) blockLength];
        if (!file.readFully(block)) {
            return null;
        }
        // The bytes were read only to move past them; the empty result makes parseDebugInfo skip
        // the attribute.
        return new String();
    }

    // 读取常量
    private String readConstant(long form)
    {
        long constValue = 0;
        try
        {
            // Fixed-size forms are read unsigned except Data8, which like SData can come back
            // negative and then prints as two's-complement hex, e.g. SData -2 →
            // "fffffffffffffffe".
            switch ((int) form)
            {
                case 5:// Data2
                    constValue = file.readUnsignedShort();
                    break;
                case 6://Data4
                    constValue = file.readUnsignedInt();
                    break;
                case 7://Data8
                    constValue = file.readLong();
                    break;
                case 11: // Data1
                    constValue = file.readUnsignedByte();
                    break;
                case 13: // SData
                    constValue = CommonUtils.readSleb128(file);
                    break;
                case 15: // UData
                    constValue = CommonUtils.readUleb128(file);
                    break;
                default:
                    constValue = 0;
                    break;
            }
        } catch (IOException e) {
            ErrorLog.exception(e);
            return null;
        }
        return Long.toHexString(constValue);
    }

    // 读取字符串
    private String readString()
    {
        StringBuffer buffer = new StringBuffer();
        try
        {
            // Reads bytes up to the terminating zero, which is consumed but not appended.
            byte byt = file.readByte();
            while (false == (0 == byt))
            {
                // Each signed byte is widened to a char on its own, so 0x41 gives 'A' while a byte
                // such as 0xC3 gives U+FFC3; multi-byte UTF-8 is not decoded.
                buffer.append((char) byt);
                byt = file.readByte();
            }
        } catch (IOException e) {
            ErrorLog.exception(e);
            return null;
        }
        return buffer.toString();
    }

    // Debug Info Unit Header
    //
    // unit_length
    // version
    // abbrev_offset
    // address_size
    //
    public final static class UnitHeaderReader
    {
        private RandomAccessDataFile file = null;
        private long offsetSize = 0;
        /**
         * Bytes in the unit that follow the length field itself.
         */
        private long unitLength = 0;
        private long version = 0;
        private long abbrevOffset = 0;
        private long addressSize = 0;

        public UnitHeaderReader(RandomAccessDataFile randomAccessFile)
        {
            file = randomAccessFile;
        }

        // Parse debug info unit header
        public boolean parse()
        {
            // Reads the four fields in their on-disk order and stops at the first failure, leaving
            // the file after the last byte read.
            if (null == file) {
                return false;
            }
            if (!readUnitLength()) {
                return false;
            }
            if (!readVersion()) {
                return false;
            }
            if (!readAbbrevOffset()) {
                return false;
            }
            if (!readAddressSize()) {
                return false;
            }
            return true;
        }

        // Get unit length
        public long getUnitLength()
        {
            return unitLength;
        }

        // Get version
        public long getVersion()
        {
            return version;
        }

        // Get abbrev offset
        public long getAbbrevOffset()
        {
            return abbrevOffset;
        }

        // Get address bit size
        public long getAddressSize()
        {
            return addressSize;
        }

        // Get offset bit size
        public long getOffsetSize()
        {
            return offsetSize;
        }

        // Read unit length
        private boolean readUnitLength()
        {
            try
            {
                unitLength = file.readUnsignedInt();
                // The value 0xffffffff escapes to the 64-bit format: the real length follows in 8
                // bytes and offsets become 8 bytes wide.
                if (0xffffffffL == unitLength) {
                    offsetSize = 64;
                    unitLength = file.readLong();
                } else {
                    offsetSize = 32;
                }
                // Resets after the length field so the read count measures the same bytes that
                // unitLength describes.
                file.resetReadCount();
            } catch (IOException e) {
                ErrorLog.exception(e);
                return false;
            }
            return true;
        }

        // Read version
        private boolean readVersion()
        {
            try
            {
                version = file.readUnsignedShort();
            } catch (IOException e) {
                ErrorLog.exception(e);
                return false;
            }
            return true;
        }

        // Read abbrev offset
        private boolean readAbbrevOffset()
        {
            try
            {
                // Reads four or eight bytes according to offsetSize, which readUnitLength has
                // already set to 32 or 64.
                switch ((int) offsetSize)
                {
                    case 32:
                        abbrevOffset = file.readUnsignedInt();
                        break;
                    case 64:
                        abbrevOffset = file.readLong();
                        break;
                }
            } catch (IOException e) {
                ErrorLog.exception(e);
                return false;
            }
            return true;
        }

        // Read address bit size
        private boolean readAddressSize()
        {
            try
            {
                addressSize = file.readUnsignedByte();
                // Any other size is rejected, so the address switch in parseEntries only sees 4 or
                // 8 from here.
                if (4 != addressSize && 8 != addressSize) {
                    ErrorLog.error("Address size of debug info header error: %d", addressSize);
                    return false;
                }
            } catch (IOException e) {
                ErrorLog.exception(e);
                return false;
            }
            return true;
        }

    }


}
