// Build helper run by exec-maven-plugin as a single-file Java program (JDK 11+):
//   java tools/AarPrep.java key=value ...
// It needs only the JDK and Debian's aapt (packages aapt, android-framework-res).
//
// 0. Jetifies the support-library AARs named by jetify= (path parts) with tools/Jetify.java.
// 1. Unpacks every AAR that dependency:build-classpath listed (in Maven's class path order)
//    into target/aar/<artifactId>-<version>/, rewriting aapt2-only resource syntax for aapt v1.
// 2. Unzips each AAR's classes.jar and libs/*.jar into target/classes (compile-scope AARs) or
//    target/test-classes (test-only AARs), so that javac and surefire see them.
// 3. Copies the fonts named by fontCopies= into an assets folder of the build.
// 4. Runs one `aapt package` over the app's res and every AAR's res. It writes R.java for the
//    app package and for every library package (--extra-packages), and the resource package
//    (.ap_: binary manifest, resources.arsc, res/, assets/) that Robolectric loads.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.nio.file.attribute.FileTime;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;

public class AarPrep {
  static final Map<String, String> opt = new HashMap<>();

  static String opt(String k) {
    String v = opt.get(k);
    if (v == null) throw new IllegalArgumentException("missing argument " + k + "=...");
    return v;
  }

  public static void main(String[] args) throws Exception {
    for (String s : args) {
      int i = s.indexOf('=');
      opt.put(s.substring(0, i), s.substring(i + 1));
    }
    Path target = Paths.get(opt("target"));
    Path self = Paths.get(opt("self"));
    String aapt = opt.getOrDefault("aapt", "aapt");
    Path frameworkRes = Paths.get(opt("frameworkRes"));
    List<Path> mainAars = readList(Paths.get(opt("mainList")));
    List<Path> allAars = new ArrayList<>(mainAars);
    for (Path p : readList(Paths.get(opt("testList")))) if (!allAars.contains(p)) allAars.add(p);

    // 1 + 2: unpack (once per AAR; a stamp file remembers it)
    Path aarRoot = target.resolve("aar");
    List<Path> dirs = new ArrayList<>();
    Set<String> used = new HashSet<>();
    for (Path aar : allAars) {
      String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
      if (!used.add(name)) name = aar.getParent().getParent().getParent().getFileName() + "-" + name;
      Path dir = aarRoot.resolve(name);
      dirs.add(dir);
      Path stamp = aarRoot.resolve(name + ".unpacked");
      if (newer(stamp, aar, self)) continue;
      deleteTree(dir);
      unzip(jetified(aar, aarRoot.resolve("jetified").resolve(name + ".aar")), dir, e -> true);
      if (Files.isDirectory(dir.resolve("res"))) fixResForAapt1(dir.resolve("res"));
      Path classesOut = Paths.get(opt(mainAars.contains(aar) ? "classes" : "testClasses"));
      List<Path> jars = new ArrayList<>();
      if (Files.isRegularFile(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
      if (Files.isDirectory(dir.resolve("libs"))) {
        try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
          s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
        }
      }
      for (Path jar : jars) {
        unzip(jar, classesOut, e -> !e.equalsIgnoreCase("META-INF/MANIFEST.MF")
            && !e.matches("(?i)META-INF/[^/]+\\.(SF|RSA|DSA|EC)"));
      }
      Files.write(stamp, new byte[0]);
    }

    // 3: aapt
    Path manifest = Paths.get(opt("manifest"));
    Path appRes = Paths.get(opt("res"));
    Path appAssets = Paths.get(opt("assets"));
    Path rDir = Paths.get(opt("rDir"));
    Path apk = Paths.get(opt("apk"));
    String appPackage = packageOf(manifest);
    List<Path> resDirs = new ArrayList<>();
    List<Path> assetDirs = new ArrayList<>();
    if (Files.isDirectory(appAssets)) assetDirs.add(appAssets);
    // fontCopies=<system ttf>:<asset name>,<asset name>: copies of a font this machine has
    String[] fontCopies = opt.getOrDefault("fontCopies", "").split(":");
    if (fontCopies.length == 2) {
      Path fontAssets = target.resolve("font-assets");
      Files.createDirectories(fontAssets);
      for (String name : fontCopies[1].split(",")) {
        Files.copy(Paths.get(fontCopies[0]), fontAssets.resolve(name), StandardCopyOption.REPLACE_EXISTING);
      }
      assetDirs.add(fontAssets);
    }
    LinkedHashSet<String> libPackages = new LinkedHashSet<>();
    for (Path dir : dirs) {
      boolean hasRes = countFiles(dir.resolve("res")) > 0;
      Path rTxt = dir.resolve("R.txt");
      boolean hasSymbols = Files.isRegularFile(rTxt) && Files.size(rTxt) > 0;
      if (hasRes) resDirs.add(dir.resolve("res"));
      if (countFiles(dir.resolve("assets")) > 0) assetDirs.add(dir.resolve("assets"));
      if ((hasRes || hasSymbols) && Files.isRegularFile(dir.resolve("AndroidManifest.xml"))) {
        String pkg = packageOf(dir.resolve("AndroidManifest.xml"));
        if (!pkg.equals(appPackage)) libPackages.add(pkg);
      }
    }

    List<Path> inputs = new ArrayList<>(List.of(self, manifest, frameworkRes,
        Paths.get(opt("mainList")), Paths.get(opt("testList"))));
    if (Files.isDirectory(appRes)) inputs.add(appRes);
    if (Files.isDirectory(appAssets)) inputs.add(appAssets);
    if (Files.isDirectory(rDir) && newer(apk, inputs.toArray(new Path[0]))) {
      System.out.println("[AarPrep] resources up to date: " + apk);
      return;
    }

    Path ext = buildFrameworkExtension(target, Paths.get(opt("androidAll")), aapt, frameworkRes);
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
        "-M", manifest.toString(),
        "-I", frameworkRes.toString(),
        "-I", ext.toString(),
        "-J", rDir.toString(),
        "-F", apk.toString()));
    if (!libPackages.isEmpty()) {
      cmd.add("--extra-packages");
      cmd.add(String.join(":", libPackages));
    }
    // With several -S, the first wins: the app first, then the AARs in Maven's class path order,
    // which puts a library before the libraries it depends on when the POM declares them so.
    if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
    for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
    for (Path a : assetDirs) { cmd.add("-A"); cmd.add(a.toString()); }
    String extra = opt.getOrDefault("aaptArgs", "").trim();
    if (!extra.isEmpty()) cmd.addAll(Arrays.asList(extra.split("\\s+")));

