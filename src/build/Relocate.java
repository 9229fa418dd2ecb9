/*
 * Rewrites a jar into a new one with package prefixes renamed. main turns each from=to argument
 * into a slashed rule and a dotted rule, then streams the entries. Every entry name goes through
 * rename, and class files go through relocateClass, which rewrites only the UTF-8 constants of the
 * constant pool. Files under META-INF/services/ are renamed as UTF-8 text, and every other entry
 * is copied as is.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.zip.*;

/**
 * Copies a jar, renaming package prefixes in entry names, class-file constant pools and
 * text files (service lists). Usage: java Relocate.java in.jar out.jar from=to [from=to ...]
 * Prefixes are given with slashes (a/b/=c/d/); the dotted forms are renamed too.
 */
public class Relocate {
    /**
     * Rule pairs of from and to, with each argument's slashed pair followed by its dotted pair;
     * rename applies them in this order, replacing every occurrence and not only a leading one.
     */
    static String[][] rules;

    public static void main(String[] args) throws IOException {
        List<String[]> list = new ArrayList<>();
        for (int i = 2; i < args.length; i++) {
            String[] r = args[i].split("=");
            list.add(r);
            // For example, a/b/=c/d/ adds {a/b/, c/d/} and then {a.b., c.d.}.
            list.add(new String[]{r[0].replace('/', '.'), r[1].replace('/', '.')});
        }
        rules = list.toArray(new String[0][]);
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            Set<String> seen = new HashSet<>();
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                String name = rename(e.getName());
                // When two input names rename to the same output name, only the first entry is
                // written and later ones are skipped.
                if (!seen.add(name)) continue;
                if (name.endsWith(".class")) data = relocateClass(data);
                else if (name.startsWith("META-INF/services/")) data = rename(new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                // Only the name is carried over; no other attribute of the input entry is copied.
                out.putNextEntry(new ZipEntry(name));
                out.write(data);
                out.closeEntry();
            }
        }
    }

    static String rename(String s) {
        for (String[] r : rules) s = s.replace(r[0], r[1]);
        return s;
    }

    static byte[] relocateClass(byte[] b) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The magic number, then the minor and major version, are copied unchanged.
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        // The count is one more than the number of pool slots, because index 0 is unused.
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                // writeUTF recomputes the length prefix for the renamed text in the same modified
                // UTF-8 the class format uses.
                case 1: out.writeUTF(rename(in.readUTF())); break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: out.writeInt(in.readInt()); break;
                // Long and double constants take two pool slots, so the index skips one.
                case 5: case 6: out.writeLong(in.readLong()); i++; break;
                case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
                case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
                // An unknown tag stops the copy, because the size of that entry cannot be known.
                default: throw new IOException("constant pool tag " + tag);
            }
        }
        // Everything after the pool refers to constants by index, and renaming keeps every index,
        // so the rest is copied byte for byte.
        out.write(in.readAllBytes());
        return bytes.toByteArray();
    }
}
