/*
 * Checks the ELF and DWARF readers against SOs built with gcc, against a hand-assembled DWARF unit
 * and against a hand-built 32-bit ARM image. It also checks the RandomAccessDataFile and
 * CommonUtils byte readers on a fixed byte sequence. byName turns ElfFile function lists into maps
 * from name to "address size" in hex, so symbol-table and DWARF results compare with one equals.
 * names does the same for DW_AT_NAME per parsed entry. Each test opens its own ElfFile or parser
 * and closes it in finally.
 */
package com.tencent.bugly.symtabtool.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.tencent.bugly.symtabtool.common.file.RandomAccessDataFile;
import com.tencent.bugly.symtabtool.proguard.AbbrevTable;
import com.tencent.bugly.symtabtool.proguard.CommonUtils;
import com.tencent.bugly.symtabtool.proguard.DebugInfoParser;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The reading rules the symbol tool rests on: ELF classes, DWARF versions and forms, LEB128. */
public class ElfRulesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A TreeMap keyed by name: a duplicate name keeps only its last function, and failure messages
     * list names in order. Address 0x1000 with size 0x10 gives "1000 10", lower-case hex without
     * 0x.
     */
    static Map<String, String> byName(List<ElfFile.Function> functions) {
        Map<String, String> map = new TreeMap<>();
        for (ElfFile.Function function : functions) {
            map.put(function.name, Long.toHexString(function.address) + " " + Long.toHexString(function.size));
        }
        return map;
    }

    // DWARF 2 and 3 give high_pc as an address, 4 as a size; "f" is an inline string, the others
    // .debug_str offsets. Each way the DWARF functions match the symbol table.
    @Test
    public void dwarfFunctionsOfVersions2To4MatchSymbolTable() throws Exception {
        // Versions 2 to 4 in 32-bit DWARF, then version 4 in 64-bit DWARF ("-gdwarf64").
        for (String version : List.of("2", "3", "4", "4 -gdwarf64")) {
            // A new folder per version, because buildSo always writes demo.c and the SO under
            // fixed names.
            File dir = tmp.newFolder();
            // Splitting on spaces turns "4 -gdwarf64" into the two gcc options -gdwarf-4 and
            // -gdwarf64.
            File so = SymtabToolAndroidTest.buildSo(dir, "libdemo.so", ("-gdwarf-" + version).split(" "));
            ElfFile elf = ElfFile.open(so.getPath());
            try {
                Map<String, String> symbols = byName(elf.readFunctions());
                Map<String, String> dwarf = byName(elf.readDwarfFunctions());
                // Exactly three entries, so a result that also held the compile unit or a
                // duplicate fails before the per-name checks.
                assertEquals("DWARF " + version, 3, dwarf.size());
                for (String name : List.of("f", "demo_add", "helper_function")) {
                    // Comparing the whole "address size" string checks high_pc handling: reading a
                    // version-4 size as an address, or the reverse, gives a wrong size.
                    assertEquals("DWARF " + version + " " + name, symbols.get(name), dwarf.get(name));
                }
            } finally {
                elf.close();
            }
        }
    }

    // A unit of hand-written DWARF 4 whose demo_add entry gives its decl_line in the indirect form
    // (the form code data1, then the value): the entry's later name and addresses read right.
    @Test
    public void indirectFormReadsTheFormAndThenItsValue() throws Exception {
        File dir = tmp.newFolder();
        File asm = new File(dir, "indirect.s");
        // Abbreviation 1 is a compile unit with children and no attributes. Abbreviation 2 is a
        // childless subprogram: decl_line in form indirect, name as an inline string, low_pc as an
        // address, high_pc as 4-byte data. The entry carries form code 0x0b and then the value 7,
        // so the reader must consume both before the name can start at the right byte.
        Files.writeString(asm.toPath(), """
                .section .debug_abbrev,"",%progbits
                .uleb128 1, 0x11; .byte 1, 0, 0
                .uleb128 2, 0x2e; .byte 0
                .uleb128 0x3b, 0x16, 0x03, 0x08, 0x11, 0x01, 0x12, 0x06; .byte 0, 0, 0
                .section .debug_info,"",%progbits
                .long 2f - 1f
            1:  .short 4; .long 0; .byte 8
                .uleb128 1, 2, 0x0b; .byte 7; .asciz "demo_add"; .quad demo_add; .long 4
                .byte 0
            2:
            """);
        // No -g option is given, so the hand-written unit is the only DWARF in the SO, and its
        // .quad demo_add resolves to the linked function.
        File so = SymtabToolAndroidTest.buildSo(dir, "libdemo.so", asm.getPath());
        ElfFile elf = ElfFile.open(so.getPath());
        try {
            // The address comes from the symbol table. The expected size 4 is the data4 high_pc,
            // which version 4 reads as a size.
            String address = byName(elf.readFunctions()).get("demo_add").split(" ")[0];
            assertEquals(Map.of("demo_add", address + " 4"), byName(elf.readDwarfFunctions()));
        } finally {
            elf.close();
        }
    }

    // parseEntriesAt reads the unit at the given offset in .debug_info, the second of an SO built
    // from two C files as the walk unit by unit reads it.
    @Test
    public void parseEntriesAtReadsTheUnitAtTheOffset() throws Exception {
        File dir = tmp.newFolder();
        File second = new File(dir, "second.c");
        Files.writeString(second.toPath(), "int second_fn(int x) { return x - 1; }\n");
        // Two C files, so .debug_info holds two compile units.
        File so = SymtabToolAndroidTest.buildSo(dir, "libdemo.so", "-gdwarf-4", second.getPath());
        ElfFile elf = ElfFile.open(so.getPath());
        ElfFile.Section info = elf.find(".debug_info");
        ElfFile.Section abbrev = elf.find(".debug_abbrev");
        // Only the section offsets and sizes are needed, so ElfFile is closed before the parsers
        // open the file themselves.
        elf.close();
        RandomAccessDataFile in = new RandomAccessDataFile(so.getPath());
        in.seek(info.offset);
        // The 32-bit unit_length does not count its own 4 bytes, so a first unit of length 0x60
        // puts the second unit at 0x64 from the start of .debug_info.
        long offset = in.readUnsignedInt() + 4;
        in.close();
        AbbrevTable table = new AbbrevTable(so.getPath(), abbrev.offset, abbrev.size);
        DebugInfoParser walk = new DebugInfoParser(so.getPath(), info.offset, info.size);
        DebugInfoParser at = new DebugInfoParser(so.getPath(), info.offset, info.size);
        try {
            // The first call consumes the first unit, so the second call on the same parser
            // returns the second unit.
            walk.parseEntries(table);
            assertEquals(names(walk.parseEntries(table)), names(at.parseEntriesAt(table, offset)));
        } finally {
            walk.close();
            at.close();
        }
    }

    // The name attribute (DW_AT_name, a .debug_str offset or inline) of each entry, by key.
    private static Map<Long, String> names(Map<Long, DebugInfoParser.DebugInfoEntry> entries) {
        // Each entry is reduced to its name, so two parses of one unit compare without relying on
        // DebugInfoEntry equality.
        Map<Long, String> names = new TreeMap<>();
        entries.forEach((key, entry) -> names.put(key, entry.getAttribute(ElfFile.DW_AT_NAME)));
        return names;
    }

    // A 32-bit ARM SO: a Thumb function (bit 0 set), a data object, an undefined function and a
    // build-id note.
    static byte[] elf32Arm(int dataEncoding) {
        // The names start at offsets 1, 11, 19 and 27, the sh_name values below. The table's 46
        // bytes follow the 52-byte ELF32 header.
        byte[] names = "\0.shstrtab\0.symtab\0.strtab\0.note.gnu.build-id\0".getBytes(StandardCharsets.ISO_8859_1);
        // 19 bytes: thumb_fn starts at 1, data at 10 and ext at 15, the st_name values below.
        byte[] strings = "\0thumb_fn\0data\0ext\0".getBytes(StandardCharsets.ISO_8859_1);
        int namesOffset = 52;
        int stringsOffset = namesOffset + names.length;
        // Rounds up to a multiple of 4: 98 + 19 = 117 becomes 120. The note follows at 184, after
        // four 16-byte symbols, and the headers at 204, after the 20-byte note.
        int symbolsOffset = (stringsOffset + strings.length + 3) & ~3;
        int noteOffset = symbolsOffset + 4 * 16;
        int headersOffset = noteOffset + 20;
        // Room for five 40-byte section headers, 404 bytes in all. Every field is written
        // little-endian whatever dataEncoding says.
        ByteBuffer b = ByteBuffer.allocate(headersOffset + 5 * 40).order(ByteOrder.LITTLE_ENDIAN);
        // ELF identification: the magic, class 1 for 32-bit, the data encoding (1 little-endian, 2
        // big-endian) and version 1.
        b.put(new byte[] {0x7f, 'E', 'L', 'F', 1, (byte) dataEncoding, 1});
        // e_type 3 (shared object), the machine value that getArchName must report as "arm", and
        // e_shoff. Then e_shentsize 40, e_shnum 5 and e_shstrndx 1.
        b.putShort(16, (short) 3).putShort(18, (short) 40).putInt(0x20, headersOffset);
        b.putShort(0x2e, (short) 40).putShort(0x30, (short) 5).putShort(0x32, (short) 1);
        b.position(namesOffset);
        b.put(names).put(strings).position(symbolsOffset);
        // Rows are st_name, st_value, st_size, st_info, st_shndx. Row 0 is the null symbol.
        // thumb_fn's 0x1001 has bit 0 set. data is an object, and ext has section index 0
        // (undefined).
        int[][] symbols = {{0, 0, 0, 0, 0}, {1, 0x1001, 0x10, 0x12, 1}, {10, 0x2000, 4, 0x11, 1}, {15, 0, 0, 0x12, 0}};
        for (int[] s : symbols) {
            b.putInt(s[0]).putInt(s[1]).putInt(s[2]).put((byte) s[3]).put((byte) 0).putShort((short) s[4]);
        }
        // Name size 4, descriptor size 4, note type 3 and the name "GNU\0", then four descriptor
        // bytes in little-endian order. getUuid must spell those bytes, in file order, as
        // "deadbeef".
        b.putInt(4).putInt(4).putInt(3).put("GNU\0".getBytes(StandardCharsets.ISO_8859_1)).putInt(0xefbeadde);
        // Rows are sh_name, sh_type, sh_offset, sh_size, sh_link, sh_entsize. .symtab links to
        // section 3 (.strtab) and has 16-byte entries.
        int[][] sections = {{0, 0, 0, 0, 0, 0}, {1, 3, namesOffset, names.length, 0, 0},
            {11, 2, symbolsOffset, 64, 3, 16}, {19, 3, stringsOffset, strings.length, 0, 0}, {27, 7, noteOffset, 20, 0, 0}};
        for (int[] s : sections) {
            // sh_flags, sh_addr and sh_info are written as 0 and sh_addralign as 1.
            b.putInt(s[0]).putInt(s[1]).putInt(0).putInt(0).putInt(s[2]).putInt(s[3]).putInt(s[4]).putInt(0).putInt(1).putInt(s[5]);
        }
        return b.array();
    }

    @Test
    public void elf32ArmFunctionsAndBuildIdBigEndianRefused() throws Exception {
        File so = tmp.newFile("libarm.so");
        Files.write(so.toPath(), elf32Arm(1));
        ElfFile elf = ElfFile.open(so.getPath());
        try {
            assertFalse(elf.is64);
            assertEquals("arm", elf.getArchName());
            // Only the defined function remains, with bit 0 cleared from its address and size
            // 0x10.
            assertEquals(Map.of("thumb_fn", "1000 10"), byName(elf.readFunctions()));
            assertEquals("deadbeef", elf.getUuid());
            // There is no .debug_info, so the result is an empty list and not an error.
            assertEquals(new ArrayList<>(), elf.readDwarfFunctions());
        } finally {
            elf.close();
        }

        // Only the encoding byte changes and the rest stays little-endian, so the refusal must
        // rest on that byte alone.
        Files.write(so.toPath(), elf32Arm(2));
        IOException e = assertThrows(IOException.class, () -> ElfFile.open(so.getPath()));
        assertEquals("Not a little-endian ELF file", e.getMessage());
    }

    @Test
    public void littleEndianReadsCountedAndLeb128() throws Exception {
        File file = tmp.newFile("data.bin");
        // A 4-byte int; then ULEB128 624485, 128 and ten bytes of all ones; then SLEB128 -1, -128,
        // -123456 and 63. 26 bytes in all.
        int[] bytes = {0x01, 0x02, 0x03, 0x84, 0xe5, 0x8e, 0x26, 0x80, 0x01,
            0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0x01,
            0x7f, 0x80, 0x7f, 0xc0, 0xbb, 0x78, 0x3f};
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            data[i] = (byte) bytes[i];
        }
        Files.write(file.toPath(), data);
        RandomAccessDataFile in = new RandomAccessDataFile(file.getPath());
        try {
            // The top bit is set, so the value must widen without sign extension to stay positive.
            assertEquals(0x84030201L, in.readUnsignedInt());
            // Counting restarts here, so the count below covers only the three ULEB128 reads.
            in.resetReadCount();
            // 0x65 + (0x0e << 7) + (0x26 << 14) = 101 + 1792 + 622592 = 624485.
            assertEquals(624485L, CommonUtils.readUleb128(in));
            // A zero low group with the continuation bit set: 0 + (1 << 7) = 128.
            assertEquals(128L, CommonUtils.readUleb128(in));
            // Nine 0xff bytes give 63 one bits, and the final 0x01 lands at shift 63, so all 64
            // bits are set and the long is -1.
            assertEquals(-1L, CommonUtils.readUleb128(in));
            // 3 + 2 + 10 bytes.
            assertEquals(15, in.getReadCount());
            // 0x7f has sign bit 0x40 set, so 127 sign-extends from 7 bits to -1.
            assertEquals(-1L, CommonUtils.readSleb128(in));
            // (0x7f << 7) = 16256, sign-extended from 14 bits: 16256 - 16384 = -128.
            assertEquals(-128L, CommonUtils.readSleb128(in));
            // 0x40 + (0x3b << 7) + (0x78 << 14) = 1973696, minus 2^21 gives -123456.
            assertEquals(-123456L, CommonUtils.readSleb128(in));
            assertEquals(63L, CommonUtils.readSleb128(in));
            assertEquals(data.length, in.getPosition());
            // Reading at the end throws rather than returning a value.
            assertThrows(IOException.class, in::readUnsignedByte);
            // Seeking past the end reports false rather than throwing.
            assertFalse(in.seek(data.length + 1));
            in.seek(3);
            // Bytes 3 to 10 (84 e5 8e 26 80 01 ff ff), assembled little-endian.
            assertEquals(0xffff0180268ee584L, in.readLong());
        } finally {
            in.close();
        }
    }
}
