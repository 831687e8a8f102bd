import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Does for this Maven build what the Android Gradle plugin does for a unit test with
 * includeAndroidResources: links the app's, the AARs' and Capacitor's resources into one binary resource
 * APK, writes the R classes, and tells Robolectric where the APK is. The AARs themselves are resolved and
 * unpacked by build/aar.groovy (target/aar/libraries.tsv lists them).
 *
 * Hand-written R.java files under src/main/java keep their numeric ids: they are pinned with aapt2's
 * --stable-ids, and no R class is written for their packages.
 *
 * Run with the JDK's source launcher (java AndroidPrepare.java key=value ...); see pom.xml.
 */
public class AndroidPrepare {

  record Lib(String pkg, Path res, Path rTxt, String id) {
    String name() { return id.replace(':', '_'); }
  }

  static Map<String, String> arg = new LinkedHashMap<>();

  public static void main(String[] args) throws Exception {
    long t0 = System.nanoTime();
    for (String a : args) {
      int i = a.indexOf('=');
      arg.put(a.substring(0, i), a.substring(i + 1));
    }
    Path work = path("work");
    Path testClasses = path("testClasses");
    Path capacitor = path("capacitor");
    Path manifest = path("manifest");
    Path androidAll = path("androidAll");
    String aapt2 = arg.get("aapt2");
    Files.createDirectories(work);

    List<Lib> libs = new ArrayList<>();
    for (String line : Files.readAllLines(path("libraries"))) {
      String[] p = line.split("\t");
      if (p.length < 4) continue;
      libs.add(new Lib(p[0].equals("-") ? null : p[0], p[1].equals("-") ? null : Paths.get(p[1]),
          p[2].equals("-") ? null : Paths.get(p[2]), p[3]));
    }

    // 1. Hand-written R classes: package -> "type/name" -> id. Their ids are pinned in the link.
    Map<String, Map<String, Integer>> handWritten = readHandWrittenR(path("mainSources"));
    String appPkg = manifestPackage(manifest);
    Map<String, Integer> pinned = new TreeMap<>();
    handWritten.values().forEach(pinned::putAll);
    Path stableIds = work.resolve("stable-ids.txt");
    StringBuilder ids = new StringBuilder();
    for (var e : pinned.entrySet()) ids.append(String.format("%s:%s = 0x%08x%n", appPkg, e.getKey(), e.getValue()));
    writeIfChanged(stableIds, ids.toString());

    // 2. Compile resources: each AAR, then Capacitor, then the project's own res.
    // (per aapt2: Debian's Android 10 aapt2 cannot read what a newer aapt2 compiled)
    Path flat = work.resolve("flat").resolve(Integer.toHexString(aapt2.hashCode()));
    Files.createDirectories(flat);
    List<Path> overlays = new ArrayList<>(); // lowest priority first: aapt2 -R lets the last one win
    List<Lib> byPriority = new ArrayList<>(libs);
    Collections.reverse(byPriority); // the AAR graph lists the nearest (highest priority) libraries first
    for (Lib l : byPriority) {
      if (l.res() != null && hasFiles(l.res())) overlays.add(compileRes(aapt2, l.res(), flat.resolve(l.name() + ".zip"), null));
    }
    overlays.add(compileRes(aapt2, capacitor.resolve("res"), flat.resolve("capacitor.zip"), null));
    Path mainRes = path("mainRes");
    if (hasFiles(mainRes)) overlays.add(compileRes(aapt2, mainRes, flat.resolve("main.zip"), null));

    // 3. Assets: Capacitor's native-bridge.js and the host app's config, plugin list and page.
    Path assets = work.resolve("assets");
    deleteTree(assets);
    Files.createDirectories(assets);
    copyTree(capacitor.resolve("assets"), assets);
    copyTree(path("hostAssets"), assets);

    // 4. Link. Debian's aapt2 (Android 10) cannot read android-all 15's resources.arsc, so it links against
    // Debian's framework-res.apk (API 29) plus a stub of whatever newer framework resources the libraries
    // name (android:attr/lStar ...), with their real ids taken from android-all.
    List<String> rPackages = new ArrayList<>();
    for (String p : arg.get("rPackages").split("[,:]")) if (!p.isBlank() && !handWritten.containsKey(p)) rPackages.add(p);
    Path apk = work.resolve("resources.ap_");
    Path rTxt = work.resolve("R.txt");
    Path rGen = work.resolve("r-gen"); // synced into rSources at the end, so unchanged R.java keep their dates
    deleteTree(rGen);
    Files.createDirectories(rGen);
    List<String> includes = new ArrayList<>();
    String framework = arg.get("framework");
    if (!Files.isRegularFile(Paths.get(framework))) {
      throw new IllegalStateException(framework + " not found: apt-get install -y aapt android-framework-res");
    }
    includes.add(framework);
    Set<String> stubbed = new LinkedHashSet<>();
    Path stubList = work.resolve("framework-stub.txt"); // what an earlier build had to stub: stub it up front
    if (Files.isRegularFile(stubList)) {
      stubbed.addAll(Files.readAllLines(stubList));
      if (!stubbed.isEmpty()) includes.add(buildFrameworkStub(aapt2, androidAll, stubbed, work.resolve("framework-stub")).toString());
    }
    String linkOutput = null;
    for (int attempt = 0; attempt < 4; attempt++) {
      List<String> cmd = new ArrayList<>(List.of(aapt2, "link", "-o", apk.toString(), "--manifest", manifest.toString(),
          "--auto-add-overlay", "-A", assets.toString(), "--java", rGen.toString(),
          "--custom-package", rPackages.get(0), "--output-text-symbols", rTxt.toString()));
      if (rPackages.size() > 1) {
        cmd.add("--extra-packages");
        cmd.add(String.join(":", rPackages.subList(1, rPackages.size())));
      }
      if (!pinned.isEmpty()) { cmd.add("--stable-ids"); cmd.add(stableIds.toString()); }
      for (String i : includes) { cmd.add("-I"); cmd.add(i); }
      for (Path o : overlays) { cmd.add("-R"); cmd.add(o.toString()); }
      Result r = run(cmd);
      if (r.code == 0) { linkOutput = r.output; break; }
      Set<String> missing = missingFrameworkResources(r.output);
      missing.removeAll(stubbed);
      if (missing.isEmpty()) throw new IllegalStateException("aapt2 link failed:\n" + r.output);
      stubbed.addAll(missing);
      Path stub = buildFrameworkStub(aapt2, androidAll, stubbed, work.resolve("framework-stub"));
      if (includes.size() == 1) includes.add(stub.toString());
      Files.write(stubList, stubbed);
    }
    if (linkOutput == null) throw new IllegalStateException("aapt2 link kept failing; stubbed " + stubbed);

    // 5. Capacitor's Java sources, copied by content: npm ci rewrites node_modules on every build, and
    // the new file dates alone would make the compilers recompile everything.
    syncTree(capacitor.resolve("java"), path("capacitorSources"));
    syncTree(rGen, path("rSources"));

    // 6. Lean R classes for AAR packages (AGP does the same from each library's R.txt), ids from the link,
    // as test sources: the libraries need them at run time, the main jar does not ship them.
    Map<String, String> finalSymbols = readSymbols(rTxt);
    Map<String, Map<String, Map<String, String>>> rByPackage = new TreeMap<>();
    for (Lib l : libs) {
      if (l.pkg() == null || l.rTxt() == null || rPackages.contains(l.pkg()) || handWritten.containsKey(l.pkg())) continue;
      for (String line : Files.readAllLines(l.rTxt())) {
        String[] p = line.trim().split(" ", 4);
        if (p.length < 4) continue;
        String key = p[0] + " " + p[1] + " " + p[2];
        String value = finalSymbols.getOrDefault(key, p[3]);
        rByPackage.computeIfAbsent(l.pkg(), k -> new TreeMap<>())
            .computeIfAbsent(p[1], k -> new LinkedHashMap<>())
            .put(p[2], (p[0].equals("int[]") ? "int[] " : "int ") + p[2] + " = " + value);
      }
    }
    Path libR = work.resolve("lib-r-gen");
    deleteTree(libR);
    Files.createDirectories(libR);
    for (var e : rByPackage.entrySet()) writeR(libR, e.getKey(), e.getValue());
    syncTree(libR, path("libraryRSources"));

    // 7. Tell Robolectric (binary resources mode) about the APK, manifest and assets.
    Properties config = new Properties();
    config.setProperty("android_resource_apk", apk.toString());
    config.setProperty("android_merged_manifest", manifest.toString());
    config.setProperty("android_merged_assets", assets.toString());
    config.setProperty("android_custom_package", appPkg);
    Path configFile = testClasses.resolve("com/android/tools/test_config.properties");
    StringWriter text = new StringWriter();
    config.store(text, null);
    writeIfChanged(configFile, text.toString().replaceFirst("^#.*\\R", "")); // drop Properties' date line

    System.out.printf("[android-prepare] %d AARs, %d resource sets linked, %d pinned ids, stub %s, R for %s + %d AAR packages, %.1fs%n",
        libs.size(), overlays.size(), pinned.size(), stubbed, rPackages, rByPackage.size(), (System.nanoTime() - t0) / 1e9);
  }

