// Stand-in for Fabric Loader's mixin handling: a Java agent that boots Mixin, adds the mixin configs listed in every fabric.mod.json and weaves net.minecraft classes as they load.
package standin.agent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Collections;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.MixinEnvironment.Side;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.extensibility.IMixinConfig;
import org.spongepowered.asm.mixin.extensibility.IMixinErrorHandler;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public class MixinAgent implements ClassFileTransformer, IMixinErrorHandler {
    private static IMixinTransformer transformer;

    public static void premain(String args, Instrumentation inst) throws Exception {
        System.setProperty("mixin.service", AgentMixinService.class.getName());
        // An injector that matches nothing is an error even when its config is not "required".
        System.setProperty("mixin.debug.countInjections", "true");
        // Mixin logs INFO lines to standard output while it starts; Surefire reads that channel.
        PrintStream out = System.out;
        System.setOut(System.err);
        try {
            MixinBootstrap.init();
            // No platform agent tells Mixin the side, and with an unknown side it skips the "client" lists.
            for (Phase phase : new Phase[] {Phase.PREINIT, Phase.INIT, Phase.DEFAULT}) {
                MixinEnvironment.getEnvironment(phase).setSide(Side.CLIENT);
            }
            Mixins.registerErrorHandlerClass(MixinAgent.class.getName());
            ClassLoader loader = ClassLoader.getSystemClassLoader();
            for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                    if (!mod.has("mixins")) {
                        continue;
                    }
                    for (JsonElement entry : mod.getAsJsonArray("mixins")) {
                        Mixins.addConfiguration(entry.isJsonObject()
                                ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString());
                    }
                }
            }
            // Mixin applies nothing while it stays in PREINIT; the phase change is package-private.
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, Phase.INIT);
            gotoPhase.invoke(null, Phase.DEFAULT);
            transformer = AgentMixinService.factory.createTransformer();
            MixinExtrasBootstrap.init();
        } finally {
            System.setOut(out);
        }
        inst.addTransformer(new MixinAgent());
    }

    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        if (name == null || !name.startsWith("net/minecraft/")) {
            return null;
        }
        String dotted = name.replace('/', '.');
        try {
            byte[] woven = weave(dotted, bytes);
            return woven == bytes ? null : woven;
        } catch (Throwable t) {
            // The JVM would swallow this and load the class unwoven; load one that cannot initialise instead.
            System.err.println("[standin agent] applying mixins to " + dotted + " failed:");
            t.printStackTrace();
            Throwable cause = t;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            return failingClass(name, dotted + " could not be woven: " + cause);
        } finally {
            // Only now: Mixin refuses to weave a target it already sees as loaded.
            AgentMixinService.loaded.add(dotted);
        }
    }

    // Mixin and MixinExtras log INFO lines to standard output (MixinExtras on the first class it weaves): keep them off it.
    private static synchronized byte[] weave(String name, byte[] bytes) {
        PrintStream out = System.out;
        System.setOut(System.err);
        try {
            return transformer.transformClassBytes(name, name, bytes);
        } finally {
            System.setOut(out);
        }
    }

    // Same name, but its static initialiser throws, so the first use of the class fails.
    private static byte[] failingClass(String name, String message) {
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        writer.visit(Opcodes.V21, Opcodes.ACC_PUBLIC | Opcodes.ACC_SUPER, name, null, "java/lang/Object", null);
        MethodVisitor init = writer.visitMethod(Opcodes.ACC_STATIC, "<clinit>", "()V", null, null);
        init.visitCode();
        init.visitTypeInsn(Opcodes.NEW, "java/lang/IllegalStateException");
        init.visitInsn(Opcodes.DUP);
        init.visitLdcInsn(message);
        init.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/lang/IllegalStateException", "<init>", "(Ljava/lang/String;)V", false);
        init.visitInsn(Opcodes.ATHROW);
        init.visitMaxs(0, 0);
        init.visitEnd();
        writer.visitEnd();
        return writer.toByteArray();
    }

    // Every mixin problem is an error, whether or not the config says "required".
    @Override
    public ErrorAction onPrepareError(IMixinConfig config, Throwable th, IMixinInfo mixin, ErrorAction action) {
        return ErrorAction.ERROR;
    }

    @Override
    public ErrorAction onApplyError(String target, Throwable th, IMixinInfo mixin, ErrorAction action) {
        return ErrorAction.ERROR;
    }
}
