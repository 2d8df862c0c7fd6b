/*
 * Turns the app's res, assets and manifest plus the AARs listed by Maven into aapt v1 output:
 * generated R.java sources, target/R.txt, target/resources.ap_ and a Robolectric
 * test_config.properties. main runs a fixed sequence: fingerprint check, optional jetifying,
 * unpacking AARs and their classes, collecting macros from every AAR's res, rewriting that res,
 * building a framework attr stub, merging manifests, one aapt package call, then library R classes
 * derived from the app's R.txt. Macros are collected from all AARs before any file is rewritten,
 * because a macro used in one AAR may be defined in another. The static base and target fields are
 * assigned at the start of main and read by the jetifier, stub and other helpers, so those helpers
 * depend on main having set them.
 */
import java.io.*;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Android resource step of a Maven-only Android build (run from exec-maven-plugin, phase generate-sources,
 * with the JDK that runs Maven:  java tools/AndroidRes.java ...).
 *
 *  0. jetifies (Gradle's enableJetifier) each AAR whose classes still name android.support, with the jetifier
 *     that maven-dependency-plugin copied to target/jetifier;
 *  1. unpacks every AAR named in target/aar-main.txt / target/aar-test.txt (written by dependency:build-classpath);
 *     classes.jar + libs/*.jar of main AARs go to target/classes (javac and surefire see them there),
 *     those of test-only AARs (androidx.test:monitor ... from Robolectric) to target/test-classes;
 *  2. rewrites AAR res that Debian's aapt v1 cannot read (aapt2-only syntax): <id> tags, <macro>s,
 *     <dimen>30%</dimen>, framework attrs re-declared with a format inside declare-styleable, duplicate attrs
 *     in one styleable, forward @id/ references in layouts (-> @+id/);
 *  3. compiles a tiny "android" stub package (aapt -x) declaring the public framework attrs newer than
 *     framework-res.apk (API 29), with their real IDs read from android-all's android.R$attr (android:lStar ...),
 *     passed to aapt as a second -I;
 *  4. merges the library manifests into target/AndroidManifest.xml (minimal merger, see mergeManifests);
 *  5. runs aapt package over app res + all AAR res (app first = highest priority, overlays in Maven's
 *     dependency order, --max-res-version 29) -> R.java for the app, target/R.txt, target/resources.ap_
 *     (binary resources + assets + binary manifest); then writes each library's R.java from its own R.txt
 *     with the app's IDs;
 *  6. writes target/generated-test-resources/robolectric/com/android/tools/test_config.properties
 *     (android_merged_manifest, android_resource_apk, android_custom_package) for Robolectric.
 * Skips all of it when no input changed (target/android-res.stamp).
 *
 * Usage: AndroidRes <basedir> <builddir> <framework-res.apk> <android-all.jar> [extra R packages, colon-separated]
 * Env: AAPT (default "aapt"), AAPT_MAX_RES_VERSION (default 29).
 */
public class AndroidRes {
  /**
   * Absolute project directory (args[0]) and build directory (args[1]); helpers build their output
   * paths from target.
   */
  static Path base, target;

  public static void main(String[] args) throws Exception {
    base = Paths.get(args[0]).toAbsolutePath();
    target = Paths.get(args[1]).toAbsolutePath();
    Path framework = Paths.get(args[2]);
    Path androidAll = Paths.get(args[3]);
    String aapt = env("AAPT", "aapt");
    // maxRes feeds both the fingerprint and aapt's --max-res-version, so changing
    // AAPT_MAX_RES_VERSION forces a rerun.
    String maxRes = env("AAPT_MAX_RES_VERSION", "29");
    // fail exits the JVM with status 1, so nothing after this line runs when framework-res.apk is
    // missing.
    if (!Files.isRegularFile(framework)) fail("missing " + framework + " (apt-get install -y aapt android-framework-res)");

    Path aarDir = target.resolve("aar");
    Path gen = target.resolve("generated-sources/aapt");
    Path cfgDir = target.resolve("generated-test-resources/robolectric/com/android/tools");
    Path apk = target.resolve("resources.ap_");
    Path manifest = base.resolve("src/main/AndroidManifest.xml");
    Path appRes = base.resolve("src/main/res");
    Path assets = base.resolve("src/main/assets");
    // up-to-date check: skip everything when no input changed since the last run
    Path stamp = target.resolve("android-res.stamp");
    // Written only at the end of a successful run; the up-to-date check also requires it, so an
    // emptied target/classes forces a rerun even when the stamp still matches.
    Path classesMarker = target.resolve("classes/META-INF/aar-classes.extracted");
    // Hashes the path, size and modification time of every file under these inputs, plus the
    // joined arguments and maxRes; listing this tool's own source means editing it also
    // invalidates the stamp.
    String fingerprint = fingerprint(List.of(manifest, appRes, assets, target.resolve("aar-main.txt"),
        target.resolve("aar-test.txt"), framework, base.resolve("tools/AndroidRes.java")), String.join("|", args) + maxRes);
    if (Files.isRegularFile(stamp) && Files.readString(stamp).equals(fingerprint) && Files.isRegularFile(apk)
        && Files.isRegularFile(classesMarker) && Files.isRegularFile(cfgDir.resolve("test_config.properties"))) {
      System.out.println("[android-res] up to date");
      return;
    }
    // The stamp is removed before any output is touched, so a run that stops part way leaves no
    // stamp and the next run starts over.
    Files.deleteIfExists(stamp);
    // Unpack directory names are chosen by checking what already exists, so stale directories from
    // an earlier run would shift the numeric suffixes.
    deleteTree(aarDir);
    deleteTree(gen);
    Files.deleteIfExists(apk);
    Files.createDirectories(gen);
    Files.createDirectories(cfgDir);

    List<Path> mainAars = new ArrayList<>();
    // Keeps Maven's order, which later becomes the -S overlay order; an AAR whose classes mention
    // android/support is replaced by its jetified copy.
    for (Path aar : readList(target.resolve("aar-main.txt"))) mainAars.add(jetifyIfNeeded(aar));
    // Built from the paths as listed, not the jetified ones, so any AAR that also appears in
    // aar-test.txt is skipped by the test-only loop below.
    Set<Path> mainSet = new HashSet<>(readList(target.resolve("aar-main.txt")));
    List<Path> allAars = readList(target.resolve("aar-test.txt"));

    List<Path> resDirs = new ArrayList<>();
    // Macro name to trimmed body, shared across all AARs; a later definition with the same name
    // overwrites an earlier one.
    Map<String, String> macros = new HashMap<>();
    // Sorted by package; several AARs declaring the same package contribute several R.txt files to
    // a single R class.
    Map<String, List<Path>> libSymbols = new TreeMap<>();
    List<Path> libManifests = new ArrayList<>();
    for (Path aar : mainAars) {
      Path d = aarDir.resolve(stripExt(aar.getFileName().toString()));
      // Gives same-named AARs distinct directories: the first foo.aar unpacks to aar/foo, a second
      // to aar/foo-2, a third to aar/foo-3.
      for (int i = 2; Files.exists(d); i++) d = aarDir.resolve(stripExt(aar.getFileName().toString()) + "-" + i);
      unzip(aar, d, null);
      // Classes of main AARs go to target/classes; META-INF entries of the jars are skipped.
      extractClasses(d, target.resolve("classes"));
      Path res = d.resolve("res");
      // Only an AAR with at least one regular file under res becomes an -S input and an R symbol
      // source; its R.txt is ignored otherwise.
      if (Files.isDirectory(res) && hasFiles(res)) {
        resDirs.add(res);
        String pkg = manifestPackage(d.resolve("AndroidManifest.xml"));
        if (pkg != null) {
          // An AAR with res but no manifest package, or without R.txt, gets no library R class.
          if (Files.isRegularFile(d.resolve("R.txt"))) libSymbols.computeIfAbsent(pkg, k -> new ArrayList<>()).add(d.resolve("R.txt"));
        }
        collectMacros(res, macros);
      }
      // Added even when the AAR has no res or no manifest; mergeManifests skips paths that are not
      // regular files.
      libManifests.add(d.resolve("AndroidManifest.xml"));
    }
    for (Path aar : allAars) {
      if (mainSet.contains(aar)) continue;
      Path d = aarDir.resolve("test-" + stripExt(aar.getFileName().toString()));
      unzip(aar, d, null);
      extractClasses(d, target.resolve("test-classes"));
    }
    int fixed = 0;
    // fixed counts files actually rewritten on disk, summed over all AAR res directories.
    for (Path res : resDirs) fixed += sanitize(res, macros);

    Path stubApk = buildFrameworkStub(aapt, framework, androidAll);
    Path srcManifest = manifest;
    // From here manifest is the merged file, used for aapt -M and the Robolectric config;
    // srcManifest keeps the app's own file.
    manifest = mergeManifests(srcManifest, libManifests, target.resolve("AndroidManifest.xml"));

    // -m writes R.java under package directories of -J, and --auto-add-overlay lets later -S
    // directories add resources the earlier ones lack.
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
        "--no-version-vectors", "--max-res-version", maxRes,
        "-M", manifest.toString(), "-I", framework.toString(), "-I", stubApk.toString()));
    if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
    for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
    if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
    // A blank fifth argument is treated the same as no argument.
    if (args.length > 4 && !args[4].isBlank()) { cmd.add("--extra-packages"); cmd.add(args[4]); }
    // --output-text-symbols writes R.txt into target, which writeLibraryRClasses reads right
    // after.
    cmd.addAll(List.of("-J", gen.toString(), "-F", apk.toString(), "--output-text-symbols", target.toString()));
    run(cmd);
    // Library R classes: only each library's own symbols (its R.txt), with the app's final IDs (target/R.txt),
    // like AGP does -- much smaller than aapt --extra-packages (a full copy of the app R per library).
    String appPkg = manifestPackage(srcManifest);
    // The app package already has the full R.java written by aapt into the same directory;
    // dropping it here keeps that file from being replaced by a partial one.
    libSymbols.remove(appPkg);
    int missing = writeLibraryRClasses(target.resolve("R.txt"), libSymbols, gen);
    // missing counts individual R.txt lines whose type and name have no entry in the app's R.txt.
    if (missing > 0) System.out.println("[android-res] " + missing + " library R symbols absent from the app (dropped, e.g. -v30+ only)");

    Properties p = new Properties();
    p.setProperty("android_merged_manifest", manifest.toString());
    p.setProperty("android_resource_apk", apk.toString());
    // The package attribute is copied unchanged into the merged manifest, so this is the app's
    // package.
    p.setProperty("android_custom_package", manifestPackage(manifest));
    try (OutputStream o = Files.newOutputStream(cfgDir.resolve("test_config.properties"))) {
      p.store(o, "generated by tools/AndroidRes.java");
    }
    // Marker and stamp are written only after every earlier step succeeded.
    Files.createDirectories(classesMarker.getParent());
    Files.writeString(classesMarker, "classes.jar of the AARs in target/aar-main.txt\n");
    Files.writeString(stamp, fingerprint);
    // The +1 counts the app's own R next to the library packages.
    System.out.printf("[android-res] %d AARs (%d with res, %d res files rewritten), R for %d packages, %s%n",
        mainAars.size(), resDirs.size(), fixed, libSymbols.size() + 1, apk);
  }

  // ---------------------------------------------------------------- jetifier
  static Object jetifier;

  /** Returns the AAR itself, or its androidx form when its classes name the old support library. */
  static Path jetifyIfNeeded(Path aar) throws Exception {
    // The cheap path and content check runs first, so the jetifier jars are loaded only if at
    // least one AAR needs them.
    if (!mentionsSupportLibrary(aar)) return aar;
    Path out = target.resolve("jetified").resolve(aar.getFileName());
    Files.createDirectories(out.getParent());
    // Any earlier jetified copy is removed so the processor writes a fresh file.
    Files.deleteIfExists(out);
    // The processor is built once and cached in the static jetifier field for every later AAR.
    if (jetifier == null) {
      List<URL> jars = new ArrayList<>();
      try (Stream<Path> st = Files.list(target.resolve("jetifier"))) {
        for (Path j : st.filter(x -> x.toString().endsWith(".jar")).collect(Collectors.toList())) jars.add(j.toUri().toURL());
      }
      // Parent is this class's loader, so the jetifier classes resolve their own dependencies from
      // the jars in target/jetifier.
      ClassLoader cl = new URLClassLoader(jars.toArray(new URL[0]), AndroidRes.class.getClassLoader());
      Class<?> parser = cl.loadClass("com.android.tools.build.jetifier.core.config.ConfigParser");
      // INSTANCE and Companion are the static fields through which Java reflection reaches these
      // Kotlin singleton objects.
      Object config = parser.getMethod("loadDefaultConfig").invoke(parser.getField("INSTANCE").get(null));
      Class<?> processor = cl.loadClass("com.android.tools.build.jetifier.processor.Processor");
      Object companion = processor.getField("Companion").get(null);
      // The factory is looked up by name among the companion's public methods and called with the
      // default config, five false flags and a null argument.
      for (java.lang.reflect.Method m : companion.getClass().getMethods()) {
        if (m.getName().equals("createProcessor3")) jetifier = m.invoke(companion, config, false, false, false, false, false, null);
      }
    }
    // Reuses the loader of the cached processor, so FileMapping comes from the same jars as the
    // processor.
    ClassLoader cl = jetifier.getClass().getClassLoader();
    Object mapping = cl.loadClass("com.android.tools.build.jetifier.processor.FileMapping")
        .getConstructor(File.class, File.class).newInstance(aar.toFile(), out.toFile());
    // Transforms the single input-to-output mapping; the call writes the jetified AAR to out.
    jetifier.getClass().getMethod("transform", Set.class, boolean.class).invoke(jetifier, Set.of(mapping), true);
    System.out.println("[android-res] jetified " + aar.getFileName());
    return out;
  }

  static boolean mentionsSupportLibrary(Path aar) throws IOException {
    String where = aar.toString().replace('\\', '/');
    // Artifacts stored under androidx or com/google directories are treated as already androidx
    // without being opened.
    if (where.contains("/androidx/") || where.contains("/com/google/")) return false; // already androidx
    // ISO_8859_1 maps each character to one byte; class files store type names with slashes, so
    // the support package shows up as these bytes.
    byte[] needle = "android/support/".getBytes(StandardCharsets.ISO_8859_1);
    try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(aar)))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        // Only the classes.jar entry of the AAR is scanned; other entries are passed over.
        if (!e.getName().equals("classes.jar")) continue;
        // Reads the nested jar directly from the outer stream, positioned at the classes.jar
        // entry, without extracting it to disk.
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
          // Returns on the first class file containing the bytes; a jar with no match lets the
          // outer loop finish and return false.
          if (c.getName().endsWith(".class") && indexOf(jar.readAllBytes(), needle) >= 0) return true;
        }
      }
    }
    return false;
  }

  /**
   * Brute-force byte search returning the first match index; an empty needle matches at 0 and a
   * haystack shorter than the needle gives -1.
   */
  static int indexOf(byte[] hay, byte[] needle) {
    outer:
    for (int i = 0; i + needle.length <= hay.length; i++) {
      for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
      return i;
    }
    return -1;
  }

  // ---------------------------------------------------------------- minimal manifest merger
  static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
  static final String TOOLS_NS = "http://schemas.android.com/tools";
  /**
   * Manifest children copied from libraries to the manifest root; application children are limited
   * by APP_CHILDREN instead.
   */
  static final Set<String> TOP_LEVEL = Set.of("uses-permission", "uses-permission-sdk-23", "uses-feature", "permission");
  static final Set<String> APP_CHILDREN = Set.of("activity", "activity-alias", "service", "receiver", "provider",
      "meta-data", "uses-library");

  /**
   * Poor man's manifest merger (no Android SDK): copies permissions and application components/meta-data of the
   * library manifests into the app manifest (app wins; same component -> children merged, e.g. the several
   * androidx.startup initializers), expands ".Relative" names with the library package, substitutes
   * ${applicationId}, honours tools:node="remove" in the app manifest and strips tools:* attributes.
   */
  static Path mergeManifests(Path appManifest, List<Path> libs, Path out) throws Exception {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(true);
    // Namespace awareness is required for the getAttributeNS lookups of android: and tools:
    // attributes.
    Document doc = dbf.newDocumentBuilder().parse(appManifest.toFile());
    Element root = doc.getDocumentElement();
    String appPkg = root.getAttribute("package");
    Element app = first(root, "application");
    // Creates an application element when the app manifest has none, so library components still
    // have a parent.
    if (app == null) { app = doc.createElement("application"); root.appendChild(app); }
    Set<String> removed = new HashSet<>();
    // Only direct children of manifest and application are checked; children() returns a snapshot,
    // so removing elements during the loop is fine.
    for (Element parent : List.of(root, app)) {
      for (Element e : children(parent)) {
        // The key of each removed element blocks any library element with the same tag and
        // resolved name.
        if ("remove".equals(e.getAttributeNS(TOOLS_NS, "node"))) { removed.add(key(e, appPkg)); parent.removeChild(e); }
      }
    }
    int added = 0;
    for (Path lib : libs) {
      if (!Files.isRegularFile(lib)) continue;
      Element lroot = dbf.newDocumentBuilder().parse(lib.toFile()).getDocumentElement();
      String libPkg = lroot.getAttribute("package");
      for (Element e : children(lroot)) {
        // Library top-level elements outside TOP_LEVEL, such as uses-sdk, are not copied.
        if (TOP_LEVEL.contains(e.getTagName())) added += mergeInto(doc, root, e, libPkg, appPkg, removed, TOP_LEVEL);
      }
      Element lapp = first(lroot, "application");
      if (lapp != null) {
        // Every application child is passed; mergeInto drops tags not in APP_CHILDREN.
        for (Element e : children(lapp)) added += mergeInto(doc, app, e, libPkg, appPkg, removed, APP_CHILDREN);
      }
    }
    // Runs after merging, so tools attributes brought in from library manifests are removed as
    // well.
    stripTools(root);
    // A transformer without a stylesheet serializes the DOM as is.
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
    t.transform(new DOMSource(doc), new StreamResult(out.toFile()));
    System.out.println("[android-res] merged manifest: " + added + " elements from " + libs.size() + " library manifests -> " + out);
    return out;
  }

  static int mergeInto(Document doc, Element parent, Element incoming, String libPkg, String appPkg,
      Set<String> removed, Set<String> allowed) {
    if (!allowed.contains(incoming.getTagName())) return 0;
    // The incoming name is resolved against the library package and existing ones against the app
    // package: .Foo in library com.lib gives service|com.lib.Foo.
    String k = key(incoming, libPkg);
    if (removed.contains(k)) return 0;
    // The existing element keeps its own attributes, so the app's version wins; only children
    // missing by key are appended, and only one level deep.
    for (Element existing : children(parent)) {
      if (key(existing, appPkg).equals(k)) { // same component: merge its children
        int n = 0;
        for (Element c : children(incoming)) {
          boolean dup = false;
          // Two meta-data children with different names are both kept, while one whose tag and
          // name already exist under the element is skipped.
          for (Element ec : children(existing)) if (key(ec, appPkg).equals(key(c, libPkg))) dup = true;
          if (!dup) { existing.appendChild(importElement(doc, c, libPkg, appPkg)); n++; }
        }
        // Returns the number of children added, 0 when all were duplicates; a brand-new element
        // counts as 1.
        return n;
      }
    }
    parent.appendChild(importElement(doc, incoming, libPkg, appPkg));
    return 1;
  }

  static Element importElement(Document doc, Element e, String libPkg, String appPkg) {
    Element copy = (Element) doc.importNode(e, true);
    String name = copy.getAttributeNS(ANDROID_NS, "name");
    // Only the copied element's own android:name is expanded with the library package.
    if (name.startsWith(".")) copy.setAttributeNS(ANDROID_NS, "android:name", libPkg + name);
    substitute(copy, appPkg);
    return copy;
  }

  static void substitute(Element e, String appPkg) {
    NamedNodeMap at = e.getAttributes();
    for (int i = 0; i < at.getLength(); i++) {
      Node a = at.item(i);
      // Replaces every occurrence inside the value: ${applicationId}.provider with app package
      // com.app becomes com.app.provider.
      if (a.getNodeValue().contains("${applicationId}")) a.setNodeValue(a.getNodeValue().replace("${applicationId}", appPkg));
    }
    for (Element c : children(e)) substitute(c, appPkg);
  }

  static void stripTools(Element e) {
    NamedNodeMap at = e.getAttributes();
    // Walks backwards because the attribute map is live and removing an attribute shifts the later
    // indices.
    for (int i = at.getLength() - 1; i >= 0; i--) {
      Node a = at.item(i);
      if (TOOLS_NS.equals(a.getNamespaceURI())) e.removeAttributeNode((Attr) a);
    }
    for (Element c : children(e)) stripTools(c);
  }

  static String key(Element e, String pkg) {
    String name = e.getAttributeNS(ANDROID_NS, "name");
    // Example: activity with .Main in package com.app gives activity|com.app.Main; an element
    // without android:name gets tag|, so unnamed elements of one tag share a key.
    if (name.startsWith(".")) name = pkg + name;
    return e.getTagName() + "|" + name;
  }

  static Element first(Element parent, String tag) {
    for (Element e : children(parent)) if (e.getTagName().equals(tag)) return e;
    return null;
  }

  // ---------------------------------------------------------------- library R classes from R.txt
  static int writeLibraryRClasses(Path appRTxt, Map<String, List<Path>> libs, Path gen) throws IOException {
    // R.txt lines look like int id foo 0x7f... or int[] styleable Bar { ... }; the split limit of
    // 4 keeps the whole array literal in the last field.
    Map<String, String> values = new HashMap<>(); // "type name" -> "int[]|int" + " " + value
    for (String l : Files.readAllLines(appRTxt)) {
      String[] f = l.split(" ", 4);
      if (f.length == 4) values.put(f[1] + " " + f[2], f[0] + " " + f[3]);
    }
    int missing = 0;
    for (Map.Entry<String, List<Path>> e : libs.entrySet()) {
      // Nested TreeMaps emit types and fields in sorted order; a symbol repeated across R.txt
      // files of one package collapses to one field.
      Map<String, TreeMap<String, String>> byType = new TreeMap<>();
      for (Path rtxt : e.getValue()) {
        for (String l : Files.readAllLines(rtxt)) {
          String[] f = l.split(" ", 4);
          if (f.length < 4) continue;
          String v = values.get(f[1] + " " + f[2]);
          // Symbols absent from the app's R.txt are counted and left out of the library class.
          if (v == null) { missing++; continue; }
          byType.computeIfAbsent(f[1], k -> new TreeMap<>()).put(f[2], v);
        }
      }
      StringBuilder sb = new StringBuilder("/* generated by tools/AndroidRes.java from R.txt */\n");
      sb.append("package ").append(e.getKey()).append(";\n\npublic final class R {\n  private R() {}\n");
      for (Map.Entry<String, TreeMap<String, String>> t : byType.entrySet()) {
        sb.append("  public static final class ").append(t.getKey()).append(" {\n    private ").append(t.getKey()).append("() {}\n");
        for (Map.Entry<String, String> s : t.getValue().entrySet()) {
          // Splits the stored value into the Java type and the literal, such as int[] and { 0x...,
          // 0x... }, which is valid as an array initializer.
          String[] kv = s.getValue().split(" ", 2);
          sb.append("    public static final ").append(kv[0]).append(' ').append(s.getKey()).append(" = ").append(kv[1]).append(";\n");
        }
        sb.append("  }\n");
      }
      sb.append("}\n");
      // Package com.lib ends up at gen/com/lib/R.java.
      Path out = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
      Files.createDirectories(out.getParent());
      Files.writeString(out, sb);
    }
    return missing;
  }

  // ---------------------------------------------------------------- framework stub (API > 29 attrs)
  static Path buildFrameworkStub(String aapt, Path framework, Path androidAll) throws Exception {
    Path dir = target.resolve("framework-stub");
    deleteTree(dir);
    Path values = dir.resolve("res/values");
    Files.createDirectories(values);
    // public attrs already in framework-res.apk
    Set<String> known = new HashSet<>();
    Process pr = new ProcessBuilder(aapt, "dump", "resources", framework.toString()).redirectErrorStream(true).start();
    // Collects the names of android:attr specs whose dump line shows an ID in the 0x0101 range and
    // flags=0x4; those attrs are left out of the stub.
    Pattern spec = Pattern.compile("spec resource 0x0101[0-9a-f]{4} android:attr/(\\w+): flags=0x4");
    try (BufferedReader r = new BufferedReader(new InputStreamReader(pr.getInputStream(), StandardCharsets.UTF_8))) {
      for (String l; (l = r.readLine()) != null; ) { Matcher m = spec.matcher(l); if (m.find()) known.add(m.group(1)); }
    }
    // Output is read to the end before waitFor, so the child process never blocks on a full pipe.
    pr.waitFor();
    StringBuilder attrs = new StringBuilder("<resources>\n"), pub = new StringBuilder("<resources>\n");
    int n = 0;
    // A null parent limits lookups to this jar plus the platform classes, so android.R$attr comes
    // from android-all.
    try (URLClassLoader cl = new URLClassLoader(new URL[] {androidAll.toUri().toURL()}, null)) {
      Class<?> c = Class.forName("android.R$attr", false, cl);
      for (Field f : c.getFields()) {
        // Skips anything that is not a static int field, and attrs framework-res.apk already
        // lists.
        if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class || known.contains(f.getName())) continue;
        int id = f.getInt(null);
        if ((id >>> 16) != 0x0101) continue; // skip flagged/staged attrs (0x01b7xxxx etc.)
        // A broad format lets the stub attr accept any value type an app or library may assign to
        // it.
        attrs.append("  <attr name=\"").append(f.getName())
            .append("\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>\n");
        // Pins each attr to its real framework ID, so code compiled against the stub gets the same
        // values as on the device.
        pub.append(String.format("  <public type=\"attr\" name=\"%s\" id=\"0x%08x\"/>%n", f.getName(), id));
        n++;
      }
    }
    Files.writeString(values.resolve("attrs.xml"), attrs + "</resources>\n");
    Files.writeString(values.resolve("public.xml"), pub + "</resources>\n");
    Files.writeString(dir.resolve("AndroidManifest.xml"),
        "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
    Path apk = dir.resolve("framework-stub.apk");
    // -x builds the stub under package ID 0x01, the framework's ID, which is why run filters the
    // resulting table warnings.
    run(List.of(aapt, "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
        "-S", dir.resolve("res").toString(), "-F", apk.toString()));
    System.out.println("[android-res] framework stub: " + n + " public attrs newer than framework-res.apk");
    return apk;
  }

  // ---------------------------------------------------------------- res sanitizing for aapt v1
  static final Pattern MACRO_DEF = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>([^<]*)</macro>");
  static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");

  static void collectMacros(Path res, Map<String, String> macros) throws IOException {
    for (Path f : valuesFiles(res)) {
      String s = Files.readString(f);
      // Files without a macro tag are skipped before running the regex.
      if (!s.contains("<macro")) continue;
      Matcher m = MACRO_DEF.matcher(s);
      while (m.find()) macros.put(m.group(1), m.group(2).trim());
    }
  }

  static int sanitize(Path res, Map<String, String> macros) throws Exception {
    int count = 0;
    List<Path> files;
    try (Stream<Path> st = Files.walk(res)) {
      files = st.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList());
    }
    for (Path f : files) {
      String s = Files.readString(f);
      String o = s;
      if (s.contains("@macro/")) s = replaceMacros(s, macros);
      // The parent directory name decides the kind of file, so values-v21 and values-night also
      // count as values files.
      boolean values = f.getParent().getFileName().toString().startsWith("values");
      // aapt2 accepts forward references to ids declared later in the same file; aapt v1 needs @+id
      if (!values && s.contains("\"@id/")) s = s.replace("\"@id/", "\"@+id/");
      // A coarse text check limits DOM parsing to files that may contain something fixValues
      // rewrites.
      if (values && (s.contains("<macro") || s.contains("<id ") || s.contains("\"android:") || s.contains("%</dimen>"))) s = fixValues(s);
      // A file is written back and counted only when its text changed, so untouched files keep
      // their modification times.
      if (!s.equals(o)) { Files.writeString(f, s); count++; }
    }
    return count;
  }

  static String replaceMacros(String s, Map<String, String> macros) {
    // Repeats up to 10 passes so a macro whose value refers to another macro resolves: @macro/a
    // holding @macro/b holding @string/x needs two passes.
    for (int i = 0; i < 10 && s.contains("@macro/"); i++) {
      Matcher m = MACRO_REF.matcher(s);
      StringBuilder sb = new StringBuilder();
      while (m.find()) {
        String v = macros.get(m.group(1));
        // An undefined macro aborts the whole run with an exception.
        if (v == null) throw new IllegalStateException("unknown macro " + m.group(1));
        // quoteReplacement keeps $ and backslash in macro values literal instead of treating them
        // as group references.
        m.appendReplacement(sb, Matcher.quoteReplacement(v));
      }
      m.appendTail(sb);
      s = sb.toString();
    }
    return s;
  }

  /** DOM rewrite of a values file: drop macros, <id> -> <item type="id">, framework attrs in styleables. */
  static String fixValues(String xml) throws Exception {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(true);
    Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    Element root = doc.getDocumentElement();
    boolean changed = false;
    // children() returns a snapshot, so replacing or removing elements of root during the loop
    // does not disturb iteration.
    for (Element e : children(root)) {
      switch (e.getTagName()) {
        case "macro":
          root.removeChild(e);
          changed = true;
          break;
        case "id": {
          Element item = doc.createElement("item");
          item.setAttribute("type", "id");
          NamedNodeMap at = e.getAttributes();
          // Copies name and any other attributes, so <id name="x"/> becomes <item type="id"
          // name="x"/>.
          for (int i = 0; i < at.getLength(); i++) item.setAttribute(at.item(i).getNodeName(), at.item(i).getNodeValue());
          while (e.getFirstChild() != null) item.appendChild(e.getFirstChild());
          root.replaceChild(item, e);
          changed = true;
          break;
        }
        case "dimen": {
          // aapt2 allows <dimen>30%</dimen> (stored as a fraction); aapt v1 needs an explicit fraction item
          String v = e.getTextContent().trim();
          if (v.endsWith("%")) {
            Element item = doc.createElement("item");
            // Example: <dimen name="w">30%</dimen> becomes <item name="w" type="dimen"
            // format="fraction">30%</item>.
            item.setAttribute("name", e.getAttribute("name"));
            item.setAttribute("type", "dimen");
            item.setAttribute("format", "fraction");
            item.setTextContent(v);
            root.replaceChild(item, e);
            changed = true;
          }
          break;
        }
        case "declare-styleable": {
          Set<String> seen = new HashSet<>();
          for (Element a : children(e)) {
            if (!a.getTagName().equals("attr")) continue;
            String name = a.getAttribute("name");
            // The first attr of a given name in the styleable is kept; later repeats are removed.
            if (!seen.add(name)) { e.removeChild(a); changed = true; continue; }
            // An android: attr here only refers to an existing framework attr, so its format and
            // any enum or flag children are removed, leaving a bare reference.
            if (name.startsWith("android:") && (a.hasAttribute("format") || a.hasChildNodes())) {
              a.removeAttribute("format");
              while (a.getFirstChild() != null) a.removeChild(a.getFirstChild());
              changed = true;
            }
          }
          break;
        }
        default:
      }
    }
    // Unchanged input is returned byte for byte, so a file that only matched the text check is not
    // reformatted by serialization.
    if (!changed) return xml;
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
    StringWriter w = new StringWriter();
    t.transform(new DOMSource(doc), new StreamResult(w));
    return w.toString();
  }

  /**
   * Snapshot of element children only; text, comments and other nodes are skipped.
   */
  static List<Element> children(Element e) {
    List<Element> l = new ArrayList<>();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) l.add((Element) n);
    return l;
  }

  static List<Path> valuesFiles(Path res) throws IOException {
    try (Stream<Path> st = Files.walk(res, 2)) {
      return st.filter(f -> f.toString().endsWith(".xml") && f.getParent().getFileName().toString().startsWith("values"))
          .collect(Collectors.toList());
    }
  }

  // ---------------------------------------------------------------- helpers
  static String fingerprint(List<Path> inputs, String extra) throws Exception {
    java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA-256");
    md.update(extra.getBytes(StandardCharsets.UTF_8));
    for (Path in : inputs) {
      // A missing input is hashed as a marker line, so the input appearing later changes the
      // fingerprint.
      if (!Files.exists(in)) { md.update(("-" + in).getBytes(StandardCharsets.UTF_8)); continue; }
      try (Stream<Path> st = Files.walk(in)) {
        // Sorted for a stable order; contents are never read, only path, size and modification
        // time.
        for (Path f : st.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
          md.update((f + ":" + Files.size(f) + ":" + Files.getLastModifiedTime(f).toMillis() + "\n").getBytes(StandardCharsets.UTF_8));
        }
      }
    }
    return java.util.HexFormat.of().formatHex(md.digest());
  }

  static String manifestPackage(Path manifest) throws IOException {
    if (!Files.isRegularFile(manifest)) return null;
    // Regex instead of an XML parse; DOTALL lets the manifest tag's attributes span lines, and a
    // manifest without package yields null.
    Matcher m = Pattern.compile("<manifest[^>]*?\\spackage=\"([^\"]+)\"", Pattern.DOTALL).matcher(Files.readString(manifest));
    return m.find() ? m.group(1) : null;
  }

  static void extractClasses(Path aarDir, Path dest) throws IOException {
    Path classes = aarDir.resolve("classes.jar");
    // META-INF entries are skipped so manifests and signature files of several jars do not pile up
    // in the classes directory.
    if (Files.isRegularFile(classes)) unzip(classes, dest, "META-INF/");
    Path libs = aarDir.resolve("libs");
    if (Files.isDirectory(libs)) {
      try (Stream<Path> st = Files.list(libs)) {
        for (Path j : st.filter(x -> x.toString().endsWith(".jar")).collect(Collectors.toList())) unzip(j, dest, "META-INF/");
      }
    }
  }

  static void unzip(Path zip, Path dest, String skipPrefix) throws IOException {
    Files.createDirectories(dest);
    try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        if (skipPrefix != null && e.getName().startsWith(skipPrefix)) continue;
        Path out = dest.resolve(e.getName()).normalize();
        // Normalizing first resolves .. segments; an entry whose path would land outside dest
        // aborts the unpack.
        if (!out.startsWith(dest)) throw new IOException("bad zip entry " + e.getName());
        if (e.isDirectory()) { Files.createDirectories(out); continue; }
        Files.createDirectories(out.getParent());
        // A later jar overwrites same-named files from earlier ones.
        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static List<Path> readList(Path f) throws IOException {
    if (!Files.isRegularFile(f)) return List.of();
    // Splits on the platform path separator, colon on Unix and semicolon on Windows; a missing or
    // empty file gives an empty list.
    return Arrays.stream(Files.readString(f).trim().split(File.pathSeparator))
        .filter(s -> !s.isBlank()).map(Paths::get).collect(Collectors.toList());
  }

  static boolean hasFiles(Path d) throws IOException {
    try (Stream<Path> st = Files.walk(d)) { return st.anyMatch(Files::isRegularFile); }
  }

  /**
   * core-1.0.aar becomes core-1.0; a name whose only dot is at index 0 is kept as is.
   */
  static String stripExt(String n) { int i = n.lastIndexOf('.'); return i > 0 ? n.substring(0, i) : n; }

  /**
   * An empty variable counts as unset and falls back to the default.
   */
  static String env(String k, String def) { String v = System.getenv(k); return v == null || v.isEmpty() ? def : v; }

  static void run(List<String> cmd) throws Exception {
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    // All output is read before waitFor, so the child cannot stall on a full pipe.
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    int rc = p.waitFor();
    // aapt warns about the stub package sharing id 0x01 with framework-res; keep real messages
    String shown = out.lines().filter(l -> !l.contains("ResTable_typeSpec entry count inconsistent")
        && !l.contains("is beyond type entryCount")).collect(Collectors.joining("\n"));
    if (!shown.isBlank()) System.out.println(shown);
    // A nonzero exit code ends the JVM with status 1 after the filtered output has been printed.
    if (rc != 0) fail("command failed (" + rc + "): " + String.join(" ", cmd));
  }

  static void fail(String msg) { System.err.println("[android-res] ERROR " + msg); System.exit(1); }

  static void deleteTree(Path d) throws IOException {
    if (!Files.exists(d)) return;
    try (Stream<Path> st = Files.walk(d)) {
      // Reverse order deletes files and subdirectories before the directories that hold them.
      for (Path p : st.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
    }
  }
}
