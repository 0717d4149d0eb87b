// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in): the index of the library jars.
package com.intellij.headless;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * What a class file's header tells without loading it: its name, its direct supertypes and the descriptors
 * it names (annotation types among them). javac loads the classes; this only narrows the searches over the jars.
 */
final class LibraryIndex {
  record ClassInfo(Path jar, String entry, String name, String superName, List<String> interfaces, Set<String> descriptors) {
  }

  private static final Map<Path, List<ClassInfo>> JARS = new ConcurrentHashMap<>();

  static List<ClassInfo> classes(List<Path> jars) {
    List<ClassInfo> result = new ArrayList<>();
    for (Path jar : jars) result.addAll(JARS.computeIfAbsent(jar, LibraryIndex::read));
    return result;
  }

  private static List<ClassInfo> read(Path jar) {
    List<ClassInfo> result = new ArrayList<>();
    try (ZipFile zip = new ZipFile(jar.toFile())) {
      var entries = zip.entries();
      while (entries.hasMoreElements()) {
        ZipEntry entry = entries.nextElement();
        String name = entry.getName();
        if (!name.endsWith(".class") || name.endsWith("module-info.class") || name.startsWith("META-INF/")) continue;
        try (InputStream in = zip.getInputStream(entry)) {
          ClassInfo info = parse(jar, name, new DataInputStream(in));
          if (info != null) result.add(info);
        }
      }
    }
    catch (IOException e) {
      // not a readable jar: no classes
    }
    return result;
  }

  private static ClassInfo parse(Path jar, String entry, DataInputStream in) throws IOException {
    if (in.readInt() != 0xCAFEBABE) return null;
    in.readUnsignedShort();
    in.readUnsignedShort();
    int count = in.readUnsignedShort();
    String[] utf8 = new String[count];
    int[] classIndex = new int[count];
    for (int i = 1; i < count; i++) {
      int tag = in.readUnsignedByte();
      switch (tag) {
        case 1 -> utf8[i] = in.readUTF();
        case 7 -> classIndex[i] = in.readUnsignedShort();
        case 8, 16, 19, 20 -> in.readUnsignedShort();
        case 3, 4, 9, 10, 11, 12, 17, 18 -> in.readInt();
        case 5, 6 -> { in.readLong(); i++; }
        case 15 -> { in.readUnsignedByte(); in.readUnsignedShort(); }
        default -> { return null; }
      }
    }
    int access = in.readUnsignedShort();
    if ((access & 0x1000) != 0) return null; // synthetic
    String name = utf8[classIndex[in.readUnsignedShort()]];
    int superIndex = in.readUnsignedShort();
    String superName = superIndex == 0 ? null : utf8[classIndex[superIndex]];
    int interfaceCount = in.readUnsignedShort();
    List<String> interfaces = new ArrayList<>();
    for (int i = 0; i < interfaceCount; i++) interfaces.add(utf8[classIndex[in.readUnsignedShort()]]);
    Set<String> descriptors = new HashSet<>();
    for (String s : utf8) {
      if (s != null && s.length() > 2 && s.charAt(0) == 'L' && s.endsWith(";")) descriptors.add(s.substring(1, s.length() - 1));
    }
    return new ClassInfo(jar, entry, name, superName, interfaces, descriptors);
  }

  /** Deep inheritors of a class by internal name, through the supertypes the headers name. */
  static Set<ClassInfo> inheritors(List<Path> jars, String internalName) {
    Map<String, List<ClassInfo>> bySuper = new LinkedHashMap<>();
    for (ClassInfo info : classes(jars)) {
      if (info.superName() != null) bySuper.computeIfAbsent(info.superName(), k -> new ArrayList<>()).add(info);
      for (String i : info.interfaces()) bySuper.computeIfAbsent(i, k -> new ArrayList<>()).add(info);
    }
    Set<ClassInfo> result = new java.util.LinkedHashSet<>();
    List<String> queue = new ArrayList<>(List.of(internalName));
    while (!queue.isEmpty()) {
      for (ClassInfo sub : bySuper.getOrDefault(queue.remove(0), List.of())) {
        if (result.add(sub)) queue.add(sub.name());
      }
    }
    return result;
  }
}
