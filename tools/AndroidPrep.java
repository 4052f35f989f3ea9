// The build's Android step, run by exec-maven-plugin before compiling: what an Android build
// does with AARs and resources, done with Maven's copies and Debian's aapt 1.
//  1. unzips each AAR that Maven copied into target/aar/{main,test}: its jars go into
//     target/classes (test-only ones into target/test-classes), its res is made readable by aapt 1;
//  2. merges the libraries' <application> entries into the app's manifest;
//  3. links the app's and the libraries' resources with aapt (R classes for every library package);
//  4. fails where aapt's ids differ from the committed R.java, and drops aapt's own app R;
//  5. writes Robolectric's com/android/tools/test_config.properties.
// Usage: java tools/AndroidPrep.java <project dir>

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

public class AndroidPrep {
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final String APP_PACKAGE = "rs.digi.popis";

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args.length > 0 ? args[0] : ".").toAbsolutePath();
        Path target = base.resolve("target");
        Path work = target.resolve("android");
        deleteTree(work);
        Files.createDirectories(work);

        Set<String> mainAars = names(target.resolve("aar/main"));
        List<Path> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        List<Path> manifests = new ArrayList<>();
        Map<String, String> macros = new HashMap<>();
        for (Path aar : list(target.resolve("aar/test"), ".aar")) {
            String name = aar.getFileName().toString().replace(".aar", "");
            boolean main = mainAars.contains(aar.getFileName().toString());
            Path dir = work.resolve("aar").resolve(name);
            unzip(aar, dir);
            Path classes = target.resolve(main ? "classes" : "test-classes");
            List<Path> jars = new ArrayList<>(list(dir.resolve("libs"), ".jar"));
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            for (Path jar : jars) unzip(jar, classes);
            if (!main) continue;
            manifests.add(dir.resolve("AndroidManifest.xml"));
            Path rtxt = dir.resolve("R.txt");
            if (Files.exists(rtxt) && Files.size(rtxt) > 0) packages.add(packageOf(dir.resolve("AndroidManifest.xml")));
            if (Files.isDirectory(dir.resolve("res"))) {
                resDirs.add(dir.resolve("res"));
                collectMacros(dir.resolve("res"), macros);
            }
        }
        for (Path res : resDirs) fixRes(res, macros);

        Path manifest = work.resolve("AndroidManifest.xml");
        mergeManifest(base.resolve("src/main/AndroidManifest.xml"), manifests, manifest);

        Path gen = work.resolve("r");
        Files.createDirectories(gen);
        Path apk = work.resolve("resources.ap_");
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", FRAMEWORK, "-J", gen.toString(), "-F", apk.toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (Path res : resDirs) { cmd.add("-S"); cmd.add(res.toString()); }
        cmd.add("--extra-packages");
        cmd.add(packages.stream().filter(p -> !p.equals(APP_PACKAGE)).distinct().collect(Collectors.joining(":")));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Path appR = gen.resolve(APP_PACKAGE.replace('.', '/')).resolve("R.java");
        checkR(base.resolve("src/main/java").resolve(APP_PACKAGE.replace('.', '/')).resolve("R.java"), appR);
        Files.delete(appR);
        Path out = target.resolve("generated-sources/r");
        deleteTree(out);
        Files.createDirectories(out.getParent());
        Files.move(gen, out);

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + manifest + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    // ---- resources that aapt 1 can't read as they come ----

    static void collectMacros(Path res, Map<String, String> macros) throws IOException {
        Pattern m = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        for (Path f : files(res)) {
            if (!f.getParent().getFileName().toString().startsWith("values")) continue;
            Matcher mm = m.matcher(Files.readString(f));
            while (mm.find()) macros.put(mm.group(1), mm.group(2).trim());
        }
    }

    static void fixRes(Path res, Map<String, String> macros) throws IOException {
        StringBuilder kept = new StringBuilder();
        Set<String> baseNames = new HashSet<>();
        for (Path f : files(res)) {
            String folder = f.getParent().getFileName().toString();
            if (api30(folder)) continue;
            if (!f.toString().endsWith(".xml")) continue;
            String text = Files.readString(f, StandardCharsets.UTF_8);
            if (folder.startsWith("values")) {
                if (folder.equals("values")) {
                    Matcher n = Pattern.compile("<(\\w+)[^>]*? name=\"([^\"]+)\"").matcher(text);
                    while (n.find()) baseNames.add(n.group(2));
                }
                text = fixValues(text);
            } else {
                text = text.replace("\"@id/", "\"@+id/");
            }
            Files.writeString(f, inlineMacros(text, macros), StandardCharsets.UTF_8);
        }
        // Folders for API 30 and newer go; what only they name stays, with a plain value.
        for (Path f : files(res)) {
            String folder = f.getParent().getFileName().toString();
            if (!api30(folder)) continue;
            String type = folder.replaceAll("-.*", "");
            if (type.equals("values")) {
                Matcher n = Pattern.compile("<(color|item|style|dimen|bool|integer|string)\\b[^>]*? name=\"([^\"]+)\"(?:[^>]*? type=\"(\\w+)\")?")
                        .matcher(Files.readString(f));
                while (n.find()) {
                    String t = n.group(1).equals("item") ? n.group(3) : n.group(1);
                    if (t != null && baseNames.add(n.group(2))) kept.append(plain(t, n.group(2)));
                }
            } else {
                String name = f.getFileName().toString().replaceAll("\\..*", "");
                if (!Files.exists(res.resolve(type).resolve(f.getFileName())) && baseNames.add(name))
                    kept.append(plain(type, name));
            }
            Files.delete(f);
        }
        if (kept.length() > 0) {
            Files.writeString(res.resolve("values/kept-from-v30.xml"),
                    "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n" + kept + "</resources>\n");
        }
    }

    /** A folder qualified for API 30 or newer, which aapt 1 (API 29) can't link. */
    static boolean api30(String folder) {
        return folder.matches(".*-v(\\d+)") && Integer.parseInt(folder.replaceAll(".*-v", "")) >= 30;
    }

    static String plain(String type, String name) {
        switch (type) {
            case "style": return "  <style name=\"" + name + "\"/>\n";
            case "color": return "  <color name=\"" + name + "\">#FF808080</color>\n";
            case "dimen": return "  <dimen name=\"" + name + "\">0dp</dimen>\n";
            case "bool": return "  <bool name=\"" + name + "\">false</bool>\n";
            case "integer": return "  <integer name=\"" + name + "\">0</integer>\n";
            default: return "  <item type=\"" + type + "\" name=\"" + name + "\">@null</item>\n";
        }
    }

    static String fixValues(String text) {
        text = text.replaceAll("<macro name=\"[^\"]+\">[^<]*</macro>", "");
        text = text.replaceAll("<id name=", "<item type=\"id\" name=").replace("</id>", "</item>");
        text = text.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" name=\"$1\">$2</item>");
        // android:lStar is API 31: a local attr keeps the styleable's android_lStar index
        text = text.replace("<attr name=\"android:lStar\"/>", "<attr name=\"android_lStar\" format=\"float\"/>");
        Matcher f = Pattern.compile("<attr\\b[^>]*name=\"android:[^>]*>").matcher(text);
        StringBuilder noFormat = new StringBuilder();
        while (f.find()) f.appendReplacement(noFormat, Matcher.quoteReplacement(f.group().replaceAll(" format=\"[^\"]*\"", "")));
        text = f.appendTail(noFormat).toString();
        // one attr once in each declare-styleable
        Matcher m = Pattern.compile("(?s)<declare-styleable[^>]*>.*?</declare-styleable>").matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            Set<String> seen = new HashSet<>();
            Matcher a = Pattern.compile("(?s)\\s*<attr\\b[^>]*?name=\"([^\"]+)\"[^>]*?(?:/>|>.*?</attr>)").matcher(m.group());
            StringBuilder s = new StringBuilder();
            while (a.find()) a.appendReplacement(s, seen.add(a.group(1)) ? Matcher.quoteReplacement(a.group()) : "");
            a.appendTail(s);
            m.appendReplacement(sb, Matcher.quoteReplacement(s.toString()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    static String inlineMacros(String text, Map<String, String> macros) {
        for (int i = 0; i < 5 && text.contains("@macro/"); i++) {
            Matcher m = Pattern.compile("@macro/([\\w.]+)").matcher(text);
            StringBuilder sb = new StringBuilder();
            while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), "@null")));
            m.appendTail(sb);
            text = sb.toString();
        }
        return text;
    }

    // ---- manifest ----

    /** The libraries' application entries join the app's; one named twice is merged into one. */
    static void mergeManifest(Path app, List<Path> libs, Path out) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document doc = f.newDocumentBuilder().parse(app.toFile());
        Element application = (Element) doc.getElementsByTagName("application").item(0);
        for (Path lib : libs) {
            Document ld = f.newDocumentBuilder().parse(lib.toFile());
            NodeList apps = ld.getElementsByTagName("application");
            if (apps.getLength() == 0) continue;
            for (Node n = apps.item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
                if (!(n instanceof Element)) continue;
                Element e = (Element) doc.importNode(n, true);
                clean(e);
                Element same = find(application, e.getTagName(), e.getAttributeNS(ANDROID_NS, "name"));
                if (same == null) { application.appendChild(e); continue; }
                for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
                    if (c instanceof Element) same.appendChild(c.cloneNode(true));
            }
        }
        var t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.transform(new DOMSource(doc), new StreamResult(out.toFile()));
    }

    static void clean(Element e) {
        NamedNodeMap attrs = e.getAttributes();
        for (int i = attrs.getLength() - 1; i >= 0; i--) {
            Attr a = (Attr) attrs.item(i);
            if ("http://schemas.android.com/tools".equals(a.getNamespaceURI())) e.removeAttributeNode(a);
            else a.setValue(a.getValue().replace("${applicationId}", APP_PACKAGE));
        }
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element) clean((Element) c);
    }

    static Element find(Element parent, String tag, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && ((Element) n).getTagName().equals(tag)
                    && ((Element) n).getAttributeNS(ANDROID_NS, "name").equals(name)) return (Element) n;
        return null;
    }

    static String packageOf(Path manifest) throws IOException {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) throw new IllegalStateException("no package in " + manifest);
        return m.group(1);
    }

    // ---- R ----

    /** Every name=number of the committed R.java must be aapt's number for that resource. */
    static void checkR(Path committed, Path generated) throws IOException {
        Map<String, Long> ours = ids(Files.readString(committed), "(\\w+)=(\\d+)", 10);
        Map<String, Long> aapt = ids(Files.readString(generated), "int (\\w+)=0x([0-9a-f]+);", 16);
        List<String> wrong = new ArrayList<>();
        for (var e : ours.entrySet())
            if (!e.getValue().equals(aapt.get(e.getKey()))) wrong.add(e.getKey() + " R.java=" + e.getValue() + " aapt=" + aapt.get(e.getKey()));
        if (!wrong.isEmpty()) throw new IllegalStateException("R.java disagrees with aapt: " + wrong);
    }

    static Map<String, Long> ids(String src, String pattern, int radix) {
        Map<String, Long> out = new HashMap<>();
        String[] parts = src.split("static final class ");
        for (int i = 1; i < parts.length; i++) {
            String type = parts[i].substring(0, parts[i].indexOf(' '));
            Matcher m = Pattern.compile(pattern).matcher(parts[i]);
            while (m.find()) out.putIfAbsent(type + "/" + m.group(1), Long.parseLong(m.group(2), radix));
        }
        return out;
    }

    // ---- files ----

    static Set<String> names(Path dir) throws IOException {
        return list(dir, "").stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
    }

    static List<Path> list(Path dir, String suffix) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.toString().endsWith(suffix)).sorted().collect(Collectors.toList());
        }
    }

    static List<Path> files(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            return s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }

    static void unzip(Path zip, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path p = to.resolve(e.getName()).normalize();
                if (!p.startsWith(to)) continue;
                if (e.isDirectory()) { Files.createDirectories(p); continue; }
                Files.createDirectories(p.getParent());
                Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
