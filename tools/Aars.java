import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

/**
 * Unpacks the AARs listed in TARGET/aars.txt (maven-dependency-plugin:list, absolute file names).
 * The classes of each AAR (classes.jar, libs/*.jar) go to TARGET/classes, or TARGET/test-classes
 * for test-scoped AARs, with the old android.support names that some old libraries use mapped to
 * their androidx names (a tiny stand-in for Jetifier). The rest of a main AAR (res/, R.txt,
 * AndroidManifest.xml) goes to TARGET/aar/GROUP_ARTIFACT/; those folders are printed, dependents
 * before their dependencies (the list's order). Usage: java Aars.java TARGET > dirs.txt
 */
public class Aars {
  // old name prefix -> androidx name prefix (internal form); add what a library needs.
  static final String[][] MAP = {
    {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
    {"android/support/v7/widget/LinearLayoutManager", "androidx/recyclerview/widget/LinearLayoutManager"},
    {"android/support/v7/widget/GridLayoutManager", "androidx/recyclerview/widget/GridLayoutManager"},
    {"android/support/v7/widget/StaggeredGridLayoutManager", "androidx/recyclerview/widget/StaggeredGridLayoutManager"},
    {"android/support/v4/util/LongSparseArray", "androidx/collection/LongSparseArray"},
    {"android/support/v4/util/SimpleArrayMap", "androidx/collection/SimpleArrayMap"},
    {"android/support/v4/util/ArrayMap", "androidx/collection/ArrayMap"},
    {"android/support/v4/util/LruCache", "androidx/collection/LruCache"},
    {"android/support/v4/view/ViewCompat", "androidx/core/view/ViewCompat"},
    {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
    {"android/support/annotation/", "androidx/annotation/"},
    {"android/support/media/ExifInterface", "androidx/exifinterface/media/ExifInterface"},
  };

  public static void main(String[] args) throws IOException {
    Path target = Paths.get(args[0]);
    for (String line : Files.readAllLines(target.resolve("aars.txt"))) {
      // "   androidx.core:core:aar:1.9.0:compile:~/.m2/repository/.../core-1.9.0.aar"
      int at = line.indexOf(":/");
      if (!line.contains(":aar:") || at < 0) continue;
      String[] coords = line.substring(0, at).trim().split(":");
      boolean test = coords[coords.length - 1].equals("test");
      Path classes = target.resolve(test ? "test-classes" : "classes");
      Path dir = target.resolve("aar").resolve(coords[0] + "_" + coords[1]);
      try (ZipFile aar = new ZipFile(line.substring(at + 1).trim())) {
        for (ZipEntry e : Collections.list(aar.entries())) {
          String name = e.getName();
          if (e.isDirectory() || name.contains("..")) continue;
          if (name.equals("classes.jar") || name.startsWith("libs/") && name.endsWith(".jar")) {
            unpackJar(aar.getInputStream(e), classes);
          } else if (!test) {
            write(dir.resolve(name), aar.getInputStream(e).readAllBytes());
          }
        }
      }
      if (!test) System.out.println(dir);
    }
  }

  static void unpackJar(InputStream jar, Path out) throws IOException {
    ZipInputStream in = new ZipInputStream(jar);
    for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
      String name = e.getName();
      if (e.isDirectory() || name.contains("..") || name.equals("META-INF/MANIFEST.MF")) continue;
      byte[] data = in.readAllBytes();
      write(out.resolve(name), name.endsWith(".class") ? rewrite(data) : data);
    }
  }

  static void write(Path path, byte[] data) throws IOException {
    Files.createDirectories(path.getParent());
    Files.write(path, data);
  }

  static String map(String s) {
    if (!s.contains("android/support/") && !s.contains("android.support.")) return s;
    for (String[] m : MAP) {
      s = s.replace(m[0], m[1]).replace(m[0].replace('/', '.'), m[1].replace('/', '.'));
    }
    return s;
  }

  /** Copies a class file, passing each CONSTANT_Utf8 through map(); the rest is copied as is. */
  static byte[] rewrite(byte[] data) throws IOException {
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
    ByteArrayOutputStream bytes = new ByteArrayOutputStream(data.length + 256);
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeLong(in.readLong());                 // magic, minor and major version
    int count = in.readUnsignedShort();
    out.writeShort(count);
    for (int i = 1; i < count; i++) {
      int tag = in.readUnsignedByte();
      out.writeByte(tag);
      switch (tag) {
        case 1: out.writeUTF(map(in.readUTF())); break;                              // Utf8
        case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
        case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
        case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: out.writeInt(in.readInt()); break;
        case 5: case 6: out.writeLong(in.readLong()); i++; break;                      // two slots
        default: throw new IOException("unknown constant pool tag " + tag);
      }
    }
    in.transferTo(out);                           // access flags, fields, methods, attributes
    return bytes.toByteArray();
  }
}
