/*
 * Stand-in for the device maker's additions to framework classes (not this project's code).
 * Copies the android-all jar and adds, with ASM, the sem... members that the app calls, so that
 * javac and Robolectric both see them. Usage: FrameworkPatch <in.jar> <out.jar> <classes dir>;
 * the patched classes are also written to the classes dir, which javac reads first.
 */

import static org.objectweb.asm.Opcodes.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Type;

public class FrameworkPatch {
    static final String CONFIGURATION = "android/content/res/Configuration";
    static final String LAYOUT_PARAMS = "android/view/WindowManager$LayoutParams";
    static final String POWER_MANAGER = "android/os/PowerManager";
    static final String TELEPHONY_MANAGER = "android/telephony/TelephonyManager";
    static final String CAMERA_DEVICE = "android/hardware/camera2/CameraDevice";
    static final String CHARACTERISTICS = "android/hardware/camera2/CameraCharacteristics";

    public static void main(String[] args) throws Exception {
        Path classesDir = Paths.get(args[2]);
        try (ZipFile in = new ZipFile(args[0]);
             ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(Paths.get(args[1])))) {
            Enumeration<? extends ZipEntry> entries = in.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                byte[] data = read(in.getInputStream(entry));
                String name = entry.getName();
                if (name.endsWith(".class")) {
                    byte[] patched = patch(name.substring(0, name.length() - 6), data);
                    if (patched != data) {
                        data = patched;
                        Path target = classesDir.resolve(name);
                        Files.createDirectories(target.getParent());
                        Files.write(target, data);
                    }
                }
                out.putNextEntry(new ZipEntry(name));
                out.write(data);
                out.closeEntry();
            }
        }
    }

    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        in.transferTo(buffer);
        return buffer.toByteArray();
    }

    static byte[] patch(String className, byte[] data) {
        switch (className) {
            case CONFIGURATION: case LAYOUT_PARAMS: case POWER_MANAGER:
            case TELEPHONY_MANAGER: case CAMERA_DEVICE: case CHARACTERISTICS:
                break;
            default:
                return data;
        }
        ClassReader reader = new ClassReader(data);
        ClassWriter writer = new ClassWriter(reader, 0);
        reader.accept(new ClassVisitor(ASM9, writer) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] exc) {
                MethodVisitor mv = super.visitMethod(access, name, desc, sig, exc);
                boolean copies = className.equals(CONFIGURATION)
                        && (name.equals("setTo") || name.equals("updateFrom"))
                        && desc.startsWith("(L" + CONFIGURATION + ";)");
                if (!copies) {
                    return mv;
                }
                // Copies and updates of a configuration carry the device's mode fields along.
                return new MethodVisitor(ASM9, mv) {
                    @Override
                    public void visitCode() {
                        super.visitCode();
                        copyField("semDesktopModeEnabled");
                        copyField("semMobileKeyboardCovered");
                    }

                    void copyField(String field) {
                        visitVarInsn(ALOAD, 0);
                        visitVarInsn(ALOAD, 1);
                        visitFieldInsn(GETFIELD, CONFIGURATION, field, "I");
                        visitFieldInsn(PUTFIELD, CONFIGURATION, field, "I");
                    }
                };
            }

            @Override
            public void visitEnd() {
                addMembers(cv, className);
                super.visitEnd();
            }
        }, 0);
        return writer.toByteArray();
    }

    static void addMembers(ClassVisitor cv, String className) {
        MethodVisitor mv;
        switch (className) {
            case CONFIGURATION:
                // 0 off, 1 on.
                cv.visitField(ACC_PUBLIC, "semDesktopModeEnabled", "I", null, null).visitEnd();
                cv.visitField(ACC_PUBLIC, "semMobileKeyboardCovered", "I", null, null).visitEnd();
                break;
            case LAYOUT_PARAMS:
                // The icon colour and the extension flags are only kept in public fields for tests
                // to read, while on a device these calls change how the window and navigation bar
                // are drawn.
                keepArgument(cv, LAYOUT_PARAMS, "semSetNavigationBarIconColor", "(I)V", "semNavigationBarIconColor", "I");
                cv.visitField(ACC_PUBLIC, "semExtensionFlags", "I", null, null).visitEnd();
                extensionFlags(cv, "semAddExtensionFlags", false);
                extensionFlags(cv, "semClearExtensionFlags", true);
                break;
            case POWER_MANAGER:
                // The limit asked for last; -1 lifts it.
                keepArgument(cv, POWER_MANAGER, "semSetAutoBrightnessLimit", "(II)V", "semAutoBrightnessLimit", "I");
                break;
            case TELEPHONY_MANAGER:
                // The stand-in phone knows no video call.
                mv = cv.visitMethod(ACC_PUBLIC, "semIsVideoCall", "()Z", null, null);
                mv.visitCode();
                mv.visitInsn(ICONST_0);
                mv.visitInsn(IRETURN);
                mv.visitMaxs(1, 1);
                mv.visitEnd();
                break;
            case CAMERA_DEVICE:
                // The parameter string is only stored in semParameters, whereas on a device it
                // would be passed on to the camera.
                keepArgument(cv, CAMERA_DEVICE, "setParameters", "(Ljava/lang/String;)V", "semParameters",
                        "Ljava/lang/String;");
                break;
            case CHARACTERISTICS:
                samsungKeyList(cv);
                break;
        }
    }

    /**
     * A method that keeps its first argument in a public field.
     */
    static void keepArgument(ClassVisitor cv, String owner, String method, String desc, String field, String type) {
        cv.visitField(ACC_PUBLIC, field, type, null, null).visitEnd();
        MethodVisitor mv = cv.visitMethod(ACC_PUBLIC, method, desc, null, null);
        mv.visitCode();
        mv.visitVarInsn(ALOAD, 0);
        mv.visitVarInsn(type.equals("I") ? ILOAD : ALOAD, 1);
        mv.visitFieldInsn(PUTFIELD, owner, field, type);
        mv.visitInsn(RETURN);
        mv.visitMaxs(2, Type.getArgumentsAndReturnSizes(desc) >> 2);
        mv.visitEnd();
    }

    static void extensionFlags(ClassVisitor cv, String name, boolean clear) {
        MethodVisitor mv = cv.visitMethod(ACC_PUBLIC, name, "(I)V", null, null);
        mv.visitCode();
        mv.visitVarInsn(ALOAD, 0);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitFieldInsn(GETFIELD, LAYOUT_PARAMS, "semExtensionFlags", "I");
        mv.visitVarInsn(ILOAD, 1);
        if (clear) {
            mv.visitInsn(ICONST_M1);
            mv.visitInsn(IXOR);
            mv.visitInsn(IAND);
        } else {
            mv.visitInsn(IOR);
        }
        mv.visitFieldInsn(PUTFIELD, LAYOUT_PARAMS, "semExtensionFlags", "I");
        mv.visitInsn(RETURN);
        mv.visitMaxs(4, 2);
        mv.visitEnd();
    }

    /**
     * A device without vendor tags: no tags listed under the filter key give an empty list, listed
     * tags cannot be mapped to keys.
     */
    static void samsungKeyList(ClassVisitor cv) {
        String key = CHARACTERISTICS + "$Key";
        MethodVisitor mv = cv.visitMethod(ACC_PUBLIC, "getAvailableSamsungKeyList",
                "(Ljava/lang/Class;Ljava/lang/Class;L" + key + ";)Ljava/util/List;",
                "<TKey:Ljava/lang/Object;>(Ljava/lang/Class<*>;Ljava/lang/Class<TTKey;>;L" + key
                        + "<[I>;)Ljava/util/List<TTKey;>;", null);
        mv.visitCode();
        mv.visitVarInsn(ALOAD, 0);
        mv.visitVarInsn(ALOAD, 3);
        mv.visitMethodInsn(INVOKEVIRTUAL, CHARACTERISTICS, "get", "(L" + key + ";)Ljava/lang/Object;", false);
        mv.visitTypeInsn(CHECKCAST, "[I");
        mv.visitVarInsn(ASTORE, 4);
        Label empty = new Label();
        mv.visitVarInsn(ALOAD, 4);
        mv.visitJumpInsn(IFNULL, empty);
        mv.visitVarInsn(ALOAD, 4);
        mv.visitInsn(ARRAYLENGTH);
        mv.visitJumpInsn(IFEQ, empty);
        mv.visitTypeInsn(NEW, "java/lang/UnsupportedOperationException");
        mv.visitInsn(DUP);
        mv.visitLdcInsn("No vendor tags on this device");
        mv.visitMethodInsn(INVOKESPECIAL, "java/lang/UnsupportedOperationException", "<init>",
                "(Ljava/lang/String;)V", false);
        mv.visitInsn(ATHROW);
        mv.visitLabel(empty);
        mv.visitFrame(F_FULL, 5, new Object[] {CHARACTERISTICS, "java/lang/Class", "java/lang/Class", key, "[I"},
                0, new Object[0]);
        mv.visitTypeInsn(NEW, "java/util/ArrayList");
        mv.visitInsn(DUP);
        mv.visitMethodInsn(INVOKESPECIAL, "java/util/ArrayList", "<init>", "()V", false);
        mv.visitInsn(ARETURN);
        mv.visitMaxs(3, 5);
        mv.visitEnd();
    }
}
