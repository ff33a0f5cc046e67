// Stand-in for FML's mod file scan data (net.neoforged.neoforgespi.language.ModFileScanData): the annotations
// found in one mod file, read from its class files without loading them.
package net.neoforged.fml.loading.modscan;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class ModFileScanData {
    private final List<AnnotationData> annotations = new ArrayList<>();

    /**
     * Holds the annotation type and class as plain name strings and carries no annotation values,
     * unlike FML's AnnotationData, which uses ASM Type objects and includes a map of the
     * annotation's values.
     */
    public record AnnotationData(String annotationType, ElementType targetType, String clazz, String memberName) {
    }

    /** Host: scans every class file under a mod root (a directory or the root of an opened jar). */
    public static ModFileScanData scan(Path root) {
        ModFileScanData data = new ModFileScanData();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(p -> p.toString().endsWith(".class")).sorted().toList()) {
                try (InputStream in = Files.newInputStream(file)) {
                    data.readClass(new DataInputStream(in));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return data;
    }

    public Stream<AnnotationData> getAnnotatedBy(Class<? extends Annotation> type, ElementType target) {
        return annotations.stream().filter(a -> a.annotationType().equals(type.getName()) && a.targetType() == target);
    }

    private void readClass(DataInputStream in) throws IOException {
        if (in.readInt() != 0xCAFEBABE) {
            return;
        }
        in.readInt();
        int count = in.readUnsignedShort();
        String[] utf8 = new String[count];
        int[] classNameIndex = new int[count];
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            switch (tag) {
                case 1 -> utf8[i] = in.readUTF();
                case 7 -> classNameIndex[i] = in.readUnsignedShort();
                case 8, 16, 19, 20 -> in.skipNBytes(2);
                case 15 -> in.skipNBytes(3);
                case 3, 4, 9, 10, 11, 12, 17, 18 -> in.skipNBytes(4);
                case 5, 6 -> {
                    in.skipNBytes(8);
                    i++;
                }
                default -> throw new IOException("Bad constant pool tag " + tag);
            }
        }
        in.readUnsignedShort();
        String clazz = utf8[classNameIndex[in.readUnsignedShort()]].replace('/', '.');
        in.readUnsignedShort();
        in.skipNBytes(2L * in.readUnsignedShort());
        for (ElementType target : new ElementType[] {ElementType.FIELD, ElementType.METHOD}) {
            int members = in.readUnsignedShort();
            for (int m = 0; m < members; m++) {
                in.readUnsignedShort();
                String name = utf8[in.readUnsignedShort()];
                String descriptor = utf8[in.readUnsignedShort()];
                readAttributes(in, utf8, clazz, target, target == ElementType.METHOD ? name + descriptor : name);
            }
        }
        readAttributes(in, utf8, clazz, ElementType.TYPE, clazz);
    }

    private void readAttributes(DataInputStream in, String[] utf8, String clazz, ElementType target, String member)
            throws IOException {
        int attributes = in.readUnsignedShort();
        for (int a = 0; a < attributes; a++) {
            String name = utf8[in.readUnsignedShort()];
            int length = in.readInt();
            if (!"RuntimeVisibleAnnotations".equals(name)) {
                in.skipNBytes(length);
                continue;
            }
            int count = in.readUnsignedShort();
            for (int i = 0; i < count; i++) {
                String descriptor = utf8[in.readUnsignedShort()];
                annotations.add(new AnnotationData(
                        descriptor.substring(1, descriptor.length() - 1).replace('/', '.'), target, clazz, member));
                skipElementValues(in);
            }
        }
    }

    private static void skipElementValues(DataInputStream in) throws IOException {
        int pairs = in.readUnsignedShort();
        for (int p = 0; p < pairs; p++) {
            in.readUnsignedShort();
            skipElementValue(in);
        }
    }

    private static void skipElementValue(DataInputStream in) throws IOException {
        int tag = in.readUnsignedByte();
        switch (tag) {
            case 'e' -> in.skipNBytes(4);
            case '@' -> {
                in.readUnsignedShort();
                skipElementValues(in);
            }
            case '[' -> {
                int values = in.readUnsignedShort();
                for (int v = 0; v < values; v++) {
                    skipElementValue(in);
                }
            }
            default -> in.skipNBytes(2);
        }
    }
}