  static Path path(String key) {
    String v = arg.get(key);
    if (v == null) throw new IllegalArgumentException("missing argument " + key + "=");
    return Paths.get(v).toAbsolutePath().normalize();
  }

  /** package -> "type/name" -> id, from each R.java under the source root (styleables are not resources). */
  static Map<String, Map<String, Integer>> readHandWrittenR(Path root) throws IOException {
    Map<String, Map<String, Integer>> out = new TreeMap<>();
    Pattern cls = Pattern.compile("class\\s+(\\w+)\\s*\\{");
    Pattern field = Pattern.compile("static\\s+(?:final\\s+)?int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|-?\\d+)\\s*;");
    List<Path> files;
    try (Stream<Path> s = Files.walk(root)) {
      files = s.filter(p -> p.getFileName().toString().equals("R.java")).collect(Collectors.toList());
    }
    for (Path f : files) {
      String text = Files.readString(f);
      Matcher pm = Pattern.compile("(?m)^\\s*package\\s+([\\w.]+)\\s*;").matcher(text);
      if (!pm.find()) continue;
      Map<String, Integer> entries = new TreeMap<>();
      String type = null;
      for (String line : text.split("\\R")) {
        Matcher c = cls.matcher(line);
        if (c.find() && !c.group(1).equals("R")) type = c.group(1);
        Matcher m = field.matcher(line);
        if (type != null && !type.equals("styleable") && m.find()) {
          String v = m.group(2);
          entries.put(type + "/" + m.group(1), v.startsWith("0x") ? (int) Long.parseLong(v.substring(2), 16) : Integer.parseInt(v));
        }
      }
      out.put(pm.group(1), entries);
    }
    return out;
  }

