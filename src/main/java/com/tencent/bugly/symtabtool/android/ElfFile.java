/*
 * Reads an ELF file's header and section table through RandomAccessDataFile. It offers section
 * lookup, the architecture name, an identifying UUID, and two lists of functions with address,
 * size and name: one from the symbol table and one from DWARF debug info. open has to succeed
 * first, since it fills sections, whose names every later lookup depends on. All readers share one
 * file position, so each method seeks before it reads. close releases the file.
 */
package com.tencent.bugly.symtabtool.android;

import com.tencent.bugly.symtabtool.common.file.RandomAccessDataFile;
import com.tencent.bugly.symtabtool.common.utils.ErrorLog;
import com.tencent.bugly.symtabtool.proguard.AbbrevTable;
import com.tencent.bugly.symtabtool.proguard.CommonUtils;
import com.tencent.bugly.symtabtool.proguard.DebugInfoParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A little-endian ELF file, 32 or 64 bit: its sections, function symbols, build-id and the function
 * entries of its DWARF debug info.
 */
final class ElfFile {

    /**
     * Section-type, symbol-type, note-type and machine values from the ELF standard, which the
     * readers compare against.
     */
    static final int SHT_SYMTAB = 2;
    static final int SHT_NOTE = 7;
    static final int SHT_DYNSYM = 11;
    static final int STT_FUNC = 2;
    static final int NT_GNU_BUILD_ID = 3;
    static final int EM_ARM = 40;

    /**
     * DWARF tag, attribute and form codes, compared with the parser's entries and with the
     * abbreviation table.
     */
    static final long DW_TAG_SUBPROGRAM = 0x2e;
    static final long DW_AT_NAME = 0x03;
    static final long DW_AT_LOW_PC = 0x11;
    static final long DW_AT_HIGH_PC = 0x12;
    static final long DW_AT_ABSTRACT_ORIGIN = 0x31;
    static final long DW_AT_SPECIFICATION = 0x47;
    static final long DW_AT_LINKAGE_NAME = 0x6e;
    static final long DW_FORM_ADDR = 0x01;
    static final long DW_FORM_STRING = 0x08;
    static final long DW_FORM_STRP = 0x0e;

    /**
     * One section header. name is filled only after all headers are read, from the section-name
     * string table, and stays null if that table's index is out of range.
     */
    static final class Section {
        String name;
        long nameOffset;
        int type;
        long offset;
        long size;
        /**
         * link is the index of an associated section; for a symbol table it is the string table
         * that holds the symbol names.
         */
        int link;
        /**
         * Size of one fixed-size entry, used to count the symbols in a table.
         */
        long entrySize;
    }

    /**
     * A function's start address, its size in bytes (0 when unknown) and its name, as either
     * reader found it.
     */
    static final class Function {
        final long address;
        final long size;
        final String name;

        Function(long address, long size, String name) {
            this.address = address;
            this.size = size;
            this.name = name;
        }
    }

    final String path;
    final boolean is64;
    final int machine;
    /**
     * Headers in file order, so an index stored in the file, such as a link or the name-table
     * index, is a position in this list.
     */
    final List<Section> sections = new ArrayList<Section>();
    private final RandomAccessDataFile file;

