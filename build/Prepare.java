// Build helper run by exec-maven-plugin as `java build/Prepare.java <command> ...` (no build step).
// Maven cannot put AARs on a class path or run aapt, so this does it:
//   aars <aarDir> <classesDir> <resDir>   unpack each AAR's classes.jar and libs/*.jar into classesDir,
//                                         its res/ (mended for aapt 10) into resDir/<name>, and record its package
//   aapt <aapt> <framework.apk> <manifest> <res> <assets> <resDir> <genDir> <apk> <extraPackage>
//                                         generate R.java for the app and every AAR package, and the resource apk
//   kae <pluginJar> <outJar>              the Android extensions plugin for the unshaded compiler
//   testconfig <file> <manifest> <assets> <apk> <package>
//                                         Robolectric's test_config.properties
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Each command is a static method driven only by its positional arguments; aars writes
 * packages.txt, which aapt later reads, so aars must run first for AAR resources to reach aapt.
 */
public class Prepare {
    public static void main(String[] a) throws Exception {
        switch (a[0]) {
            case "aars" -> aars(Path.of(a[1]), Path.of(a[2]), Path.of(a[3]));
            case "aapt" -> aapt(a);
            case "kae" -> kae(Path.of(a[1]), Path.of(a[2]));
            case "testconfig" -> {
                Path f = Path.of(a[1]);
                Files.createDirectories(f.getParent());
                // Paths are written absolute, resolved against the current working directory, so
                // the file still points at them wherever the tests later run; the package is
                // written as given.
                Files.writeString(f, "android_merged_manifest=" + abs(a[2]) + "\nandroid_merged_assets=" + abs(a[3])
                        + "\nandroid_resource_apk=" + abs(a[4]) + "\nandroid_custom_package=" + a[5] + "\n");
            }
            default -> throw new IllegalArgumentException(a[0]);
        }
    }

    static String abs(String p) { return Path.of(p).toAbsolutePath().toString(); }