  static Path compileRes(String aapt2, Path res, Path out, Path source) throws Exception {
    // Up to date if newer than every input file and directory (AAR res: the AAR itself).
    if (Files.isRegularFile(out)) {
      long built = Files.getLastModifiedTime(out).toMillis();
      long newest = source != null ? Files.getLastModifiedTime(source).toMillis() : newestFile(res);
      if (built >= newest) return out;
    }
    Result r = run(List.of(aapt2, "compile", "--dir", res.toString(), "-o", out.toString()));
    if (r.code != 0) throw new IllegalStateException("aapt2 compile " + res + " failed:\n" + r.output);
    return out;
  }

  static final Pattern MISSING = Pattern.compile(
      "(?:resource android:([a-z]+)/([\\w.]+) not found|attribute 'android:(attr)/(\\w+)' not found|attribute android:(\\w+) not found)");

  static Set<String> missingFrameworkResources(String output) {
    Set<String> missing = new LinkedHashSet<>();
    Matcher m = MISSING.matcher(output);
    while (m.find()) {
      if (m.group(1) != null) missing.add(m.group(1) + "/" + m.group(2));
      else if (m.group(3) != null) missing.add("attr/" + m.group(4));
      else missing.add("attr/" + m.group(5));
    }
    return missing;
  }