    deleteTree(rDir);
    Files.createDirectories(rDir);
    Files.deleteIfExists(apk);
    Files.write(target.resolve("aapt-command.txt"), (String.join(" ", cmd) + "\n").getBytes());
    System.out.println("[AarPrep] aapt: " + resDirs.size() + " library res folders, " + libPackages.size()
        + " library R classes; command in " + target.resolve("aapt-command.txt"));
    int rc = run(cmd, target.resolve("aapt-output.txt"));
    if (rc != 0) throw new RuntimeException("aapt failed with exit code " + rc);
  }

  // The support-library AARs (jetify=/part/:/part/) rewritten to AndroidX by Jetifier; others as they are.
  static Path jetified(Path aar, Path out) throws Exception {
    boolean wanted = false;
    for (String part : opt.getOrDefault("jetify", "").split(":")) {
      if (!part.isEmpty() && aar.toString().contains(part)) wanted = true;
    }
    if (!wanted) return aar;
    Files.createDirectories(out.getParent());
    List<String> cmd = List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", opt("jetifier") + File.separator + "*", opt("jetifyTool"), aar.toString(), out.toString());
    if (run(cmd, out.resolveSibling(out.getFileName() + ".log")) != 0) throw new RuntimeException("jetifier failed on " + aar);
    return out;
  }

  // Runs a command; keeps its whole output in a file and prints only what matters
  // (aapt warns about every missing translation).
  static int run(List<String> cmd, Path log) throws Exception {
    Process p;
    try {
      p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    } catch (IOException e) {
      throw new IOException("cannot run " + cmd.get(0)
          + "; install Debian's packages aapt and android-framework-res", e);
    }
    List<String> out = new ArrayList<>();
    try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
      for (String line; (line = r.readLine()) != null; ) out.add(line);
    }
    int rc = p.waitFor();
    Files.write(log, out);
    for (String line : out) {
      if (line.contains("ResourceType W")) continue; // lookups that fall through to the extension
      if (rc != 0 || !line.contains("warning:")) System.out.println("[aapt] " + line);
    }
    if (rc != 0) System.out.println("[aapt] full output: " + log);
    return rc;
  }

  // Debian's framework-res.apk is API 29. Newer AARs use framework resources added later
  // (android:lStar of API 31 from androidx.core 1.7 on, @android:color/system_* from material
  // 1.6 on). aapt merges a second package named "android" built with -x (package id 0x01) into
  // framework-res, so we build one that declares, with their real ids and placeholder values,
  // the public attrs, colors, dimens, integers, bools, strings and ids that android-all (API 35)
  // has and framework-res.apk lacks. Only the ids go into the app's resources; at test time
  // Robolectric's own API 35 framework supplies the real values.
  static Path buildFrameworkExtension(Path target, Path androidAll, String aapt, Path frameworkRes)
      throws Exception {
    Path dir = target.resolve("android-ext");
    Path apk = target.resolve("android-ext.apk");
    if (newer(apk, androidAll, frameworkRes, Paths.get(opt("self")))) return apk;
    Set<String> known = new HashSet<>();
    Map<String, Integer> typeCode = new HashMap<>();
    Process dump = new ProcessBuilder(aapt, "dump", "resources", frameworkRes.toString())
        .redirectError(ProcessBuilder.Redirect.DISCARD).start();
    Pattern spec = Pattern.compile("spec resource 0x01([0-9a-f]{2})[0-9a-f]{4} android:([a-z]+)/([^:]+):");
    try (BufferedReader r = new BufferedReader(new InputStreamReader(dump.getInputStream()))) {
      for (String line; (line = r.readLine()) != null; ) {
        Matcher m = spec.matcher(line);
        if (m.find()) {
          known.add(m.group(2) + "/" + m.group(3));
          typeCode.put(m.group(2), Integer.parseInt(m.group(1), 16));
        }
      }
    }
    if (dump.waitFor() != 0 || known.isEmpty()) throw new RuntimeException("aapt dump of " + frameworkRes + " failed");
    Map<String, String> placeholder = new LinkedHashMap<>();
    placeholder.put("attr", "<attr name=\"%s\"/>");
    placeholder.put("color", "<color name=\"%s\">#00000000</color>");
    placeholder.put("dimen", "<dimen name=\"%s\">0dp</dimen>");
    placeholder.put("integer", "<integer name=\"%s\">0</integer>");
    placeholder.put("bool", "<bool name=\"%s\">false</bool>");
    placeholder.put("string", "<string name=\"%s\"></string>");
    placeholder.put("id", "<item type=\"id\" name=\"%s\"/>");
    StringBuilder xml = new StringBuilder("<resources>\n");
    int count = 0;
    try (java.net.URLClassLoader cl = new java.net.URLClassLoader(
        new java.net.URL[] {androidAll.toUri().toURL()}, null)) {
      for (Map.Entry<String, String> t : placeholder.entrySet()) {
        Integer code = typeCode.get(t.getKey());
        if (code == null) continue;
        Class<?> c = Class.forName("android.R$" + t.getKey(), false, cl);
        for (java.lang.reflect.Field f : c.getFields()) {
          if (f.getType() != int.class) continue;
          int id = f.getInt(null);
          // ids outside the type's range are staged (not yet final) in that release: skip them
          if (id >>> 16 != (0x0100 | code) || known.contains(t.getKey() + "/" + f.getName())) continue;
          xml.append("  ").append(String.format(t.getValue(), f.getName())).append('\n');
          xml.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", t.getKey(), f.getName(), id));
          count++;
        }
      }
    }
    xml.append("</resources>\n");
    deleteTree(dir);
    Files.createDirectories(dir.resolve("res/values"));
    Files.write(dir.resolve("res/values/public.xml"), xml.toString().getBytes(StandardCharsets.UTF_8));
    Files.write(dir.resolve("AndroidManifest.xml"),
        "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n".getBytes());
    int rc = run(List.of(aapt, "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
        "-S", dir.resolve("res").toString(), "-F", apk.toString()), target.resolve("android-ext-output.txt"));
    if (rc != 0) throw new RuntimeException("aapt failed to build " + apk);
    System.out.println("[AarPrep] framework extension: " + count + " public resources newer than API 29");
    return apk;
  }

  // AARs built with aapt2 use syntax that aapt v1 rejects. These rewrites keep the meaning and
  // change nothing in AARs that don't need them.
  static void fixResForAapt1(Path res) throws IOException {
    List<Path> xmls;
    try (Stream<Path> s = Files.walk(res)) {
      xmls = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
    }
    // <macro name="m">value</macro> used as @macro/m (material 1.9+);
    // aapt1: "Found tag macro where item is expected". Inline them.
    Map<String, String> macros = new HashMap<>();
    Pattern macro = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>([^<]*)</macro>\\s*");
    for (Path f : xmls) {
      if (!f.getParent().getFileName().toString().startsWith("values")) continue;
      Matcher m = macro.matcher(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
      while (m.find()) macros.put(m.group(1), m.group(2).trim());
    }
    Pattern macroRef = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
    for (Path f : xmls) {
      String in = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
      String out = in;
      if (!macros.isEmpty()) {
        out = macro.matcher(out).replaceAll("");
        for (int i = 0; i < 5 && out.contains("@macro/"); i++) { // a macro may name another
          out = macroRef.matcher(out).replaceAll(m -> Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
        }
      }
      if (f.getParent().getFileName().toString().startsWith("values")) {
        // <id name="x"/> (lifecycle 2.3+, savedstate 1.1+); aapt1: "Found tag id where item is expected"
        out = out.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        out = out.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
        // <dimen name="x">30%</dimen> (material 1.6+); aapt1: "Fraction types not allowed"
        out = out.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*(-?[0-9.]+%p?)\\s*</dimen>",
            "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
        // <attr name="android:x" format="..."/> in a declare-styleable (constraintlayout 2.0);
        // aapt1: "Attribute "android:x" has already been defined"
        out = Pattern.compile("<attr\\b[^>]*name=\"android:[^\"]+\"[^>]*>").matcher(out)
            .replaceAll(m -> Matcher.quoteReplacement(m.group().replaceAll("\\s+format=\"[^\"]*\"", "")));
      } else {
        // @id/x used before the element that says @+id/x (material 1.3+);
        // aapt1: "No resource found that matches the given name"
        out = out.replace("\"@id/", "\"@+id/");
      }
      if (!out.equals(in)) Files.write(f, out.getBytes(StandardCharsets.UTF_8));
    }
  }

  static List<Path> readList(Path f) throws IOException {
    String s = new String(Files.readAllBytes(f), StandardCharsets.UTF_8).trim();
    if (s.isEmpty()) return new ArrayList<>();
    return Arrays.stream(s.split(File.pathSeparator)).map(Paths::get).collect(Collectors.toList());
  }

  static String packageOf(Path manifest) throws Exception {
    String pkg = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(manifest.toFile())
        .getDocumentElement().getAttribute("package");
    if (pkg.isEmpty()) throw new IllegalStateException("no package attribute in " + manifest);
    return pkg;
  }

  // true if `out` exists and is newer than every file in `ins` (folders are walked)
  static boolean newer(Path out, Path... ins) throws IOException {
    if (!Files.exists(out)) return false;
    FileTime t = Files.getLastModifiedTime(out);
    for (Path in : ins) {
      try (Stream<Path> s = Files.walk(in)) {
        for (Path p : (Iterable<Path>) s::iterator) {
          if (Files.getLastModifiedTime(p).compareTo(t) >= 0) return false;
        }
      }
    }
    return true;
  }

  static long countFiles(Path dir) throws IOException {
    if (!Files.isDirectory(dir)) return 0;
    try (Stream<Path> s = Files.walk(dir)) {
      return s.filter(Files::isRegularFile).count();
    }
  }

  static void unzip(Path zip, Path dest, java.util.function.Predicate<String> keep) throws IOException {
    Files.createDirectories(dest);
    try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        String n = e.getName();
        if (!keep.test(n)) continue;
        Path out = dest.resolve(n).normalize();
        if (!out.startsWith(dest.normalize())) throw new IOException("bad zip entry " + n);
        if (e.isDirectory()) {
          Files.createDirectories(out);
        } else {
          Files.createDirectories(out.getParent());
          Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
        }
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