    static void aars(Path dir, Path classes, Path resDir) throws IOException {
        // With no AAR folder nothing is written, not even packages.txt, so aapt then passes only
        // the app's own package.
        if (!Files.isDirectory(dir)) return;
        List<String> packages = new ArrayList<>();
        try (Stream<Path> s = Files.list(dir)) {
            // Sorted by path, so AARs extract in the same order every run; a later AAR's file
            // overwrites an earlier one at the same path.
            for (Path aar : s.filter(p -> p.toString().endsWith(".aar")).sorted().toList()) {
                // Only a trailing ".aar" is cut, e.g. "lib-1.0.aar" gives "lib-1.0", the AAR's
                // resDir folder and packages.txt key.
                String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    for (ZipEntry e : Collections.list(zip.entries())) {
                        String n = e.getName();
                        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                            unjar(zip.getInputStream(e), classes);
                        } else if (n.startsWith("res/") && !e.isDirectory()) {
                            // The entry name keeps its "res/" prefix, so files land in
                            // resDir/<name>/res, the folder aapt passes with -S.
                            Path out = resDir.resolve(name).resolve(n);
                            Files.createDirectories(out.getParent());
                            byte[] data = zip.getInputStream(e).readAllBytes();
                            // Only XML is decoded and mended; images and other files are copied
                            // byte for byte.
                            if (n.endsWith(".xml")) data = mend(n, new String(data, "UTF-8")).getBytes("UTF-8");
                            Files.write(out, data);
                        } else if (n.equals("AndroidManifest.xml")) {
                            // Only the first package="..." counts; an AAR without one gets no
                            // packages.txt line, so aapt neither compiles its res nor makes its R
                            // class.
                            Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                                    .matcher(new String(zip.getInputStream(e).readAllBytes(), "UTF-8"));
                            if (m.find()) packages.add(name + " " + m.group(1));
                        }
                    }
                }
            }
        }
        Files.createDirectories(resDir);
        Files.write(resDir.resolve("packages.txt"), packages);
    }

    // aapt 10 rejects <id> in values, format on android: attrs, and forward @id references in layouts
    static String mend(String name, String xml) {
        // The rules are regexes over raw text and match only this attribute order and quoting,
        // e.g. <id name="x"/> becomes <item type="id" name="x"/>.
        if (name.startsWith("res/values")) {
            xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                     .replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>")
                     .replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"")
                     .replaceAll("<attr name=\"(android:[^\"]+)\" format=\"[^\"]*\"", "<attr name=\"$1\"");
        } else if (name.startsWith("res/layout")) {
            // Every "@id/ reference becomes "@+id/, which declares the id where it is used, so a
            // reference above its declaration resolves.
            xml = xml.replace("\"@id/", "\"@+id/");
        }
        return xml;
    }

    static void unjar(InputStream in, Path classes) throws IOException {
        ZipInputStream z = new ZipInputStream(in);
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
            String n = e.getName();
            // && binds tighter than ||, so META-INF/services/ files are kept while the rest of
            // META-INF, and every .kotlin_module file, is skipped; folders come from
            // createDirectories.
            if (e.isDirectory() || n.endsWith(".kotlin_module") || n.startsWith("META-INF/") && !n.startsWith("META-INF/services/")) continue;
            Path out = classes.resolve(n);
            Files.createDirectories(out.getParent());
            Files.write(out, z.readAllBytes());
        }
    }

    static void aapt(String[] a) throws Exception {
        Path resDir = Path.of(a[6]), gen = Path.of(a[7]), apk = Path.of(a[8]);
        Files.createDirectories(gen);
        Files.createDirectories(apk.getParent());
        // The app's res is the first -S and aapt lets the first match win, so app resources
        // override same-named AAR ones; --auto-add-overlay lets later folders add new names.
        List<String> cmd = new ArrayList<>(List.of(a[1], "package", "-f", "-m", "--auto-add-overlay", "-J", gen.toString(),
                "-M", a[3], "-I", a[2], "-F", apk.toString(), "-A", a[5], "-S", a[4]));
        // A TreeSet sorts and drops duplicates, so AARs sharing a package, or sharing the app's,
        // yield one entry.
        Set<String> packages = new TreeSet<>(List.of(a[9]));
        Path list = resDir.resolve("packages.txt");
        if (Files.exists(list)) {
            for (String line : Files.readAllLines(list)) {
                String[] p = line.split(" ");
                Path res = resDir.resolve(p[0]).resolve("res");
                if (Files.isDirectory(res)) { cmd.add("-S"); cmd.add(res.toString()); }
                packages.add(p[1]);
            }
        }
        // aapt writes one R.java per colon-separated package, e.g. "a.b:c.d".
        cmd.add("--extra-packages");
        cmd.add(String.join(":", packages));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    // rewrites the class files' references to the compiler's shaded IntelliJ classes
    static void kae(Path in, Path out) throws IOException {
        // Both patterns are ASCII, so raw bytes match inside the pool's strings; e.g.
        // "Lorg/jetbrains/kotlin/com/intellij/psi/PsiElement;" becomes
        // "Lcom/intellij/psi/PsiElement;".
        byte[] from = "org/jetbrains/kotlin/com/intellij/".getBytes(), to = "com/intellij/".getBytes();
        Files.createDirectories(out.getParent());
        try (ZipInputStream z = new ZipInputStream(Files.newInputStream(in));
             ZipOutputStream o = new ZipOutputStream(Files.newOutputStream(out))) {
            // Each entry is written under a fresh ZipEntry holding only the name, so size and CRC
            // come from the rewritten data.
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                byte[] data = z.readAllBytes();
                if (e.getName().endsWith(".class")) data = rewriteClass(data, from, to);
                o.putNextEntry(new ZipEntry(e.getName()));
                o.write(data);
            }
        }
    }

    /**
     * Only the constant pool holds names as text; the rest refers to it by index, and with no
     * entry added or removed that tail is copied unchanged.
     */
    static byte[] rewriteClass(byte[] c, byte[] from, byte[] to) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(c));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(in.readInt());
        out.writeShort(in.readUnsignedShort());
        out.writeShort(in.readUnsignedShort());
        // The count is one more than the entries, as index 0 is unused, so the loop starts at 1.
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1 -> {
                    byte[] s = new byte[in.readUnsignedShort()];
                    in.readFully(s);
                    s = replace(s, from, to);
                    out.writeShort(s.length);
                    out.write(s);
                }
                case 7, 8, 16, 19, 20 -> out.writeShort(in.readUnsignedShort());
                case 15 -> { out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); }
                case 3, 4, 9, 10, 11, 12, 17, 18 -> out.writeInt(in.readInt());
                // Long and double take two pool slots, so i skips the second.
                case 5, 6 -> { out.writeLong(in.readLong()); i++; }
                // An unknown tag hides where the next entry starts, so copying stops rather than
                // go on misaligned.
                default -> throw new IOException("constant pool tag " + tag);
            }
        }
        in.transferTo(out);
        return bytes.toByteArray();
    }

    /**
     * Scans left to right without overlap, e.g. "ab"→"x" on "aab": i=0 copies 'a', i=1 matches,
     * giving "ax".
     */
    static byte[] replace(byte[] s, byte[] from, byte[] to) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (int i = 0; i < s.length; ) {
            if (i + from.length <= s.length && Arrays.equals(s, i, i + from.length, from, 0, from.length)) {
                o.write(to, 0, to.length);
                i += from.length;
            } else o.write(s[i++]);
        }
        return o.toByteArray();
    }
}