  /** A package named android (id 0x01) holding just the given resources, at android-all's public ids. */
  static Path buildFrameworkStub(String aapt2, Path androidAll, Set<String> resources, Path dir) throws Exception {
    deleteTree(dir);
    Files.createDirectories(dir.resolve("res/values"));
    StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
    try (URLClassLoader cl = new URLClassLoader(new URL[] {androidAll.toUri().toURL()}, ClassLoader.getPlatformClassLoader())) {
      for (String r : resources) {
        String type = r.substring(0, r.indexOf('/'));
        String name = r.substring(r.indexOf('/') + 1);
        Field f = Class.forName("android.R$" + type, false, cl).getField(name.replace('.', '_'));
        int id = f.getInt(null);
        xml.append("  ").append(switch (type) {
          case "attr" -> "<attr name=\"" + name + "\" />";
          case "color" -> "<color name=\"" + name + "\">#ff000000</color>";
          case "dimen" -> "<dimen name=\"" + name + "\">0dp</dimen>";
          case "integer" -> "<integer name=\"" + name + "\">0</integer>";
          case "bool" -> "<bool name=\"" + name + "\">false</bool>";
          case "string" -> "<string name=\"" + name + "\">" + name + "</string>";
          case "style" -> "<style name=\"" + name + "\" parent=\"\" />";
          default -> throw new IllegalStateException("cannot stub android:" + r);
        }).append('\n');
        xml.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\" />%n", type, name, id));
      }
    }
    xml.append("</resources>\n");
    Files.writeString(dir.resolve("res/values/stub.xml"), xml);
    Files.writeString(dir.resolve("AndroidManifest.xml"),
        "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\" />\n");
    Path flat = dir.resolve("stub.zip");
    Path apk = dir.resolve("stub.apk");
    for (List<String> cmd : List.of(
        List.of(aapt2, "compile", "--dir", dir.resolve("res").toString(), "-o", flat.toString()),
        List.of(aapt2, "link", "-x", "--manifest", dir.resolve("AndroidManifest.xml").toString(), "-o", apk.toString(), flat.toString()))) {
      Result r = run(cmd);
      if (r.code != 0) throw new IllegalStateException(String.join(" ", cmd) + " failed:\n" + r.output);
    }
    return apk;
  }

  // "int attr foo 0x7f010000" / "int[] styleable Foo { 0x1, 0x2 }" -> "int attr foo" -> value
  static Map<String, String> readSymbols(Path rTxt) throws IOException {
    Map<String, String> m = new LinkedHashMap<>();
    for (String line : Files.readAllLines(rTxt)) {
      String[] p = line.trim().split(" ", 4);
      if (p.length == 4) m.put(p[0] + " " + p[1] + " " + p[2], p[3]);
    }
    return m;
  }

  static void writeR(Path root, String pkg, Map<String, Map<String, String>> types) throws IOException {
    StringBuilder s = new StringBuilder("// Generated by build/AndroidPrepare.java from the AAR's R.txt and the linked ids.\n");
    s.append("package ").append(pkg).append(";\n\npublic final class R {\n  private R() {}\n");
    for (var t : types.entrySet()) {
      s.append("  public static final class ").append(t.getKey()).append(" {\n    private ").append(t.getKey()).append("() {}\n");
      for (String field : t.getValue().values()) s.append("    public static final ").append(field).append(";\n");
      s.append("  }\n");
    }
    s.append("}\n");
    Path file = root.resolve(pkg.replace('.', '/')).resolve("R.java");
    Files.createDirectories(file.getParent());
    Files.writeString(file, s);
  }

  static void writeIfChanged(Path file, String content) throws IOException {
    if (Files.isRegularFile(file) && Files.readString(file).equals(content)) return;
    Files.createDirectories(file.getParent());
    Files.writeString(file, content);
  }

  /** Makes `to` hold exactly the files of `from`, rewriting only those whose bytes differ. */
  static void syncTree(Path from, Path to) throws IOException {
    Set<String> keep = new LinkedHashSet<>();
    try (Stream<Path> s = Files.walk(from)) {
      for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
        String rel = from.relativize(p).toString();
        keep.add(rel);
        Path target = to.resolve(rel);
        byte[] bytes = Files.readAllBytes(p);
        if (Files.isRegularFile(target) && java.util.Arrays.equals(Files.readAllBytes(target), bytes)) continue;
        Files.createDirectories(target.getParent());
        Files.write(target, bytes);
      }
    }
    if (!Files.isDirectory(to)) return;
    try (Stream<Path> s = Files.walk(to)) {
      for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
        if (!keep.contains(to.relativize(p).toString())) Files.delete(p);
      }
    }
  }

  static String manifestPackage(Path manifest) throws IOException {
    if (!Files.isRegularFile(manifest)) return null;
    Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(manifest));
    return m.find() ? m.group(1) : null;
  }

  record Result(int code, String output) {}

  static Result run(List<String> cmd) throws IOException, InterruptedException {
    Process p;
    try {
      p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    } catch (IOException e) {
      throw new IllegalStateException("cannot run " + cmd.get(0) + ": apt-get install -y aapt android-framework-res"
          + " (or, on x86-64, build with -Paapt2-from-maven)", e);
    }
    String out;
    try (InputStream in = p.getInputStream()) {
      out = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    return new Result(p.waitFor(), out);
  }

  static boolean hasFiles(Path dir) throws IOException {
    if (!Files.isDirectory(dir)) return false;
    try (Stream<Path> s = Files.walk(dir)) {
      return s.anyMatch(Files::isRegularFile);
    }
  }

  static long newestFile(Path dir) throws IOException {
    try (Stream<Path> s = Files.walk(dir)) {
      return s.filter(p -> Files.isRegularFile(p) || Files.isDirectory(p)).mapToLong(p -> {
        try { return Files.getLastModifiedTime(p).toMillis(); } catch (IOException e) { throw new UncheckedIOException(e); }
      }).max().orElse(0);
    }
  }

  static void copyTree(Path from, Path to) throws IOException {
    if (!Files.isDirectory(from)) return;
    try (Stream<Path> s = Files.walk(from)) {
      for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
        Path target = to.resolve(from.relativize(p).toString());
        Files.createDirectories(target.getParent());
        Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static void deleteTree(Path dir) throws IOException {
    if (!Files.exists(dir)) return;
    try (Stream<Path> s = Files.walk(dir)) {
      for (Path p : s.sorted(Collections.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
    }
  }
}