    private ElfFile(String path, RandomAccessDataFile file) throws IOException {
        this.path = path;
        this.file = file;
        // A file shorter than a 32-bit ELF header is rejected, as is one whose first four bytes,
        // read as one little-endian int, are not the ELF magic.
        if (file.length() < 52 || file.readUnsignedInt() != 0x464c457fL) {
            throw new IOException("Not an ELF file");
        }
        // Byte 4 is the class (1 for 32-bit, 2 for 64-bit) and byte 5 the data encoding, of which
        // only 1, little-endian, is accepted.
        int elfClass = file.readUnsignedByte();
        if (elfClass != 1 && elfClass != 2) {
            throw new IOException("Unknown ELF class: " + elfClass);
        }
        if (file.readUnsignedByte() != 1) {
            throw new IOException("Not a little-endian ELF file");
        }
        is64 = elfClass == 2;
        // The machine field is at offset 18 in both classes.
        seek(18);
        machine = file.readUnsignedShort();
        // The section-header table offset is at 0x20 in 32-bit files and at 0x28 in 64-bit files,
        // and it is one word of the class's width.
        seek(is64 ? 0x28 : 0x20);
        long sectionHeaderOffset = readWord();
        // The header entry size, the entry count and the name-table index follow one another from
        // here.
        seek(is64 ? 0x3a : 0x2e);
        int headerSize = file.readUnsignedShort();
        int count = file.readUnsignedShort();
        int namesIndex = file.readUnsignedShort();
        for (int i = 0; i < count; i++) {
            // Each header is read at its own position using the file's entry size, so headers
            // larger than the fields read here are still stepped over correctly.
            seek(sectionHeaderOffset + (long) i * headerSize);
            Section section = new Section();
            // The field order is the same in both classes; readWord reads the address-sized fields
            // at 4 or 8 bytes.
            section.nameOffset = file.readUnsignedInt();
            section.type = (int) file.readUnsignedInt();
            readWord(); // flags
            readWord(); // address
            section.offset = readWord();
            section.size = readWord();
            section.link = (int) file.readUnsignedInt();
            file.readUnsignedInt(); // info
            readWord(); // alignment
            section.entrySize = readWord();
            sections.add(section);
        }
        // An out-of-range name-table index leaves every name null, and find then matches nothing.
        if (namesIndex < sections.size()) {
            byte[] names = read(sections.get(namesIndex));
            for (Section section : sections) {
                section.name = string(names, section.nameOffset);
            }
        }
    }

    // Opens and reads the headers; a missing, short or non-ELF file throws with the reason.
    static ElfFile open(String path) throws IOException {
        RandomAccessDataFile file = new RandomAccessDataFile(path);
        try {
            return new ElfFile(path, file);
        } catch (IOException e) {
            // The file is closed before the exception is rethrown, so a failed open leaves nothing
            // open; on success ElfFile owns the file until close.
            file.close();
            throw e;
        }
    }

    void close() {
        file.close();
    }

    /**
     * First section whose name matches exactly, or null.
     */
    Section find(String name) {
        for (Section section : sections) {
            if (name.equals(section.name)) {
                return section;
            }
        }
        return null;
    }

    /**
     * First section of that type, or null; readFunctions relies on this to prefer .symtab over
     * .dynsym.
     */
    Section findType(int type) {
        for (Section section : sections) {
            if (section.type == type) {
                return section;
            }
        }
        return null;
    }

    /**
     * Maps the header's machine value to a short architecture name; any other value comes back as
     * "machine" plus the number, for example "machine99".
     */
    String getArchName() {
        switch (machine) {
            case 3:
                return "x86";
            case EM_ARM:
                return "arm";
            case 8:
                return "mips";
            case 62:
                return "x86_64";
            case 183:
                return "arm64";
            default:
                return "machine" + machine;
        }
    }

    // The GNU build-id in hex, or else the MD5 digest of .text; null when there is neither.
    String getUuid() throws IOException {
        // Only note sections are scanned, and the first GNU build-id found in any of them is
        // returned at once.
        for (Section section : sections) {
            if (section.type != SHT_NOTE) {
                continue;
            }
            // A note is namesz, descsz, type, then the name and the descriptor, each padded to 4.
            seek(section.offset);
            // The scan stops once fewer than the 12 header bytes remain in the section.
            while (file.getPosition() + 12 <= section.offset + section.size) {
                long nameSize = file.readUnsignedInt();
                long descSize = file.readUnsignedInt();
                long type = file.readUnsignedInt();
                // Sizes round up to a multiple of 4: a namesz of 4 reads 4 bytes, a descsz of 20
                // reads 20, and a descsz of 5 reads 8.
                byte[] name = new byte[(int) ((nameSize + 3) & ~3L)];
                byte[] desc = new byte[(int) ((descSize + 3) & ~3L)];
                // A note that runs past the end of the file ends this section's scan rather than
                // failing the call.
                if (!file.readFully(name) || !file.readFully(desc)) {
                    break;
                }
                // The name "GNU" with its terminating NUL is 4 bytes long, and string stops at
                // that NUL.
                if (type == NT_GNU_BUILD_ID && nameSize == 4 && "GNU".equals(string(name, 0))) {
                    // Only descSize bytes are printed, which leaves the padding out; a 20-byte id
                    // gives 40 hex digits.
                    return hex(desc, (int) descSize);
                }
            }
        }
        // Without a build-id, the MD5 of the whole .text contents is used, and it changes whenever
        // the code bytes change.
        Section text = find(".text");
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(read(text));
            return hex(digest, digest.length);
        } catch (NoSuchAlgorithmException e) {
            // Rethrown as IOException so that callers handle a single exception type.
            throw new IOException(e);
        }
    }

    // Defined function symbols of .symtab, or of .dynsym when the file has no .symtab.
    List<Function> readFunctions() throws IOException {
        List<Function> functions = new ArrayList<Function>();
        Section table = findType(SHT_SYMTAB);
        if (table == null) {
            table = findType(SHT_DYNSYM);
        }
        // No table, an entry size of 0 or less (which would divide by zero below) or a
        // string-table index out of range gives an empty list.
        if (table == null || table.entrySize <= 0 || table.link >= sections.size()) {
            return functions;
        }
        // The string table is read whole, so the names are looked up in memory.
        byte[] names = read(sections.get(table.link));
        // For example, a 64-bit table of 4800 bytes with 24-byte entries holds 200 symbols.
        long count = table.size / table.entrySize;
        for (long i = 0; i < count; i++) {
            // Each entry is read at its own position, so entries larger than the fields read here
            // are stepped over.
            seek(table.offset + i * table.entrySize);
            long nameOffset = file.readUnsignedInt();
            long value;
            long size;
            int info;
            int sectionIndex;
            // The two classes order the fields differently: 64-bit puts info, other and the
            // section index before value and size, and 32-bit puts them after.
            if (is64) {
                info = file.readUnsignedByte();
                file.readUnsignedByte(); // other
                sectionIndex = file.readUnsignedShort();
                value = file.readLong();
                size = file.readLong();
            } else {
                value = file.readUnsignedInt();
                size = file.readUnsignedInt();
                info = file.readUnsignedByte();
                file.readUnsignedByte(); // other
                sectionIndex = file.readUnsignedShort();
            }
            String name = string(names, nameOffset);
            // Keeps only function symbols (the low 4 bits of info) that are defined in a section
            // (index not 0), have a nonzero address and have a name.
            if ((info & 0xf) != STT_FUNC || sectionIndex == 0 || value == 0 || name.isEmpty()) {
                continue;
            }
            // On ARM bit 0 of a function's value marks Thumb code and is not part of the address.
            functions.add(new Function(machine == EM_ARM ? value & ~1L : value, size, name));
        }
        return functions;
    }

    // The subprograms with an address that .debug_info describes, read unit by unit with
    // DebugInfoParser. Names given as .debug_str offsets are looked up there.
    List<Function> readDwarfFunctions() throws IOException {
        List<Function> functions = new ArrayList<Function>();
        Section info = find(".debug_info");
        Section abbrev = find(".debug_abbrev");
        // Both .debug_info and .debug_abbrev are needed; without either, or with an empty info
        // section, the list is empty.
        if (info == null || abbrev == null || info.size <= 0) {
            return functions;
        }
        Section str = find(".debug_str");
        // Without .debug_str the table is empty, so every strp lookup returns an empty string.
        byte[] strings = str == null ? new byte[0] : read(str);
        AbbrevTable abbrevTable = new AbbrevTable(path, abbrev.offset, abbrev.size);
        DebugInfoParser parser = new DebugInfoParser(path, info.offset, info.size);
        // finally closes the parser even when a unit throws partway through.
        try {
            long unitStart = info.offset;
            while (unitStart < info.offset + info.size) {
                // The unit's header, read here too for its length and abbreviation list; the parser
                // walks the same units in order. It reads the headers of DWARF 2 to 4. In 64-bit
                // DWARF the length is 0xffffffff and then 8 bytes.
                seek(unitStart);
                seek(unitStart + (file.readUnsignedInt() == 0xffffffffL ? 12 : 4));
                int version = file.readUnsignedShort();
                // A version outside 2 to 4 ends the whole walk with a warning, and functions from
                // earlier units are still returned.
                if (version < 2 || version > 4) {
                    ErrorLog.warn("DWARF %d debug info is not read, only the symbol table: %s", version, path);
                    break;
                }
                // Back to the unit start, so UnitHeaderReader reads the header from its length
                // field.
                seek(unitStart);
                DebugInfoParser.UnitHeaderReader header = new DebugInfoParser.UnitHeaderReader(file);
                // A failed header or entry parse also ends the walk, keeping whatever was found
                // before it.
                if (!header.parse()) {
                    break;
                }
                LinkedHashMap<Long, DebugInfoParser.DebugInfoEntry> entries = parser.parseEntries(abbrevTable);
                if (entries == null) {
                    break;
                }
                // Abbreviations are chosen by this unit's abbrev offset, so form lookups use the
                // unit's own table.
                DwarfUnit unit = new DwarfUnit(unitStart, abbrevTable.getEntries(header.getAbbrevOffset()), entries, strings);
                // Entries are keyed by their offset within the unit; unit.function needs that key
                // to find each entry's abbreviation code in the file.
                for (Map.Entry<Long, DebugInfoParser.DebugInfoEntry> item : entries.entrySet()) {
                    Function function = unit.function(item.getKey());
                    if (function != null) {
                        functions.add(function);
                    }
                }
                // The next unit starts after the length plus the length field itself, 4 or 12
                // bytes; for example, a 32-bit unit of length 0x100 at offset 0 is followed by one
                // at 0x104.
                unitStart += header.getUnitLength() + (header.getOffsetSize() == 64 ? 12 : 4);
            }
        } finally {
            parser.close();
        }
        return functions;
    }

    // One unit's entries. The parser keeps each entry's values as text without their forms, so
    // the form of an attribute is looked up again from the entry's abbreviation code.
    private final class DwarfUnit {
        /**
         * The unit's file offset; an entry key is added to it to reach that entry.
         */
        private final long start;
        private final HashMap<Long, AbbrevTable.AbbrevEntry> abbrevs;
        private final LinkedHashMap<Long, DebugInfoParser.DebugInfoEntry> entries;
        /**
         * The whole .debug_str contents, shared by every unit.
         */
        private final byte[] strings;

        DwarfUnit(long start, HashMap<Long, AbbrevTable.AbbrevEntry> abbrevs,
                LinkedHashMap<Long, DebugInfoParser.DebugInfoEntry> entries, byte[] strings) {
            this.start = start;
            this.abbrevs = abbrevs;
            this.entries = entries;
            this.strings = strings;
        }

        Function function(long key) throws IOException {
            // Keys come from the unit's own entry set, so entry is never null here.
            DebugInfoParser.DebugInfoEntry entry = entries.get(key);
            String lowPc = entry.getAttribute(DW_AT_LOW_PC);
            // Only subprograms that have a low_pc, an address of their own, produce a function.
            if (entry.getTag() != DW_TAG_SUBPROGRAM || lowPc == null) {
                return null;
            }
            // Attribute values arrive as hex text, so "1a2c" is the address 0x1a2c.
            long address = Long.parseUnsignedLong(lowPc, 16);
            String name = name(key, 0);
            // An address of 0, or no name anywhere along the reference chain, drops the entry.
            if (address == 0 || name == null) {
                return null;
            }
            // high_pc is an address in the address form, else the size.
            long size = 0;
            String highPc = entry.getAttribute(DW_AT_HIGH_PC);
            if (highPc != null) {
                size = Long.parseUnsignedLong(highPc, 16);
                // For example, a low_pc of 0x1000 with a high_pc address of 0x1040 gives a size of
                // 0x40; in a constant form, a high_pc of 0x40 is already that size.
                if (form(key, DW_AT_HIGH_PC) == DW_FORM_ADDR) {
                    size -= address;
                }
            }
            return new Function(address, size, name);
        }

        // The linkage name, else the name, else that of the declaration or the abstract instance
        // the entry refers to in this unit.
        private String name(long key, int depth) throws IOException {
            // A reference to an offset outside this unit's entries yields null.
            DebugInfoParser.DebugInfoEntry entry = entries.get(key);
            if (entry == null) {
                return null;
            }
            // The linkage name is tried first, so it wins when both names exist.
            for (long attribute : new long[] {DW_AT_LINKAGE_NAME, DW_AT_NAME}) {
                String value = entry.getAttribute(attribute);
                if (value == null) {
                    continue;
                }
                long form = form(key, attribute);
                // An inline string is already the text.
                if (form == DW_FORM_STRING) {
                    return value;
                }
                // A strp value is an offset into .debug_str; any other form falls through to the
                // next attribute.
                if (form == DW_FORM_STRP) {
                    return string(strings, Long.parseUnsignedLong(value, 16));
                }
            }
            // Only when neither name is usable are the references followed, specification before
            // abstract_origin.
            for (long attribute : new long[] {DW_AT_SPECIFICATION, DW_AT_ABSTRACT_ORIGIN}) {
                String value = entry.getAttribute(attribute);
                long form = form(key, attribute);
                // ref1 to ref_udata are offsets in the unit.
                if (value != null && depth < 4 && form >= 0x11 && form <= 0x15) {
                    // At most four references are followed from the first entry, so a cycle or a
                    // long chain ends with null.
                    return name(Long.parseUnsignedLong(value, 16), depth + 1);
                }
            }
            return null;
        }

        /**
         * Reads the entry's abbreviation code again, a ULEB128 at the entry's start, and returns
         * that attribute's form in its abbreviation, or -1 when none matches.
         */
        private long form(long key, long attribute) throws IOException {
            // This moves the shared file position, which every reader re-seeks before using.
            seek(start + key);
            AbbrevTable.AbbrevEntry abbrev = abbrevs.get(CommonUtils.readUleb128(file));
            if (abbrev != null) {
                for (AbbrevTable.AbbrevAttribute item : abbrev.getAttributes()) {
                    if (item.getName() == attribute) {
                        return item.getForm();
                    }
                }
            }
            return -1;
        }
    }

    /**
     * Turns a false result from seek into an IOException that names the offset, so a bad offset in
     * a header aborts the read.
     */
    private void seek(long position) throws IOException {
        if (!file.seek(position)) {
            throw new IOException("Offset out of the file: " + position);
        }
    }

    /**
     * Address-sized fields are 8 bytes in 64-bit files and 4 bytes in 32-bit files.
     */
    private long readWord() throws IOException {
        return is64 ? file.readLong() : file.readUnsignedInt();
    }

    /**
     * Reads a section's whole contents; a size that cannot fit one array is refused, and so is a
     * section that ends past the file.
     */
    byte[] read(Section section) throws IOException {
        if (section.size < 0 || section.size > Integer.MAX_VALUE) {
            throw new IOException("Section too large: " + section.name);
        }
        byte[] bytes = new byte[(int) section.size];
        seek(section.offset);
        if (!file.readFully(bytes)) {
            throw new IOException("Section past the end of the file: " + section.name);
        }
        return bytes;
    }

    // The NUL-terminated string at offset, empty when the offset is out of the table.
    static String string(byte[] table, long offset) {
        // For example, a table "\0.text\0" with offset 1 gives ".text", and an offset at the
        // table's length or beyond gives an empty string.
        if (offset < 0 || offset >= table.length) {
            return "";
        }
        int end = (int) offset;
        // A missing terminator ends the string at the end of the table.
        while (end < table.length && table[end] != 0) {
            end++;
        }
        return new String(table, (int) offset, end - (int) offset, StandardCharsets.UTF_8);
    }

    /**
     * Two lowercase hex digits for each of the first length bytes, so the bytes 0x0a and 0xff give
     * "0aff".
     */
    private static String hex(byte[] bytes, int length) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            builder.append(String.format("%02x", bytes[i] & 0xff));
        }
        return builder.toString();
    }
}
